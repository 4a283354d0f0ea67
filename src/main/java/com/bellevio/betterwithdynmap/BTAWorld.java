package com.bellevio.betterwithdynmap;

import java.util.List;

import net.minecraft.core.world.World;
import net.minecraft.core.world.weather.Weather;
import net.minecraft.core.world.weather.Weathers;

import org.dynmap.DynmapChunk;
import org.dynmap.DynmapLocation;
import org.dynmap.DynmapWorld;
import org.dynmap.utils.MapChunkCache;

/**
 * DynmapWorld implementation for Better Than Adventure worlds.
 */
public class BTAWorld extends DynmapWorld {
    
    private final DynmapPlugin plugin;
    private World world;
    private final boolean isNether;
    private final boolean isTheEnd;
    
    public BTAWorld(DynmapPlugin plugin, World world) {
        super(getWorldName(world), 256, 64); // World height 256, sea level 64
        this.plugin = plugin;
        this.world = world;
        // Fixed at construction; setWorld does not recompute it.
        this.isNether = world.dimension.id == 1;
        this.isTheEnd = false;
    }
    
    /**
     * Get the world name from dimension ID.
     */
    public static String getWorldName(World world) {
        if (world.dimension.id == 0) {
            return "world"; // Overworld
        } else if (world.dimension.id == 1) {
            return "DIM1"; // Nether
        }
        // Any other id is prefixed as is, e.g. -1 becomes "DIM-1".
        return "DIM" + world.dimension.id; // Other dimensions
    }
    
    @Override
    public boolean isNether() {
        return isNether;
    }
    
    /**
     * Get spawn location from the level data.
     */
    @Override
    public DynmapLocation getSpawnLocation() {
        if (world != null) {
            return new DynmapLocation(getName(), 
                world.getLevelData().getSpawnX(),
                world.getLevelData().getSpawnY(),
                world.getLevelData().getSpawnZ());
        }
        return null;
    }
    
    /**
     * Get world time.
     */
    @Override
    public long getTime() {
        if (world != null) {
            return world.getWorldTime();
        }
        return 0;
    }
    
    /**
     * Check if world has storm/rain.
     */
    @Override
    public boolean hasStorm() {
        if (world != null) {
            Weather weather = world.getCurrentWeather();
            // Any precipitating weather counts as a storm, but only OVERWORLD_STORM counts as
            // thunder below.
            return weather != null && weather.isPrecipitation;
        }
        return false;
    }
    
    /**
     * Check if world has thunderstorm.
     */
    @Override
    public boolean isThundering() {
        if (world != null) {
            Weather weather = world.getCurrentWeather();
            return weather == Weathers.OVERWORLD_STORM;
        }
        return false;
    }
    
    /**
     * World loaded.
     */
    @Override
    public boolean isLoaded() {
        return world != null;
    }
    
    /**
     * World unloaded.
     */
    @Override
    public void setWorldUnloaded() {
        // After this, every query returns its neutral default (null location, time 0, light 0, no
        // storm) until setWorld supplies a world again.
        this.world = null;
    }
    
    /**
     * Get light level at coordinates.
     */
    @Override
    public int getLightLevel(int x, int y, int z) {
        if (world != null) {
            return world.getBlockLightValue(x, y, z);
        }
        return 0;
    }
    
    /**
     * Get highest block Y at coordinates.
     */
    @Override
    public int getHighestBlockYAt(int x, int z) {
        if (world != null) {
            // For Nether: scan down from y=250 for the first block that is neither air nor id 7
            if (isNether) {
                // Only y 250 down to 128 is scanned; blocks below 128 are never considered, and a
                // column of only id 0 or id 7 yields 128.
                for (int y = 250; y >= 128; y--) {
                    int blockId = world.getBlockId(x, y, z);
                    if (blockId != 0 && blockId != 7) {
                        return y;
                    }
                }
                return 128; // Nothing found in the scanned range
            }
            return world.getHeightValue(x, z);
        }
        return 0;
    }
    
    /**
     * Skylight-level query; if false, uses block light level instead.
     */
    @Override
    public boolean canGetSkyLightLevel() {
        // Nether and End report no sky light
        return !isNether && !isTheEnd;
    }
    
    /**
     * Get sky light level at coordinates.
     */
    @Override
    public int getSkyLightLevel(int x, int y, int z) {
        // Always report full sky light
        return 15;
    }
    
    /**
     * Get world environment type (for renderer selection).
     */
    @Override
    public String getEnvironment() {
        if (isNether) return "nether";
        if (isTheEnd) return "the_end";
        return "normal"; // Overworld
    }
    
    /**
     * Get chunk cache for given chunks.
     */
    @Override
    public MapChunkCache getChunkCache(List<DynmapChunk> chunks) {
        if (world != null) {
            // A fresh cache per request, so no chunk data is shared between calls.
            BTAMapChunkCache cache = new BTAMapChunkCache(plugin);
            cache.setChunks(this, chunks);
            return cache;
        }
        return null;
    }
    
    public World getWorld() {
        return world;
    }
    
    public void setWorld(World world) {
        this.world = world;
    }
}
