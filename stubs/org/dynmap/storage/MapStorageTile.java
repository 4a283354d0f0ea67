package org.dynmap.storage;

import java.awt.image.BufferedImage;

import org.dynmap.DynmapWorld;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): one map tile of a storage.
 */
public abstract class MapStorageTile {
    public final DynmapWorld world;
    public final String map;
    public final int x;
    public final int y;

    protected MapStorageTile(DynmapWorld world, String map, int x, int y) {
        this.world = world;
        this.map = map;
        this.x = x;
        this.y = y;
    }

    /** Saves the tile's image; false when it could not. */
    public abstract boolean write(BufferedImage image);
}
