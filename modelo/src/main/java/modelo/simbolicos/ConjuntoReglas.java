/*
 * Holds one RelacionSimbolica per table name and routes each addition to it, creating the relation
 * on first use.
 */
package modelo.simbolicos;

import java.util.LinkedList;
import java.util.List;

public class ConjuntoReglas {
   
    private void agregarTabla(String tabla)
    {
        boolean encontrada = false;
        for(RelacionSimbolica item: simbolicas)
            if(item.getTablaOrigen().equals(tabla))
                encontrada = true;
        
        if(!encontrada)
            simbolicas.add(new RelacionSimbolica(tabla));
    }
    
    public void agregarDatoSimbolico(String tabla,String columna,TIPO_DATO dato)
    {
        // Runs first, so getRelacion on the next line cannot return null.
        agregarTabla(tabla);
        getRelacion(tabla).agregarDatosSimbolico(columna, dato);
    }
    
    public RelacionSimbolica getRelacion(String tabla)
    {
        for(RelacionSimbolica item: simbolicas)
            if(item.getTablaOrigen().equals(tabla))
                return item;
        
        return null;
    }

    public void agregarConcepto(String tabla, String columna, String rule) 
    {
        agregarTabla(tabla);
        getRelacion(tabla).agregarConcepto(columna,rule);
    }
    
    /**
     * Searched in order by table name; agregarTabla keeps the names unique.
     */
    List<RelacionSimbolica> simbolicas = new LinkedList<>();
}
