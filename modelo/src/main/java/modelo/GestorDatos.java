/*
 * Keeps one shared manager between the views and two back ends. The first is a ConjuntoReglas that
 * holds the symbolic definitions for each table. The second is a static Conexion that talks to the
 * database. Changes to definitions go to reglas and then notify observers, either through the
 * inherited Notificar or through Actualizar, which wraps the record in an EventoActualizacion.
 * Database calls delegate to conexion, so establecerConexion or conectar must run before them.
 * mostrarResultadoSimbolico joins both sides by turning a relation into a view, its rules and a
 * select.
 */
package modelo;

import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import modelo.simbolicos.ConjuntoReglas;
import modelo.simbolicos.DatosSimbolico;
import modelo.simbolicos.RelacionSimbolica;
import modelo.simbolicos.TIPO_DATO;
import modelo.sql.Conexion;

import vista.AdaptadorObservable;
import vista.IObservador;

public class GestorDatos extends AdaptadorObservable {
    
    /**
     * Protected, so callers outside the package and its subclasses get the object through
     * Instancia.
     */
    protected GestorDatos() {}
    
    public static GestorDatos Instancia()
    {
        // Created on the first call; later calls return the same object, so every view shares one
        // reglas set.
        if(_instancia == null)
            _instancia = new GestorDatos();
        
        return _instancia;
    }
    
    /**
     * Observers receive the given object wrapped in an EventoActualizacion and can read it through
     * getRegistro.
     */
    void Actualizar(Object e)
    {
        NotificarObservadores(new EventoActualizacion(e));
    }
    
    void Actualizar()
    {
        // Passes the manager itself as the record the event carries.
        Actualizar(this);
    }
    
    @Override
    public void AgregarObservador(IObservador nuevoObservador)
    {
        super.AgregarObservador(nuevoObservador);
        // Registering an observer also triggers a notification, as the definition changes below
        // do.
        Notificar(this, null);
    }
    
    public void agregarConcepto(String tabla, String columna, String rule)
    {
        reglas.agregarConcepto(tabla, columna, rule);
        Notificar(this, null);
    }
    
    /**
     * Agregar los datos simbolicos de las columnas
     * @param tabla nombre de la tabla a la que pertence la columna
     * @param columna nombre de la columna
     * @param dato tipo de dato simbolico derivado de los datos de la columna
     */
    public void agregarDatoSimbolico(String tabla, String columna, TIPO_DATO dato)
    {
        reglas.agregarDatoSimbolico(tabla,columna,dato);
        Notificar(this, null);
    }
    
    public DefaultTableModel obtenerDatosSimbolicos(String tabla)
    {
        RelacionSimbolica tablaSimbolica = reglas.getRelacion(tabla);
        
        if(tablaSimbolica != null)
        {
            // One row for each concept plus one for each symbolic datum, with three columns each.
            // For example, 2 concepts and 3 data give 5 rows: concepts first at rows 0 and 1, then
            // data at rows 2 to 4.
            String[][] datos = new String[tablaSimbolica.getDatos().size() + tablaSimbolica.getConcepto().size()][3];
                        
            int i = 0;
            for(String concepto[] : tablaSimbolica.getConcepto())
            {
                datos[i][0] = concepto[0];
                // Concepts are not DatosSimbolico, so their type column gets the literal CONCEPT.
                datos[i][1] = "CONCEPT";
                datos[i][2] = concepto[1];
                i++;
            }
                        
            for(DatosSimbolico item : tablaSimbolica.getDatos())
            {
                datos[i][0] = item.getColumna();
                datos[i][1] = item.getDato().toString();
                datos[i][2] = item.getRegla();
                i++;
            }

            return new DefaultTableModel(datos, new String[]{"Variables", "Symbolic types", "Rule"});
        }
        
        // An unknown table yields an empty model with the same headers, not null.
        return new DefaultTableModel(null, new String[]{"Variables", "Symbolic types", "Rule"});
    }
    
