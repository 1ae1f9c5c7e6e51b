/*
 * Integration tests for the data manager against a live PostgreSQL server. A one-time setup
 * connects the manager and rebuilds the fixture tables through a separate JDBC connection. Each
 * test then reads or writes through the manager and checks that the server's count of open
 * connections is the same before and after. Models are flattened to "|"-joined rows, and they are
 * sorted where grouping leaves the row order to the server.
 */
package modelo;

import static modelo.ModeloTest.filas;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import modelo.simbolicos.TIPO_DATO;
import vista.IObservador;

/** Runs against the PostgreSQL server named by PGHOST, PGPORT, PGDATABASE, PGUSER, PGPASSWORD. */
class BaseDatosTest {

    /**
     * Each setting falls back to a local default when its variable is unset, so the manager and
     * the direct JDBC URL always use the same values.
     */
    static final String HOST = entorno("PGHOST", "localhost"), PUERTO = entorno("PGPORT", "5432"),
            BD = entorno("PGDATABASE", "simbolico"), USUARIO = entorno("PGUSER", "simbolico"),
            CLAVE = entorno("PGPASSWORD", "simbolico");

    static final String URL = "jdbc:postgresql://" + HOST + ":" + PUERTO + "/" + BD;

    static GestorDatos gestor = GestorDatos.Instancia();

    static String entorno(String nombre, String porDefecto)
    {
        String valor = System.getenv(nombre);
        return valor == null ? porDefecto : valor;
    }

    @BeforeAll
    static void preparar() throws Exception
    {
        // The manager connects before the fixture tables exist. The tables are then made through a
        // separate connection, which closes at the end of the try block.
        gestor.conectar(USUARIO, CLAVE, BD, HOST, PUERTO);
        try(Connection con = DriverManager.getConnection(URL, USUARIO, CLAVE);
            Statement stmt = con.createStatement())
        {
            // CASCADE clears what an earlier run left behind, including rsda and prueba_copia,
            // which crearRSDA and guardarTabla create, so those tests start from nothing.
            stmt.execute("DROP TABLE IF EXISTS prueba_ventas, prueba_grande, prueba_copia, rsda CASCADE");
            stmt.execute("CREATE TABLE prueba_ventas (tienda text, prod text, monto integer)");
            // Five rows. Store t1 has monto 5, 8 and 11 with prod x, y and x. Store t2 has monto 2
            // and 4 with prod y and NULL. The later assertions are traced from these values.
            stmt.execute("INSERT INTO prueba_ventas VALUES ('t1', 'x', 5), ('t1', 'y', 8), ('t1', 'x', 11), ('t2', 'y', 2), ('t2', NULL, 4)");
            // This table has 1001 rows, one more than the 1000 that obtenerTabla is expected to
            // return, so it checks the row cap.
            stmt.execute("CREATE TABLE prueba_grande AS SELECT generate_series(1, 1001) AS n");
        }
    }

