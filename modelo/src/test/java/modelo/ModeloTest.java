/*
 * Tests for the symbolic definitions; no connection is made here. They add and remove concept and
 * data definitions per table through the manager, store and read rules, and check observer
 * notices. They also check the SQL text a symbolic relation builds and how a rule set merges
 * duplicates. Each test uses its own table name, so definitions that other tests add through the
 * manager do not mix in.
 */
package modelo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import modelo.simbolicos.ConjuntoReglas;
import modelo.simbolicos.RelacionSimbolica;
import modelo.simbolicos.TIPO_DATO;
import vista.IObservador;

class ModeloTest {

    GestorDatos gestor = GestorDatos.Instancia();

    /** Cada fila como sus celdas unidas por "|", en el orden del modelo. */
    static List<String> filas(TableModel modelo)
    {
        List<String> filas = new ArrayList<>();
        for(int i = 0; i < modelo.getRowCount(); i++)
        {
            StringBuilder fila = new StringBuilder();
            for(int j = 0; j < modelo.getColumnCount(); j++)
                fila.append(j == 0 ? "" : "|").append(modelo.getValueAt(i, j));
            filas.add(fila.toString());
        }
        return filas;
    }

    @Test
    void definicionDeVariablesSimbolicas()
    {
        // The interval on monto is added first, yet the concept row is listed first, followed by
        // the data definitions in the order they were added. The rule column stays empty because
        // no rule was set.
        gestor.agregarDatoSimbolico("def", "monto", TIPO_DATO.INTERVAL);
        gestor.agregarConcepto("def", "tienda", "");
        gestor.agregarDatoSimbolico("def", "prod", TIPO_DATO.MODAL);
        assertEquals(List.of("tienda|CONCEPT|", "monto|INTERVAL|", "prod|MODAL|"), filas(gestor.obtenerDatosSimbolicos("def")));

        gestor.removerDatoSimbolico("def", "monto", TIPO_DATO.INTERVAL);
        gestor.removerDatoSimbolico("def", "tienda", TIPO_DATO.CONCEPT);
        assertEquals(List.of("prod|MODAL|"), filas(gestor.obtenerDatosSimbolicos("def")));
        // Removing from a table that has no definitions does nothing and raises no error.
        assertDoesNotThrow(() -> gestor.removerDatoSimbolico("sin_relacion", "monto", TIPO_DATO.INTERVAL));

        // An unknown table still gives a model with the three headers and no rows.
        TableModel vacia = gestor.obtenerDatosSimbolicos("sin_relacion");
        assertEquals(0, vacia.getRowCount());
        assertEquals(List.of("Variables", "Symbolic types", "Rule"),
                List.of(vacia.getColumnName(0), vacia.getColumnName(1), vacia.getColumnName(2)));
    }

    @Test
    void reglasPorColumnaYConcepto()
    {
        gestor.agregarConcepto("reg", "tienda", "");
        gestor.agregarDatoSimbolico("reg", "monto", TIPO_DATO.CONTINUOUS);
        gestor.agregarDatoSimbolico("reg", "monto", TIPO_DATO.INTERVAL);
        // Rules are keyed by column and type together, so the rule on monto INTERVAL leaves monto
        // CONTINUOUS with the empty string.
        gestor.guardarRegla("reg", "tienda", TIPO_DATO.CONCEPT, "tienda <> 't3'");
        gestor.guardarRegla("reg", "monto", TIPO_DATO.INTERVAL, "monto > 1");

        assertEquals("monto > 1", gestor.obtenerRegla("reg", "monto", TIPO_DATO.INTERVAL));
        assertEquals("", gestor.obtenerRegla("reg", "monto", TIPO_DATO.CONTINUOUS));
        assertEquals("tienda <> 't3'", gestor.obtenerRegla("reg", "tienda", TIPO_DATO.CONCEPT));
        // A rule saved for a table with no definitions is dropped without error, and reading it
        // back gives "".
        assertDoesNotThrow(() -> gestor.guardarRegla("sin_relacion", "monto", TIPO_DATO.INTERVAL, "monto > 1"));
        assertEquals("", gestor.obtenerRegla("sin_relacion", "monto", TIPO_DATO.INTERVAL));
        // Data rules come before concept rules, and empty rules add nothing.
        assertEquals("(monto > 1) AND (tienda <> 't3')", gestor.getRelacion("reg").recuperarReglas());
    }

    @Test
    void observadores()
    {
        List<Object> avisos = new ArrayList<>();
        IObservador observador = (objetivo, evento) -> avisos.add(objetivo);
        // Counting from the current total keeps the test valid when other observers are still
        // registered.
        int antes = gestor.ContarObservadores();

        gestor.AgregarObservador(observador);
        assertEquals(antes + 1, gestor.ContarObservadores());
        // Adding an observer notifies it at once, with the manager as the target.
        assertEquals(List.of(gestor), avisos);

        gestor.agregarDatoSimbolico("obs", "x", TIPO_DATO.MODAL);
        // Each definition change sends one more notice. After the observer is removed no more
        // notices arrive, so the list stays at two.
        assertEquals(2, avisos.size());

        gestor.EliminarObservador(observador);
        gestor.agregarDatoSimbolico("obs", "y", TIPO_DATO.MODAL);
        assertEquals(antes, gestor.ContarObservadores());
        assertEquals(2, avisos.size());
    }

    @Test
    void consultaSimbolicaYConceptos()
    {
        RelacionSimbolica rel = new RelacionSimbolica("t");
        rel.agregarConcepto("a", "");
        rel.agregarConcepto("b", "");
        rel.agregarDatosSimbolico("x", TIPO_DATO.CONTINUOUS);
        rel.agregarDatosSimbolico("y", TIPO_DATO.INTERVAL);
        rel.agregarDatosSimbolico("z", TIPO_DATO.MULTIVALUED_MODAL);

        // Concept columns are joined with ", " and data definitions with "," alone. CONTINUOUS
        // maps to scon, INTERVAL to sint and MULTIVALUED_MODAL to shis.
        assertEquals("a, b", rel.obtenerConcepto());
        assertEquals("scon(x),sint(y),shis(z)", rel.getDatosSimbolicos());
        // The query text uses concept and stable as fixed names. Each column is aliased as its
        // name followed by the type in lower case, with underscores turned to spaces, inside
        // parentheses.
        assertEquals("SELECT concept, scon(x) \"x(continuous)\", sint(y) \"y(interval)\", "
                + "shis(z) \"z(multivalued modal)\" FROM stable group by concept", rel.toString());
    }

    @Test
    void unaRelacionPorTablaSinDuplicados()
    {
        ConjuntoReglas reglas = new ConjuntoReglas();
        // Adding the same column and type twice keeps one entry. A repeated concept also keeps one
        // entry but takes the newer rule.
        reglas.agregarDatoSimbolico("t", "x", TIPO_DATO.MODAL);
        reglas.agregarDatoSimbolico("t", "x", TIPO_DATO.MODAL);
        reglas.agregarConcepto("t", "a", "");
        reglas.agregarConcepto("t", "a", "a > 0");

        RelacionSimbolica rel = reglas.getRelacion("t");
        assertEquals(1, rel.getDatos().size());
        assertEquals(1, rel.getConcepto().size());
        assertEquals("a > 0", rel.obtenerRegla("a", TIPO_DATO.CONCEPT));
        // Table lookup is case sensitive, so "T" finds no relation.
        assertNull(reglas.getRelacion("T"));
    }
}
