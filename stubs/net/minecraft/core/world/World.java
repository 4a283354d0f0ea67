/*
 * Terrain comes from sine and cosine waves and a seed hash rather than from the game's noise
 * generators, and each chunk made stays in memory for the server's life, where the game saves and
 * unloads chunks.
 */
package net.minecraft.core.world;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.block.Blocks;
import net.minecraft.core.world.biome.Biome;
import net.minecraft.core.world.biome.Biomes;
import net.minecraft.core.world.chunk.Chunk;
import net.minecraft.core.world.save.LevelData;
import net.minecraft.core.world.season.SeasonManager;
import net.minecraft.core.world.type.WorldType;
import net.minecraft.core.world.weather.Weather;
import net.minecraft.core.world.weather.Weathers;

/**
 * Stand-in for Better Than Adventure's world (the game is not served anywhere). Terrain is made
 * on demand from the seed, a chunk at a time: in the overworld plain rolling ground of stone,
 * dirt and grass, water up to sea level 64, sand shores and a few oak trees; in the nether a
 * netherrack floor and roof between bedrock. Biomes lie in 128-block squares.
 */
public class World {
    public static final int SEA_LEVEL = 64;

    public final Dimension dimension;
    public final WorldType worldType;

    private final long seed;
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    private final SeasonManager seasonManager;
    private final LevelData levelData;
    private volatile long worldTime;
    private volatile Weather currentWeather = Weathers.OVERWORLD_CLEAR;

    public World(int dimensionId, long seed) {
        this.dimension = new Dimension(dimensionId);
        this.worldType = new WorldType(dimensionId == 1 ? "worldType.nether.default" : "worldType.overworld.default");
        this.seed = seed;
        this.seasonManager = dimensionId == 1 ? null : new SeasonManager(this);
        this.levelData = new LevelData(0, getHeightValue(0, 0), 0);
    }

    public Chunk getChunkFromChunkCoords(int cx, int cz) {
        return chunks.computeIfAbsent(((long) cx << 32) | (cz & 0xFFFFFFFFL), k -> generate(cx, cz));
    }

    public Chunk getChunkFromBlockCoords(int x, int z) {
        return getChunkFromChunkCoords(x >> 4, z >> 4);
    }

    public int getBlockId(int x, int y, int z) {
        if (y < 0 || y >= 256) return 0;
        return getChunkFromBlockCoords(x, z).getBlockID(x & 15, y, z & 15);
    }

    public int getBlockMetadata(int x, int y, int z) {
        if (y < 0 || y >= 256) return 0;
        return getChunkFromBlockCoords(x, z).getBlockMetadata(x & 15, y, z & 15);
    }

    /** The y just above the highest block that is not air. */
    public int getHeightValue(int x, int z) {
        for (int y = 255; y >= 0; y--) {
            if (getBlockId(x, y, z) != 0) return y + 1;
        }
        return 0;
    }

    /** Full light open to the sky, none below the surface. */
    public int getBlockLightValue(int x, int y, int z) {
        // Only 15 or 0 by column height; the game spreads sky and block light, so light from
        // torches or falling sideways under overhangs is ignored here.
        return y >= getHeightValue(x, z) ? 15 : 0;
    }

    public Biome getBlockBiome(int x, int y, int z) {
        if (dimension.id == 1) return Biomes.NETHER_NETHER;
        // Biomes fall in 128-block squares picked by a hash, where the game draws them from
        // temperature and humidity noise, so neighbouring squares here need not match in climate.
        long h = hash(Math.floorDiv(x, 128), Math.floorDiv(z, 128));
        return Biomes.OVERWORLD[(int) Math.floorMod(h, (long) Biomes.OVERWORLD.length)];
    }

    public double getBlockTemperature(int x, int z) {
        return getBlockBiome(x, 0, z).temperature;
    }

    public double getBlockHumidity(int x, int z) {
        return getBlockBiome(x, 0, z).humidity;
    }

    public long getWorldTime() {
        return worldTime;
    }

    public void setWorldTime(long worldTime) {
        this.worldTime = worldTime;
    }

    public Weather getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(Weather weather) {
        this.currentWeather = weather;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public SeasonManager getSeasonManager() {
        return seasonManager;
    }

    private long hash(long a, long b) {
        long h = seed ^ (a * 0x9E3779B97F4A7C15L) ^ (b * 0xC2B2AE3D27D4EB4FL);
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 29);
    }

    private int groundHeight(int x, int z) {
        double a = (seed & 0xFF) / 40.0;
        return SEA_LEVEL + (int) Math.round(6 * Math.sin(x * 0.045 + a) + 4 * Math.cos(z * 0.06 - a)
            + 2 * Math.sin((x + z) * 0.11));
    }

    private boolean hasTree(int x, int z) {
        return groundHeight(x, z) > SEA_LEVEL + 1 && Math.floorMod(hash(x, z), 251L) == 0;
    }

    private Chunk generate(int cx, int cz) {
        Chunk chunk = new Chunk(this, cx, cz);
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = (cx << 4) + lx;
                int z = (cz << 4) + lz;
                chunk.setBlockRaw(lx, 0, lz, Blocks.BEDROCK.id, 0);
                if (dimension.id == 1) {
                    for (int y = 1; y < 32; y++) chunk.setBlockRaw(lx, y, lz, Blocks.NETHERRACK.id, 0);
                    for (int y = 96; y < 127; y++) chunk.setBlockRaw(lx, y, lz, Blocks.NETHERRACK.id, 0);
                    chunk.setBlockRaw(lx, 127, lz, Blocks.BEDROCK.id, 0);
                    continue;
                }
                int h = groundHeight(x, z);
                boolean shore = h <= SEA_LEVEL + 1;
                for (int y = 1; y <= h; y++) {
                    int id = y < h - 3 ? Blocks.STONE.id : shore ? Blocks.SAND.id : y < h ? Blocks.DIRT.id : Blocks.GRASS.id;
                    chunk.setBlockRaw(lx, y, lz, id, 0);
                }
                for (int y = h + 1; y <= SEA_LEVEL; y++) chunk.setBlockRaw(lx, y, lz, Blocks.FLUID_WATER_STILL.id, 0);
            }
        }
        if (dimension.id != 1) {
            // Trees whose leaves can reach into this chunk stand up to two blocks outside it
            for (int x = (cx << 4) - 2; x < (cx << 4) + 18; x++) {
                for (int z = (cz << 4) - 2; z < (cz << 4) + 18; z++) {
                    if (hasTree(x, z)) placeTree(chunk, x, groundHeight(x, z) + 1, z);
                }
            }
        }
        return chunk;
    }

    private void placeTree(Chunk chunk, int x, int y, int z) {
        for (int dy = 2; dy <= 5; dy++) {
            int r = dy == 5 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    setIfInside(chunk, x + dx, y + dy, z + dz, Blocks.LEAVES_OAK.id);
                }
            }
        }
        for (int dy = 0; dy < 5; dy++) setIfInside(chunk, x, y + dy, z, Blocks.LOG_OAK.id);
    }

    private static void setIfInside(Chunk chunk, int x, int y, int z, int id) {
        if (x >> 4 == chunk.xPosition && z >> 4 == chunk.zPosition) {
            chunk.setBlockRaw(x & 15, y, z & 15, id, 0);
        }
    }
}
