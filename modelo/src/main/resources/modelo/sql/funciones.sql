-- Server side of modelo.sql.Conexion: the view stable, the symbolic aggregates named by
-- modelo.simbolicos.DatosSimbolico, the table rsda and the CSV export. Loads again without error.

-- The view stable: a text column concept joining the concept columns, then every column of tabla,
-- only the rows that meet reglas when it is given. concepto and reglas are SQL written by the user.
CREATE OR REPLACE FUNCTION stable(tabla text, concepto text, reglas text DEFAULT 'true') RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    DROP VIEW IF EXISTS stable;
    EXECUTE format('CREATE VIEW stable AS SELECT concat_ws(%L, %s)::text AS concept, t.* FROM %I t WHERE %s',
                   ', ', concepto, tabla, reglas);
END $$;

-- Each aggregate gathers the non-null values of its group, then its final function gives the group its value.
CREATE OR REPLACE FUNCTION sacumular(valores anyarray, valor anyelement) RETURNS anyarray
LANGUAGE sql IMMUTABLE STRICT AS 'SELECT array_append(valores, valor)';

-- scon: the mean.
CREATE OR REPLACE FUNCTION scon_final(valores anyarray) RETURNS double precision
LANGUAGE sql IMMUTABLE AS 'SELECT avg(v::text::double precision) FROM unnest(valores) v';

-- sint: the interval [min, max].
CREATE OR REPLACE FUNCTION sint_final(valores anyarray) RETURNS text
LANGUAGE sql IMMUTABLE AS 'SELECT format(''[%s, %s]'', min(v), max(v)) FROM unnest(valores) v';

-- shis: each distinct value with its share of the group, ordered by value.
CREATE OR REPLACE FUNCTION shis_final(valores anyarray) RETURNS text
LANGUAGE sql IMMUTABLE AS $$
    SELECT string_agg(format('%s:%s', v, n::double precision / cardinality(valores)), ', ' ORDER BY v)
    FROM (SELECT v, count(*) AS n FROM unnest(valores) v GROUP BY v) f
$$;

-- sset: the set of distinct values, ordered by value.
CREATE OR REPLACE FUNCTION sset_final(valores anyarray) RETURNS text
LANGUAGE sql IMMUTABLE AS $$
    SELECT '{' || string_agg(v::text, ', ' ORDER BY v) || '}' FROM (SELECT DISTINCT v FROM unnest(valores) v) d
$$;

CREATE OR REPLACE AGGREGATE scon(anyelement) (SFUNC = sacumular, STYPE = anyarray, INITCOND = '{}', FINALFUNC = scon_final);
CREATE OR REPLACE AGGREGATE sint(anyelement) (SFUNC = sacumular, STYPE = anyarray, INITCOND = '{}', FINALFUNC = sint_final);
CREATE OR REPLACE AGGREGATE shis(anyelement) (SFUNC = sacumular, STYPE = anyarray, INITCOND = '{}', FINALFUNC = shis_final);
CREATE OR REPLACE AGGREGATE sset(anyelement) (SFUNC = sacumular, STYPE = anyarray, INITCOND = '{}', FINALFUNC = sset_final);

-- The table rsda: one row per concept of tabla, one column per entry of datos (e.g.
-- scon(monto),sset(prod)), each named by its own expression.
CREATE OR REPLACE FUNCTION createRSDA(tabla text, concepto text, datos text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    PERFORM stable(tabla, concepto);
    DROP TABLE IF EXISTS rsda;
    EXECUTE format('CREATE TABLE rsda AS SELECT concept, %s FROM stable GROUP BY concept',
                   (SELECT string_agg(format('%s AS %I', trim(d), trim(d)), ', ')
                    FROM unnest(string_to_array(datos, ',')) d));
END $$;

-- Writes the table or view tabla, with a header row, to directorio/tabla.csv on the server.
CREATE OR REPLACE FUNCTION exportCSV(tabla text, directorio text) RETURNS void
LANGUAGE plpgsql AS $$
BEGIN
    EXECUTE format('COPY (SELECT * FROM %I) TO %L WITH (FORMAT csv, HEADER)', tabla, directorio || '/' || tabla || '.csv');
END $$;
