package org.dynmap.utils;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): where Dynmap's log lines go.
 */
public interface DynmapLogger {
    void info(String msg);

    void verboseinfo(String msg);

    void severe(Throwable err);

    void severe(String msg);

    void severe(String msg, Throwable err);

    void warning(String msg);

    void warning(String msg, Throwable err);
}
