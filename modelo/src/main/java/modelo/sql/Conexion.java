package modelo.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Keeps the connection settings only; each operation opens its own JDBC connection and closes it
 * when it ends, whether or not it fails.
 */
public class Conexion {

    private String driver;
    private String usuario;
    private String clave;
    private String connectString;
    private static Conexion instancia = null;
    private boolean estaConectado = false;

    /**
     * probarConexion runs before estaConectado is set, so an instance only exists after a working
     * connection.
     */
    protected Conexion(String bd, String usuario, String clave, String server, String port) throws Exception {
        this.driver = "org.postgresql.Driver";
        this.connectString = "jdbc:postgresql://" + server + ":" + port + "/" + bd;
        this.clave = clave;
        this.usuario = usuario;
        probarConexion();
        estaConectado = true;
    }

    public static Conexion getInstancia(String bd, String usuario, String clave, String server, String port) throws Exception {
        // Every call replaces the shared instance. If the connection test fails, the constructor
        // throws and the previous instance stays in place.
        instancia = new Conexion(bd, usuario, clave, server, port);
        return instancia;
    }

    public static Conexion getInstancia() throws Exception {
        if (instancia == null) {
            // Thrown when no instance has been built yet with the parameterized getInstancia.
            throw new Exception();
        }
        return instancia;
    }

    public boolean isEstaConectado() {
        return estaConectado;
    }

    /**
     * Hace la conexión con la base de datos.
     *
     * @return Object tipo Connection
     */
    private Connection getConexion() throws ClassNotFoundException, SQLException {
        // Loads the PostgreSQL driver class so DriverManager can resolve the jdbc:postgresql URL.
        Class.forName(this.driver);
        return DriverManager.getConnection(this.connectString, usuario, clave);
    }

    private static String identificador(String nombre) {
        // Wraps the name in double quotes and doubles any embedded quote, so a name like my"tab
        // becomes "my""tab" and is read as one identifier. PostgreSQL matches quoted names by
        // exact case.
        return "\"" + nombre.replace("\"", "\"\"") + "\"";
    }

    /**
     * Metodo que se conecta con la base de datos y adquiere hasta 1000
     * registros de una tabla.
     *
     * @param tabla Nombre de la tabla
     * @return Modelo de Tabla DefaultTableModel con los datos de la consulta
     * SQL, si hubo error retorna el tipo nulo
     */
    public DefaultTableModel obtenerDatos(String tabla) {
        DefaultTableModel modelo1 = null;
        // A scrollable result set is required because last() and beforeFirst() walk the rows
        // twice: once to size the array, once to fill it.
        try (Connection con = this.getConexion();
                Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ResultSet rs = stmt.executeQuery("select * from " + identificador(tabla) + " limit 1000");
            ResultSetMetaData metaDatos = rs.getMetaData();
            int noColumnas = metaDatos.getColumnCount();
            Object[] etiquetas = new Object[noColumnas];
//          Mapeo de nombre de columna a identificador de columna.
            for (int i = 0; i < noColumnas; i++) {
                // JDBC column indexes start at 1, so position i in the array holds column i + 1.
                etiquetas[i] = metaDatos.getColumnLabel(i + 1);
            }
//          Mapeo de datos de la tabla a las celdas de la tabla
            rs.last();
            // After last(), getRow() is the row count (at most 1000 here). An empty result leaves
            // no current row, so getRow() is 0 and the model gets headers only.
            Object[][] datos = new Object[rs.getRow()][noColumnas];
            rs.beforeFirst();
            for (int i = 0; rs.next(); i++) {
                for (int j = 0; j < noColumnas; j++) {
                    datos[i][j] = rs.getObject(j + 1);
                }
            }
            modelo1 = new DefaultTableModel(datos, etiquetas);
        } catch (Exception e) {
        } finally {
            return modelo1;
        }

    }

    /**
     * Metodo que ejecuta codigo SQL directamente en la base de datos.
     *
     * @param sql Query de codigo SQL
     * @return Modelo de Tabla DefaultTableModel con los datos de la consulta
     * SQL, si hubo error retorna el tipo nulo
     */
    public DefaultTableModel ejecutarSelect(String sql) {
        DefaultTableModel modelo1 = null;
        try (Connection con = this.getConexion();
                Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            ResultSet rs = stmt.executeQuery(sql);
            ResultSetMetaData metaDatos = rs.getMetaData();
            int noColumnas = metaDatos.getColumnCount();
            Object[] etiquetas = new Object[noColumnas];
//          Mapeo de nombre de columna a identificador de columna.
            for (int i = 0; i < noColumnas; i++) {
                etiquetas[i] = metaDatos.getColumnLabel(i + 1);
            }
//          Mapeo de datos de la tabla a las celdas de la tabla
            rs.last();
            Object[][] datos = new Object[rs.getRow()][noColumnas];
            rs.beforeFirst();
            for (int i = 0; rs.next(); i++) {
                for (int j = 0; j < noColumnas; j++) {
                    datos[i][j] = rs.getObject(j + 1);
                }
            }
            modelo1 = new DefaultTableModel(datos, etiquetas);
        } catch (Exception e) {
        } finally {
            return modelo1;
        }

    }