    /** Connections of the test role open on the server, the one asking left out. */
    static int conexiones() throws Exception
    {
        try(Connection con = DriverManager.getConnection(URL, USUARIO, CLAVE); Statement stmt = con.createStatement())
        {
            // The pg_backend_pid condition leaves out this query's own session. The count
            // therefore covers the manager's sessions and any other sessions of the same role.
            ResultSet rs = stmt.executeQuery("select count(*) from pg_stat_activity where usename = current_user and pid <> pg_backend_pid()");
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Rows ordered, for results whose order the server picks. */
    static List<String> ordenadas(TableModel modelo)
    {
        List<String> filas = filas(modelo);
        filas.sort(null);
        return filas;
    }

    @Test
    void conectar() throws Exception
    {
        assertTrue(gestor.estaConectado());
        // Both connect methods are tried with a wrong password. Each must throw and keep the
        // connection that was already made.
        assertThrows(Exception.class, () -> gestor.conectar(USUARIO, "clave erronea", BD, HOST, PUERTO));
        assertThrows(Exception.class, () -> gestor.establecerConexion(BD, USUARIO, "clave erronea", HOST, PUERTO));
        // The connection made before is still the one in use.
        assertTrue(gestor.estaConectado());
        assertTrue(Arrays.asList(gestor.obtenerTablas()).contains("prueba_ventas"));

        // Reconnecting with good settings must not raise the server's connection count.
        int antes = conexiones();
        gestor.establecerConexion(BD, USUARIO, CLAVE, HOST, PUERTO);
        assertTrue(gestor.estaConectado());
        assertEquals(antes, conexiones());
    }

    @Test
    void recorrerLaBase() throws Exception
    {
        int antes = conexiones();
        String[] tablas = gestor.obtenerTablas();
        String[] ordenadas = tablas.clone();
        Arrays.sort(ordenadas);
        // The table names must already come back sorted.
        assertArrayEquals(ordenadas, tablas);
        assertTrue(Arrays.asList(tablas).containsAll(List.of("prueba_ventas", "prueba_grande")));

        List<String> columnas = new ArrayList<>();
        for(String[] columna : gestor.obtenerColumnas("prueba_ventas"))
            columnas.add(columna[0] + ":" + columna[1]);
        // Columns come in table order, each with the Java class its SQL type maps to: text maps to
        // String and integer to Integer.
        assertEquals(List.of("tienda:java.lang.String", "prod:java.lang.String", "monto:java.lang.Integer"), columnas);

        assertEquals(5, gestor.obtenerTabla("prueba_ventas").getRowCount());
        assertEquals(1000, gestor.obtenerTabla("prueba_grande").getRowCount());
        // A table that is not there gives null and no columns, and leaves no connection open.
        assertNull(gestor.obtenerTabla("no_existe"));
        assertTrue(gestor.obtenerColumnas("no_existe").isEmpty());
        assertEquals(antes, conexiones());
    }

    @Test
    void resultadoSimbolico() throws Exception
    {
        int antes = conexiones();
        String tabla = "prueba_ventas";
        gestor.agregarConcepto(tabla, "tienda", "");
        gestor.agregarDatoSimbolico(tabla, "monto", TIPO_DATO.CONTINUOUS);
        gestor.agregarDatoSimbolico(tabla, "monto", TIPO_DATO.INTERVAL);
        gestor.agregarDatoSimbolico(tabla, "prod", TIPO_DATO.HISTOGRAM);
        gestor.agregarDatoSimbolico(tabla, "prod", TIPO_DATO.MODAL);

        // Worked values for t1: the continuous mean is (5+8+11)/3 = 8.0, the interval is [5, 11],
        // the histogram gives x 2 of 3 and y 1 of 3, and the modal set is {x, y}. For t2 the NULL
        // prod is left out, so y alone gives 1, and the mean is (2+4)/2 = 3.0. Column 0 is the
        // concept.
        TableModel resultado = gestor.mostrarResultadoSimbolico(tabla);
        assertEquals("prod(modal)", resultado.getColumnName(4));
        assertEquals(List.of("t1|8.0|[5, 11]|x:0.6666666666666666, y:0.3333333333333333|{x, y}", "t2|3.0|[2, 4]|y:1|{y}"),
                ordenadas(resultado));

        // The rule filters rows before grouping. For t1 only 5 and 8 pass, which gives a mean of
        // 6.5, the interval [5, 8] and x and y at 0.5 each. t2 is unchanged because both of its
        // amounts are below 10.
        gestor.guardarRegla(tabla, "monto", TIPO_DATO.INTERVAL, "monto < 10");
        assertEquals(List.of("t1|6.5|[5, 8]|x:0.5, y:0.5|{x, y}", "t2|3.0|[2, 4]|y:1|{y}"),
                ordenadas(gestor.mostrarResultadoSimbolico(tabla)));

        // A table with no symbolic definitions gives null instead of an empty model.
        assertNull(gestor.mostrarResultadoSimbolico("sin_relacion"));
        // A view that the server cannot make fails the call, and the view made before is not read.
        gestor.agregarDatoSimbolico("no_existe", "monto", TIPO_DATO.INTERVAL);
        assertThrows(Exception.class, () -> gestor.mostrarResultadoSimbolico("no_existe"));
        // An unknown column in an existing table gives null here rather than an exception.
        gestor.agregarDatoSimbolico(tabla, "no_existe", TIPO_DATO.MODAL);
        assertNull(gestor.mostrarResultadoSimbolico(tabla));
        gestor.guardarRegla(tabla, "monto", TIPO_DATO.INTERVAL, "monto <");
        // "monto <" is an incomplete condition, so the generated SQL fails and the call must
        // throw. None of these failures may leave a connection open.
        assertThrows(Exception.class, () -> gestor.mostrarResultadoSimbolico(tabla));
        assertEquals(antes, conexiones());
    }

    @Test
    void crearRSDA() throws Exception
    {
        int antes = conexiones();
        // The third argument is the comma-separated list of symbolic functions to apply. The
        // result is written to a table named rsda, which the test then reads like any other table.
        gestor.crearRSDA("prueba_ventas", "tienda", "scon(monto),sset(prod),sset(tienda)");
        TableModel rsda = gestor.obtenerTabla("rsda");
        assertEquals("scon(monto)", rsda.getColumnName(1));
        // Column 0 is the concept. For t1 the row holds scon 8.0, the set of its products and a
        // set holding only its own store name.
        assertEquals(List.of("t1|8.0|{x, y}|{t1}", "t2|3.0|{y}|{t2}"), ordenadas(rsda));
        assertThrows(Exception.class, () -> gestor.crearRSDA("no_existe", "tienda", "sset(prod)"));
        assertEquals(antes, conexiones());
    }

    @Test
    void guardarCSV() throws Exception
    {
        int antes = conexiones();
        Path directorio = Files.createTempDirectory("csv");
        // The file is written by the database server, which runs as another user.
        Files.setPosixFilePermissions(directorio, PosixFilePermissions.fromString("rwxrwxrwx"));
        // The server writes prueba_ventas.csv inside the given directory, with a header line
        // first. The NULL prod is written as an empty field.
        gestor.guardarCSV("prueba_ventas", directorio.toString());

        Path csv = directorio.resolve("prueba_ventas.csv");
        List<String> lineas = Files.readAllLines(csv);
        assertEquals(List.of("tienda,prod,monto", "t1,x,5", "t1,y,8", "t1,x,11", "t2,y,2", "t2,,4"), lineas);
        Files.delete(csv);
        Files.delete(directorio);
        // Once the directory is deleted the server has nowhere to write, so the call must throw.
        assertThrows(Exception.class, () -> gestor.guardarCSV("prueba_ventas", directorio.toString()));
        assertEquals(antes, conexiones());
    }

    @Test
    void guardarTabla() throws Exception
    {
        List<Object> avisos = new ArrayList<>();
        IObservador observador = (objetivo, evento) -> avisos.add(evento);
        int antes = conexiones();
        gestor.AgregarObservador(observador);
        try
        {
            gestor.guardarTabla("prueba_ventas", "prueba_copia");
            // Two notices arrive: one when the observer is added and one for the copy. The event
            // of the copy carries the manager as its record.
            assertEquals(2, avisos.size());
            assertEquals(gestor, ((EventoActualizacion) avisos.get(1)).getRegistro());
            assertTrue(Arrays.asList(gestor.obtenerTablas()).contains("prueba_copia"));
            assertEquals(5, gestor.obtenerTabla("prueba_copia").getRowCount());
            // A copy onto an existing table fails and tells no one.
            assertThrows(Exception.class, () -> gestor.guardarTabla("prueba_ventas", "prueba_copia"));
            assertEquals(2, avisos.size());
            assertEquals(antes, conexiones());
        }
        finally
        {
            // The observer is removed in finally so that it stops hearing changes even when an
            // assertion above fails.
            gestor.EliminarObservador(observador);
        }
    }
}
