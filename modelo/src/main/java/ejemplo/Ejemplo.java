/*
 * Drives the data manager from the command line. It registers an observer that prints each notice,
 * connects with the environment settings and lists the tables and the columns of the table named
 * in the first argument. It then declares the concept from the second argument and one symbolic
 * variable for each later argument, and prints both the definitions and the grouped result.
 */
package ejemplo;

import javax.swing.table.TableModel;

import modelo.GestorDatos;
import modelo.simbolicos.TIPO_DATO;

/**
 * Uso del modelo como lo haria un llamador: tabla concepto columna:TIPO_DATO ...
 * La conexion se toma de PGHOST, PGPORT, PGDATABASE, PGUSER y PGPASSWORD.
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception
    {
        GestorDatos gestor = GestorDatos.Instancia();
        gestor.AgregarObservador((objetivo, evento) -> System.out.println("[observador] el modelo cambio"));
        gestor.conectar(entorno("PGUSER", "simbolico"), entorno("PGPASSWORD", "simbolico"),
                entorno("PGDATABASE", "simbolico"), entorno("PGHOST", "localhost"), entorno("PGPORT", "5432"));

        String tabla = args[0];
        System.out.println("Tablas: " + String.join(", ", gestor.obtenerTablas()));
        for(String[] columna : gestor.obtenerColumnas(tabla))
            System.out.println("  " + columna[0] + ": " + columna[1]);

        gestor.agregarConcepto(tabla, args[1], "");
        for(int i = 2; i < args.length; i++)
        {
            // Each later argument is split at the colon, so "monto:INTERVAL" gives column monto
            // and type INTERVAL. A type not in TIPO_DATO makes valueOf throw, and an argument with
            // no colon fails when par[1] is read.
            String[] par = args[i].split(":");
            gestor.agregarDatoSimbolico(tabla, par[0], TIPO_DATO.valueOf(par[1]));
        }

        imprimir(gestor.obtenerDatosSimbolicos(tabla));
        imprimir(gestor.mostrarResultadoSimbolico(tabla));
    }

    static String entorno(String nombre, String porDefecto)
    {
        String valor = System.getenv(nombre);
        return valor == null ? porDefecto : valor;
    }

    static void imprimir(TableModel modelo)
    {
        StringBuilder fila = new StringBuilder();
        // The header joins the column names with " | " and leaves the separator off before column
        // 0. Each row below is built the same way in the same builder, after it is cleared.
        for(int j = 0; j < modelo.getColumnCount(); j++)
            fila.append(j == 0 ? "" : " | ").append(modelo.getColumnName(j));
        System.out.println(fila);
        for(int i = 0; i < modelo.getRowCount(); i++)
        {
            fila.setLength(0);
            for(int j = 0; j < modelo.getColumnCount(); j++)
                fila.append(j == 0 ? "" : " | ").append(modelo.getValueAt(i, j));
            System.out.println(fila);
        }
    }
}