    /**
     * Metodo que extrae las columnas de una tabla de la base de datos
     * (retornando su nombre y el nombre de su clase).
     *
     * @param tabla Nombre de la tabla
     * @return Lista de arreglos de cadenas, cada arreglo guarda el nombre de
     * la columna y el nombre de la clase de sus valores
     */
    public List<String[]> obtenerColumnas(String tabla) {

        List<String[]> items = new ArrayList<>();
        try (Connection con = this.getConexion();
                Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)) {
            // Only the metadata is read, and it is available even when the table has no rows.
            ResultSet rs = stmt.executeQuery("select * from " + identificador(tabla) + " limit 1");
            ResultSetMetaData metaDatos = rs.getMetaData();
            int noColumnas = metaDatos.getColumnCount();

            for (int i = 0; i < noColumnas; i++) {
                // This is the Java class name the driver maps the column to, not the SQL type
                // name.
                String tipo = metaDatos.getColumnClassName(i + 1);
                String columna = metaDatos.getColumnLabel(i + 1);
                items.add(new String[]{columna, tipo});
            }
        } catch (Exception e) {
        } finally {
            return items;
        }
    }

    /**
     * Metodo que se conecta con la base de datos para obtener las tablas
     * del esquema public.
     *
     * @return Arreglo con los nombres de las tablas ordenados
     */
    public String[] obtenerTablas() {
        List<String> datos = new ArrayList<>();
        try (Connection con = this.getConexion(); Statement stmt = con.createStatement()) {
            // Only tables in the public schema, ordered by name. If a read fails partway, the
            // names read so far are still returned.
            ResultSet rs = stmt.executeQuery("select tablename from pg_tables where schemaname = 'public' order by tablename");
            // recogemos los resultados en una lista
            while (rs.next()) {
                datos.add(rs.getString("tablename"));
            }
        } catch (Exception e) {
        } finally {
            return datos.toArray(new String[0]);
        }

    }

    public void prepararVistaSimbolica(String tabla, String concepto) throws Exception {
        // The table name and concept are passed as bound values to the server function stable,
        // not spliced into the SQL text.
        try (Connection con = this.getConexion(); PreparedStatement stmt = con.prepareStatement("select stable(?, ?)")) {
            stmt.setString(1, tabla);
            stmt.setString(2, concepto);
            stmt.executeQuery();
        }
    }
    
    public void prepararTablaRSDA(String tabla, String concepto, String datos) throws Exception {
        try (Connection con = this.getConexion(); PreparedStatement stmt = con.prepareStatement("select createRSDA(?, ?, ?)")) {
            stmt.setString(1, tabla);
            stmt.setString(2, concepto);
            stmt.setString(3, datos);
            stmt.executeQuery();
        }
    }

    /**
     * This overload calls the three-argument stable function with the rules text.
     */
    public void prepararVistaSimbolica(String tabla, String concepto, String rules) throws Exception {

        String SQL = "select stable(?, ?, ?)";
        try (Connection con = this.getConexion(); PreparedStatement stmt = con.prepareStatement(SQL)) {
            stmt.setString(1, tabla);
            stmt.setString(2, concepto);
            stmt.setString(3, rules);
            stmt.executeQuery();
        }
    }

    private void probarConexion() throws Exception {
        String SQL = "select 1";
        try (Connection con = this.getConexion(); Statement stmt = con.createStatement()) {
            stmt.executeQuery(SQL);
        }
    }

    /**
     * Unlike the query methods, this one lets exceptions reach the caller.
     */
    public void guardarCSV(String tabla, String parent) throws Exception{
        String SQL = "select exportCSV(?, ?)";
        try (Connection con = this.getConexion(); PreparedStatement stmt = con.prepareStatement(SQL)) {
            stmt.setString(1, tabla);
            stmt.setString(2, parent);
            stmt.executeQuery();
        }
    }


    /**
     * Both names are quoted, so they must match the stored case. The copy takes columns and rows,
     * and it fails if nuevaTabla already exists.
     */
    public void guardarTabla(String tablaSeleccionada, String nuevaTabla) throws Exception {
        String SQL = "create table "+identificador(nuevaTabla)+" as select * from "+identificador(tablaSeleccionada);
        try (Connection con = this.getConexion(); Statement stmt = con.createStatement()) {
            stmt.execute(SQL);
        }
	}
}