    public void establecerConexion(String bd,String usuario,String clave,String server,String port) throws Exception
    {
        // Passes bd, usuario, clave, server and port in that order; unlike conectar, it sends no
        // notification.
        conexion = Conexion.getInstancia(bd, usuario, clave,server,port);  
    }
    
    public String[] obtenerTablas()
    {
        return conexion.obtenerTablas();
    }
    
    public List<String[]> obtenerColumnas(String tabla)
    {
        return conexion.obtenerColumnas(tabla);
    }
    
    public TableModel obtenerTabla(String tabla)
    {
        return conexion.obtenerDatos(tabla);
    }
    
    /**
     * Rules are joined only when at least one is non-empty. Otherwise the overload without rules
     * is used. The select runs only after the view is prepared, and a view the server cannot make
     * throws. A table with no relation gives null.
     */
    public TableModel mostrarResultadoSimbolico(String tabla) throws Exception
    {
        RelacionSimbolica rel = reglas.getRelacion(tabla);
        
        if(rel == null)
            return null;
        
        String rules = rel.recuperarReglas();
        
        if(rules.length() > 0)
            conexion.prepararVistaSimbolica(tabla, rel.obtenerConcepto(), rules);
        else
            conexion.prepararVistaSimbolica(tabla, rel.obtenerConcepto());
        
        // The query text comes from RelacionSimbolica.toString, which selects concept plus every
        // symbolic datum from stable, grouped by concept.
        return conexion.ejecutarSelect(rel.toString());
    }
    
    public void removerDatoSimbolico(String tabla, String columna,TIPO_DATO datoPorEliminar)
    {
        RelacionSimbolica rel = reglas.getRelacion(tabla);
        
        if(rel == null)
            return;
        
        // Concepts live in a separate list, so the CONCEPT type selects removerConcepto; any other
        // type removes the exact column and type pair.
        if(datoPorEliminar == TIPO_DATO.CONCEPT)
            rel.removerConcepto(columna);
        else
            rel.removerDato(columna, datoPorEliminar);
        
        Actualizar();
    }
    
    public void guardarRegla(String tabla, String column, TIPO_DATO tipo, String regla)
    {
        RelacionSimbolica rel = reglas.getRelacion(tabla);
        // A rule for a table with no relation is dropped silently, with no notification.
        if(rel == null)
            return;
        rel.agregarRegla(column,tipo,regla);
        Actualizar();
    }
    
    public String obtenerRegla(String tabla, String columna, TIPO_DATO dato)
    {
        RelacionSimbolica rel = reglas.getRelacion(tabla);
        
        // Returns an empty string, not null, when the table has no relation, matching the result
        // for an unknown column.
        if(rel == null)
            return "";
        
        return rel.obtenerRegla(columna,dato);
    }

    public void conectar(String usuario, String clave, String bd,String server,String port) throws Exception
    {
        // Parameters arrive as usuario, clave, bd but are passed to getInstancia as bd, usuario,
        // clave, the same order establecerConexion uses.
        conexion = Conexion.getInstancia(bd, usuario, clave, server,port);
        Actualizar();
    }
    
    public boolean estaConectado()
    {
        // Needs conexion to have been set by conectar or establecerConexion, since it starts null.
        return conexion.isEstaConectado();
    }
    
    public void crearRSDA(String tabla,String concept,String datos) throws Exception
    {
        conexion.prepararTablaRSDA(tabla, concept, datos);
    }
    
    public RelacionSimbolica getRelacion(String tabla)
    {
        return reglas.getRelacion(tabla);
    }
    
    public void guardarCSV(String tabla,String parent) throws Exception
    {
        conexion.guardarCSV(tabla, parent);
    }
    
    public void guardarTabla(String tablaSeleccionada,String destino) throws Exception
    {
        conexion.guardarTabla(tablaSeleccionada, destino);
        Actualizar();
    }
    
    private static GestorDatos _instancia = null;
    /**
     * Static, so the connection belongs to the class and is not reset when Instancia creates the
     * manager.
     */
    private static Conexion conexion = null;
    private ConjuntoReglas reglas = new ConjuntoReglas();
}
