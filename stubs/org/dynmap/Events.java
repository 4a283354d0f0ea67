package org.dynmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): Dynmap's events by name, such as "buildclientupdate".
 */
public class Events {
    private final Map<String, Event<?>> events = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> void addListener(String eventName, Event.Listener<T> listener) {
        ((Event<T>) events.computeIfAbsent(eventName, name -> new Event<T>())).addListener(listener);
    }

    @SuppressWarnings("unchecked")
    public <T> void trigger(String eventName, T argument) {
        Event<T> event = (Event<T>) events.get(eventName);
        if (event != null) {
            event.trigger(argument);
        }
    }
}
