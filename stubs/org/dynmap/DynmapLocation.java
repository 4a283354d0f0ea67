package org.dynmap;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): a position in a named world.
 */
public class DynmapLocation {
    public final String world;
    public final double x;
    public final double y;
    public final double z;

    public DynmapLocation(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
