package org.dynmap;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): chunk coordinates.
 */
public class DynmapChunk {
    public final int x;
    public final int z;

    public DynmapChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
