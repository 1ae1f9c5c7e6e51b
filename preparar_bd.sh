#!/usr/bin/env bash
# Prepares PostgreSQL for the project, as root: installs it when missing, starts it on localhost,
# creates the role and database named by PGUSER, PGPASSWORD and PGDATABASE (defaults: simbolico),
# loads the server functions and the example table ventas. Safe to run again.
set -euo pipefail
cd "$(dirname "$0")"
usuario=${PGUSER:-simbolico} clave=${PGPASSWORD:-simbolico} bd=${PGDATABASE:-simbolico}

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
version=$(ls /usr/lib/postgresql/*/bin/postgres | sort -V | tail -n 1 | cut -d/ -f5)
pg_lsclusters -h | grep -q "^$version main" || pg_createcluster "$version" main
pg_lsclusters -h | grep -q "^$version main .* online" || pg_ctlcluster "$version" main start

como_postgres() { runuser -u postgres -- env -i PATH="$PATH" PGOPTIONS=--client-min-messages=warning psql -X -q -v ON_ERROR_STOP=1 -d postgres "$@"; }
como_postgres -v usuario="$usuario" -v clave="$clave" -v bd="$bd" <<'SQL'
SELECT format('CREATE ROLE %I LOGIN', :'usuario') WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname = :'usuario') \gexec
SELECT format('ALTER ROLE %I PASSWORD %L', :'usuario', :'clave') \gexec
SELECT format('GRANT pg_write_server_files TO %I', :'usuario') \gexec
SELECT format('CREATE DATABASE %I OWNER %I', :'bd', :'usuario') WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname = :'bd') \gexec
SQL

export PGOPTIONS=--client-min-messages=warning PGHOST=${PGHOST:-localhost} PGPORT=${PGPORT:-5432} PGUSER=$usuario PGPASSWORD=$clave PGDATABASE=$bd
psql -X -q -v ON_ERROR_STOP=1 -f modelo/src/main/resources/modelo/sql/funciones.sql
psql -X -q -v ON_ERROR_STOP=1 <<'SQL'
CREATE TABLE IF NOT EXISTS ventas (tienda text, region text, prod text, monto integer);
INSERT INTO ventas SELECT * FROM (VALUES ('t1', 'norte', 'x', 5), ('t1', 'norte', 'y', 8),
    ('t1', 'sur', 'x', 10), ('t2', 'sur', 'y', 2), ('t2', 'sur', 'y', 4)) v
    WHERE NOT EXISTS (SELECT FROM ventas);
SQL
