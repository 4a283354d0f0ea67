package org.dynmap.storage;

import org.dynmap.DynmapWorld;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): where rendered map tiles are kept.
 */
public abstract class MapStorage {
    public abstract MapStorageTile getTile(DynmapWorld world, String map, int x, int y);
}
