package org.dynmap;

import org.dynmap.utils.DynmapLogger;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): Dynmap's log, printed on standard output until a logger is set.
 */
public final class Log {
    private static DynmapLogger logger;

    private Log() {
    }

    public static void setLogger(DynmapLogger newLogger) {
        logger = newLogger;
    }

    public static void info(String msg) {
        if (logger != null) logger.info(msg);
        else System.out.println("[Dynmap] " + msg);
    }

    public static void warning(String msg) {
        if (logger != null) logger.warning(msg);
        else System.out.println("[Dynmap] WARNING " + msg);
    }

    public static void severe(String msg) {
        if (logger != null) logger.severe(msg);
        else System.out.println("[Dynmap] SEVERE " + msg);
    }

    public static void severe(String msg, Throwable err) {
        if (logger != null) {
            logger.severe(msg, err);
        } else {
            System.out.println("[Dynmap] SEVERE " + msg);
            err.printStackTrace(System.out);
        }
    }
}
