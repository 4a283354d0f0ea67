package org.dynmap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): one named event and its listeners.
 */
public class Event<T> {
    public interface Listener<T> {
        void triggered(T t);
    }

    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void trigger(T t) {
        for (Listener<T> listener : listeners) {
            listener.triggered(t);
        }
    }
}
