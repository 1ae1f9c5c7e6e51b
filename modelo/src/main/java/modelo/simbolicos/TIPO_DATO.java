/*
 * Symbolic types a column may take; CONCEPT marks concept columns, which are kept apart from the
 * other data.
 */
package modelo.simbolicos;

public enum TIPO_DATO 
{ 
    INTERVAL, 
    CONTINUOUS, 
    MODAL, 
    MULTIVALUED_MODAL, 
    HISTOGRAM,
    CONCEPT
};
