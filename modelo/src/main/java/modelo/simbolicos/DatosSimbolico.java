/*
 * Pairs a column with its symbolic type and an optional rule, and renders the SQL expression and
 * quoted alias that RelacionSimbolica puts into its queries.
 */
package modelo.simbolicos;

public class DatosSimbolico {

    public DatosSimbolico(String columna,TIPO_DATO dato)
    {
        this.columna = columna;
        this.dato = dato;
    }
    
    
    public String getColumna() {
        return columna;
    }

    public void setColumna(String columna) {
        this.columna = columna;
    }

    public TIPO_DATO getDato() {
        return dato;
    }

    public void setDato(TIPO_DATO dato) {
        this.dato = dato;
    }
    
    public String getNombreDato()
    {
        // Maps the type to a SQL function that wraps the column. MULTIVALUED_MODAL shares shis
        // with HISTOGRAM, and CONCEPT falls through to the empty string.
        switch(dato)
        {
            case CONTINUOUS -> {return String.format("scon(%s)",columna);}
            case INTERVAL -> {return String.format("sint(%s)",columna);}
            case HISTOGRAM -> {return String.format("shis(%s)",columna);}
            case MODAL -> {return String.format("sset(%s)",columna);}
            case MULTIVALUED_MODAL -> {return String.format("shis(%s)",columna);}
        }
        
        return "";
    }
    
    @Override
    public String toString()
    {
        // Gives the same expression followed by a quoted alias; for column edad of type INTERVAL
        // the result is sint(edad) "edad(interval)".
        switch (dato) {
            case CONTINUOUS -> {
                return String.format("scon(%s) \"%s(continuous)\"", columna,columna);
            }
            case INTERVAL -> {
                return String.format("sint(%s) \"%s(interval)\"", columna,columna);
            }
            case HISTOGRAM -> {
                return String.format("shis(%s) \"%s(histogram)\"", columna,columna);
            }
            case MODAL -> {
                return String.format("sset(%s) \"%s(modal)\"", columna,columna);
            }
            case MULTIVALUED_MODAL -> {
                return String.format("shis(%s) \"%s(multivalued modal)\"", columna,columna);
            }
        }
        
        return "";
    }
    
    public void setRegla(String regla)
    {
        rules = regla;
    }
    
    public String getRegla()
    {
        return rules;
    }
    
    private String columna;
    private TIPO_DATO dato;
    /**
     * Starts empty rather than null, so recuperarReglas can test its length directly.
     */
    private String rules = "";
}
