package org.dynmap.utils;

import org.dynmap.DynmapWorld;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): the chunks of a world that a render reads.
 */
public abstract class MapChunkCache {
    public enum HiddenChunkStyle {
    }

    public abstract boolean setChunkDataTypes(boolean blockdata, boolean biome, boolean highestblocky, boolean rawbiome);

    public abstract int loadChunks(int maxToLoad);

    public abstract boolean isDoneLoading();

    public abstract boolean isEmpty();

    public abstract void unloadChunks();

    public abstract boolean isEmptySection(int sx, int sy, int sz);

    public abstract MapIterator getIterator(int x, int y, int z);

    public abstract void setHiddenFillStyle(HiddenChunkStyle style);

    public abstract void setVisibleRange(VisibilityLimit limit);

    public abstract void setHiddenRange(VisibilityLimit limit);

    public abstract DynmapWorld getWorld();
}
