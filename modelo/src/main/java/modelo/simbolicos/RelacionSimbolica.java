/*
 * Collects, for one source table, its concept columns and its symbolic data, each with a rule.
 * Views change these lists through GestorDatos, and the class turns them into SQL fragments.
 * obtenerConcepto gives the concept column list, recuperarReglas the AND-joined condition, and
 * toString the grouping select over stable. Concepts are matched by column name; data are matched
 * by column and type together.
 */
package modelo.simbolicos;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Contiene los datos simbolicos de cada tabla
 */
public class RelacionSimbolica {
   

    
    /*
     * Genera el objeto de RelacionSimbolica
     */
    public RelacionSimbolica(String tablaOrigen)
    {
        this.tablaOrigen = tablaOrigen;
        datos = new LinkedList<>();
        concepto = new LinkedList<>();
    }
    
    public List<String[]> getConcepto()
    {
        return concepto;
    }
    
    public String obtenerConcepto()
    {
        StringBuilder r = new StringBuilder();
       
        // Joins concept names with a comma and a space: concepts a and b give "a, b", and no
        // concepts give an empty string.
        for(int i=0; i < concepto.size();i ++)
        {
            r.append(concepto.get(i)[0]);
            
            if(i+1 < concepto.size())
                r.append(", ");
        }
        
        return r.toString();
    }
    
    public void agregarConcepto(String elemento,String rule)
    {
        // An existing concept only has its rule replaced, so each name appears once.
        for(String[] item: concepto)
            if(item[0].equals(elemento))
            {
                item[1] = rule;
                return;
            }
        
        concepto.add(new String[]{elemento,rule});
    }
    
    /*
     * Obtener nombre de la tabla 
     */
    public String getTablaOrigen()
    {
        return tablaOrigen;
    }
    
    public List<DatosSimbolico> getDatos()
    {
        return datos;
    }
    
    /**
     * Agregar un dato simbolico a la relacion
     * @param columna columna del dato simbolico
     * @param sim tipo de dato simbolico relacionado a la tabla
     */
    public void agregarDatosSimbolico(String columna,TIPO_DATO sim)
    {
        // One column may hold several types, but a repeated column and type pair is ignored.
        for(int i=0; i < datos.size();i++)
            if(datos.get(i).getColumna().equals(columna) && datos.get(i).getDato() == sim)
                return;
        
        datos.add(new DatosSimbolico(columna,sim));
    }
    
    public String getDatosSimbolicos()
    {
        StringBuilder r = new StringBuilder();
       
        for (int i = 0; i < datos.size(); i++) {
            // Separated by a bare comma with no space, unlike obtenerConcepto and toString.
            r.append(datos.get(i).getNombreDato());
            
            if(i+1 < datos.size())
                r.append(",");
        }
        
        return r.toString();
    }
    
    /**
     * Obtener la consulta de la llave con los datos simbolicos definidos por el usuario
     * @return String consulta SQL
     */
    @Override
    public String toString()
    {
        StringBuilder r = new StringBuilder();
       
        for(int i=0; i < datos.size();i ++)
        {
            r.append(datos.get(i).toString());
            
            if(i+1 < datos.size())
                r.append(", ");
        }
        
        // With no data the result is SELECT concept FROM stable group by concept; the extra comma
        // is added only when data exist.
        return String.format("SELECT concept%s%s FROM stable group by concept",datos.isEmpty() ? "" : ", ",r.toString());
    }
    
    public void removerDato(String columna, TIPO_DATO datoPorEliminar)
    {
        int i = 0;
        for(DatosSimbolico item : datos)
        {
            if(item.getColumna().equals(columna) && item.getDato() == datoPorEliminar)
            {
                // Returning right after the removal stops the for-each from moving on over the
                // changed list.
                datos.remove(i);
                return;
            }
            
            i++;
        }
    }
    
    public void removerConcepto(String columna)
    {
        int i = 0;
        for(String[] item : concepto)
        {
            if(item[0].equals(columna))
            {
                concepto.remove(i);
                return;
            }
            
            i++;
        }
    }
    
    public String recuperarReglas()
    {
        List<String> rules = new ArrayList<>();
        StringBuilder r = new StringBuilder();
        
        // Data rules come before concept rules, and empty rules are skipped.
        for(DatosSimbolico item : datos)
            if(item.getRegla().length() > 0)
                rules.add(item.getRegla());
        
        for(String[] item: concepto)
            if(item[1].length() > 0)
                rules.add(item[1]);
        
        // Each rule is wrapped in parentheses and joined with AND, so x>1 and y='a' give (x>1) AND
        // (y='a'); no rules give an empty string.
        for(int i=0; i < rules.size();i++)
        {
            r.append("(");
            r.append(rules.get(i));
            r.append(")");
            
            if(i+1 != rules.size())
                r.append(" AND ");
        }
        
        return r.toString();
    }

    public void agregarRegla(String column,TIPO_DATO tipo, String regla)
    {
        // A CONCEPT type with no matching concept falls through to the data search with the same
        // type.
        if(tipo == TIPO_DATO.CONCEPT)
        {
            for(int i=0; i < concepto.size();i ++)
            {
                if(concepto.get(i)[0].equals(column))
                {
                    concepto.get(i)[1] = regla;
                    return;
                }
            }
        }
        
        // If nothing matches, all rules stay unchanged.
        for(int i=0; i < datos.size();i ++)
            if(datos.get(i).getColumna().equals(column) && datos.get(i).getDato() == tipo)
            {
                datos.get(i).setRegla(regla);
                return;
            }
    }
    
    public String obtenerRegla(String columna, TIPO_DATO dato)
    {
        // Uses the same lookup order as agregarRegla and returns an empty string when nothing
        // matches.
        if(dato == TIPO_DATO.CONCEPT)
            for(String[] item: concepto)
                if(item[0].equals(columna))
                    return item[1];
        
        for(int i=0; i < datos.size();i ++)
            if(datos.get(i).getColumna().equals(columna) && datos.get(i).getDato() == dato)
                return datos.get(i).getRegla();
        
        return "";
    }
    private String tablaOrigen;
    /**
     * Each entry is a two-element array: the column name, then its rule.
     */
    private List<String[]> concepto;
    private List<DatosSimbolico> datos;
}
