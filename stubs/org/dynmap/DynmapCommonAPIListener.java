package org.dynmap;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): tells that Dynmap's API is there, or gone.
 */
public abstract class DynmapCommonAPIListener {
    public static void apiInitialized(DynmapCore core) {
        Log.info("Dynmap API initialized");
    }

    public static void apiTerminated() {
        Log.info("Dynmap API terminated");
    }
}
