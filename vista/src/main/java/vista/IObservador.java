package vista;

import java.awt.Event;

/**
 * Interfaz sencilla para la implementación de
 * observadores de cambios de estado sobre un
 * elemento dado.
 **/
public interface IObservador {
    /**
     * Método a invocar cada que se llame al método "Notificar"
     * de algún objeto observable.
     * @param objetivo Instancia observable.
     * @param evento Evento que desencadenó el cambio.
     */
    void Actualizar(Object objetivo, Event evento);
}
