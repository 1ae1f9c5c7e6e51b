package vista;

import java.awt.Event;

/**
 * Interfaz de la implementación de objeto observables.
 *
 */
public interface IObservable {
    /**
     * Registra un observador.
     * @param nuevoObservador Instancia del observador que será notificado
     *        por este objeto.
     */
    void AgregarObservador(IObservador nuevoObservador);

    /**
     * Elimina un observador.
     * @param observador Instancia del observador que será eliminada de
     *        la lista de notificados por este componente.
     */
    void EliminarObservador(IObservador observador);

    /**
     * Notifica a los observadores registrados.
     * @param referencia Para identificar al observable.
     * @param evento Evento que cambió.
     */
    void Notificar(Object referencia, Event evento);

    /**
     * Notificar por un cambio.
     * @param e Evento que cambió.
     */
    void NotificarObservadores(Event e);

    /**
     * Regresa la cantidad de observadores asociados a este componente
     * observable.
     * @return Int Cantidad de observadores.
     */
    int ContarObservadores();
}
