/*
 * Keeps a list of observers and passes each notification to all of them in registration order;
 * NotificarObservadores sends this instance as the reference.
 */
package vista;

import java.awt.Event;
import java.util.LinkedList;

/**
 * Implementación extremadamente sencilla de los observadores.
 */
public abstract class AdaptadorObservable implements IObservable {
    public AdaptadorObservable() {
        porActualizar = new LinkedList<IObservador>();
    }

    public void AgregarObservador(IObservador nuevoObservador) {
        // Duplicates are kept, so an observer added twice is notified twice.
        porActualizar.addLast(nuevoObservador);
    }

    public void EliminarObservador(IObservador observador) {
        // Removes only the first equal entry, so a duplicate stays registered once.
        porActualizar.remove(observador);
    }

    public int ContarObservadores() {
        return porActualizar.size();
    }

    public void Notificar(Object referencia, Event e) {
        // Notificamos a cada uno de los observadores registrados.
        for (IObservador observador : porActualizar) {
            // An observer must not add or remove observers here, since the list iterator would
            // then throw ConcurrentModificationException.
            observador.Actualizar(referencia, e);
        }
    }

    public void NotificarObservadores(Event e) {
        Notificar(this, e);
    }

    private LinkedList<IObservador> porActualizar = null;
}
