/*
 * Wraps any record object in an AWT Event, so observers receive it and can read it back or print
 * it.
 */
package modelo;

import java.awt.Event;

public class EventoActualizacion extends Event {

    public EventoActualizacion(Object nuevoRegistro)
    {
        super(null, 0, 0);
        registro = nuevoRegistro;
    }
    
    public Object getRegistro() { return registro;}
    
    @Override
    public String toString() { return registro.toString();}

    private Object registro = null;
}
