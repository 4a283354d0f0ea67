package org.dynmap;

import java.util.List;

import org.dynmap.utils.MapChunkCache;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): a world as the platform hands it to Dynmap.
 */
public abstract class DynmapWorld {
    private final String name;

    /**
     * The worldheight and sealevel arguments are ignored in this stub, unlike Dynmap, which keeps
     * them in fields.
     */
    protected DynmapWorld(String name, int worldheight, int sealevel) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean isNether();

    public abstract DynmapLocation getSpawnLocation();

    public abstract long getTime();

    public abstract boolean hasStorm();

    public abstract boolean isThundering();

    public abstract boolean isLoaded();

    public abstract void setWorldUnloaded();

    public abstract int getLightLevel(int x, int y, int z);

    public abstract int getHighestBlockYAt(int x, int z);

    public abstract boolean canGetSkyLightLevel();

    public abstract int getSkyLightLevel(int x, int y, int z);

    public abstract String getEnvironment();

    public abstract MapChunkCache getChunkCache(List<DynmapChunk> chunks);
}
