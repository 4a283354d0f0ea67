package net.minecraft.core.world.biome;

/**
 * Stand-in for Better Than Adventure's biome list (the game is not served anywhere): the biomes
 * the mod compares, and the overworld ones the stand-in world spreads over its map.
 */
public final class Biomes {
    public static final Biome OVERWORLD_RAINFOREST = new Biome(1.0f, 0.9f);
    public static final Biome OVERWORLD_SWAMPLAND = new Biome(0.8f, 0.9f);
    public static final Biome OVERWORLD_SWAMPLAND_MUDDY = new Biome(0.8f, 1.0f);
    public static final Biome OVERWORLD_SEASONAL_FOREST = new Biome(0.7f, 0.7f);
    public static final Biome OVERWORLD_FOREST = new Biome(0.7f, 0.6f);
    public static final Biome OVERWORLD_BIRCH_FOREST = new Biome(0.6f, 0.6f);
    public static final Biome OVERWORLD_GRASSLANDS = new Biome(0.8f, 0.4f);
    public static final Biome OVERWORLD_PLAINS = new Biome(0.8f, 0.4f);
    public static final Biome OVERWORLD_MEADOW = new Biome(0.7f, 0.5f);
    public static final Biome OVERWORLD_OUTBACK = new Biome(1.0f, 0.1f);
    public static final Biome OVERWORLD_OUTBACK_GRASSY = new Biome(0.95f, 0.2f);
    public static final Biome OVERWORLD_SHRUBLAND = new Biome(0.75f, 0.3f);
    public static final Biome OVERWORLD_TAIGA = new Biome(0.25f, 0.6f);
    public static final Biome OVERWORLD_BOREAL_FOREST = new Biome(0.3f, 0.5f);
    public static final Biome OVERWORLD_DESERT = new Biome(1.0f, 0.0f);
    public static final Biome OVERWORLD_GLACIER = new Biome(0.0f, 0.5f);
    public static final Biome OVERWORLD_TUNDRA = new Biome(0.1f, 0.4f);
    public static final Biome OVERWORLD_CAATINGA = new Biome(0.95f, 0.3f);
    public static final Biome OVERWORLD_CAATINGA_PLAINS = new Biome(0.95f, 0.25f);
    public static final Biome OVERWORLD_HELL = new Biome(1.0f, 0.0f);
    public static final Biome OVERWORLD_RETRO = new Biome(0.5f, 0.5f);
    public static final Biome NETHER_NETHER = new Biome(1.0f, 0.0f);
    public static final Biome PARADISE_PARADISE = new Biome(0.5f, 0.5f);

    /** The biomes the overworld generator spreads over the map. */
    public static final Biome[] OVERWORLD = {
        OVERWORLD_RAINFOREST, OVERWORLD_SWAMPLAND, OVERWORLD_SWAMPLAND_MUDDY, OVERWORLD_SEASONAL_FOREST,
        OVERWORLD_FOREST, OVERWORLD_BIRCH_FOREST, OVERWORLD_GRASSLANDS, OVERWORLD_PLAINS, OVERWORLD_MEADOW,
        OVERWORLD_OUTBACK, OVERWORLD_OUTBACK_GRASSY, OVERWORLD_SHRUBLAND, OVERWORLD_TAIGA,
        OVERWORLD_BOREAL_FOREST, OVERWORLD_DESERT, OVERWORLD_GLACIER, OVERWORLD_TUNDRA,
        OVERWORLD_CAATINGA, OVERWORLD_CAATINGA_PLAINS
    };

    private Biomes() {
    }
}
