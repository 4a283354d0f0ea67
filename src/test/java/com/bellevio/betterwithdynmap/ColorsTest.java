/*
 * Checks the colour multipliers that the chunk iterator returns against colours the tests can
 * predict. The grass and oak colormaps are uniform, and the water colormap holds (x, y, 128) at
 * pixel x, y, so the expected water colour is computed from the column's temperature and humidity.
 * One plugin is started in @BeforeAll and shared by every test. The helpers find the first column
 * with a given top block and open an iterator on it. Other tests cover colormap loading (sizes,
 * alpha, season fallback, refusal), the grass noise and a forced season.
 */
package com.bellevio.betterwithdynmap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import net.minecraft.core.world.World;
import net.minecraft.core.world.biome.Biomes;

import org.dynmap.DynmapChunk;
import org.dynmap.common.BiomeMap;
import org.dynmap.utils.MapIterator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Colormaps and the grass, foliage, swamp and water colours sampled from them. The colormaps come
 * from the tests' client jar, extracted by the plugin: water/default has (x, y, 128) at pixel x, y.
 */
class ColorsTest {
    static BTAWorld btaWorld;
    static World world;

    @BeforeAll
    static void start() throws Exception {
        btaWorld = TestData.startPlugin().getWorld("world");
        world = btaWorld.getWorld();
    }

    static MapIterator at(int[] p) {
        // Loads only the chunk that holds the point, at block x and z shifted right by 4, which
        // rounds down. For example, x -7 is in chunk -1 and x 20 is in chunk 1.
        return btaWorld.getChunkCache(Collections.singletonList(new DynmapChunk(p[0] >> 4, p[2] >> 4))).getIterator(p[0], p[1], p[2]);
    }

    /** The first column whose top block has the id. */
    static int[] top(int id) {
        // Scans x from 0 to 511 and, for each x, z from 0 to 63, returning the first match; height
        // value minus one is the y of the top block.
        for (int x = 0; x < 512; x++) {
            for (int z = 0; z < 64; z++) {
                int y = world.getHeightValue(x, z) - 1;
                if (world.getBlockId(x, y, z) == id) return new int[]{x, y, z};
            }
        }
        // Fails the calling test when no scanned column has the block on top.
        throw new AssertionError("no block " + id);
    }

    /** The water colormap's colour for the column's temperature and humidity. */
    static int water(int x, int z) {
        double temp = world.getBlockTemperature(x, z);
        // Worked example: a temperature of 0.75 gives x index (1 - 0.75) * 255 = 63.75, truncated
        // to 63. With humidity 0.4, y index (1 - 0.4 * 0.75) * 255 = 178.5, truncated to 178. The
        // result is 0x3FB280.
        int xIdx = (int) ((1.0 - temp) * 255.0);
        int yIdx = (int) ((1.0 - world.getBlockHumidity(x, z) * temp) * 255.0);
        // Red is the x index and green the y index, which is exactly what the water colormap
        // stores at that pixel.
        return (xIdx << 16) | (yIdx << 8) | 128;
    }

    static void colormap(String type, String season, byte[] png) throws Exception {
        // Writes the PNG into the texture pack folder under the working folder, where the
        // getColormap calls below read it by type and season.
        TestData.write(Paths.get("dynmap/texturepacks/bta/assets/minecraft/textures/colormap/" + type + "/" + season + ".png"), png);
    }

    @Test
    void job11GrassFoliageAndWaterFromTheirColormaps() {
        // The grass and oak colormaps are one pixel each, so the expected colour does not depend
        // on the column's climate.
        assertEquals(TestData.GRASS, at(top(2)).getSmoothColorMultiplier(null, null));
        assertEquals(TestData.OAK, at(top(18)).getSmoothFoliageColorMultiplier(null));
        int[] water = top(9);
        assertEquals(water(water[0], water[2]), at(water).getSmoothWaterColorMultiplier());
    }

    @Test
    void swampBiomeTakesTheSwampColormap() throws Exception {
        int region = 0;
        while (world.getBlockBiome(region * 128, 64, 0) != Biomes.OVERWORLD_SWAMPLAND) region++;
        MapIterator it = at(new int[]{region * 128, 64, 0});
        assertEquals(BiomeMap.SWAMPLAND, it.getBiome());
        int[] swamp = new int[65536];
        // A 256 by 256 map of one colour, so the result is 0x334455 whatever index the column's
        // climate picks.
        Arrays.fill(swamp, 0x334455);
        assertEquals(0x334455, it.getSmoothColorMultiplier(null, swamp));
        assertEquals(BiomeMap.HELL, TestData.startPlugin().getWorld("DIM1").getChunkCache(Collections.singletonList(new DynmapChunk(0, 0)))
            .getIterator(0, 64, 0).getBiome());
    }

    @Test
    void job12ColormapSizesLoad() throws Exception {
        // Alpha 0x80 is set so that its removal shows: the single pixel is spread over all 65536
        // entries as 0x102030.
        colormap("one", "default", TestData.png(1, (x, y) -> 0x80102030));
        int[] one = BTAColorMaps.getInstance().getColormap("one", "default");
        assertEquals(65536, one.length);
        assertTrue(Arrays.stream(one).allMatch(c -> c == 0x102030), "alpha stripped, one colour everywhere");
        colormap("small", "default", TestData.png(16, (x, y) -> (x << 16) | y));
        int[] small = BTAColorMaps.getInstance().getColormap("small", "default");
        // Entry (row << 8) | column comes from source pixel (column / 16, row / 16). Index (47 <<
        // 8) | 255 reads pixel (15, 2), whose colour is (15 << 16) | 2.
        assertEquals((15 << 16) | 2, small[(47 << 8) | 255]);
    }

    @Test
    void colormapFallbacksAndRefusals() throws Exception {
        // A 20-pixel colormap is refused: getColormap returns null for it.
        colormap("odd", "default", TestData.png(20, (x, y) -> 0x10));
        assertNull(BTAColorMaps.getInstance().getColormap("odd", "default"));
        colormap("seasons", "default", TestData.png(1, (x, y) -> 0x10));
        colormap("seasons", "overworld_fall", TestData.png(1, (x, y) -> 0x20));
        assertEquals(0x20, BTAColorMaps.getInstance().getColormap("seasons", "overworld_fall")[0]);
        // No winter file exists for this type, so the default one is returned.
        assertEquals(0x10, BTAColorMaps.getInstance().getColormap("seasons", "overworld_winter")[0]);
        // With neither the season file nor a default, the result is null.
        assertNull(BTAColorMaps.getInstance().getColormap("missing", "overworld_fall"));
    }

    @Test
    void job14WaterColourMultiplier() {
        int[] p = top(9);
        BTAWaterColorMultiplier multiplier = new BTAWaterColorMultiplier();
        // setCurrentWorld is static, so the world set below stays in place for later tests in this
        // JVM.
        BTAWaterColorMultiplier.setCurrentWorld(null);
        // With no world set, the multiplier returns the fixed colour 0x3F76E4.
        assertEquals(0x3F76E4, multiplier.getColorMultiplier(at(p)));
        BTAWaterColorMultiplier.setCurrentWorld(world);
        // With the world set, the result matches the water colormap lookup that water()
        // reproduces.
        assertEquals(water(p[0], p[2]), multiplier.getColorMultiplier(at(p)));
    }

    @Test
    void grassNoiseIsSmallFixedAndVaries() {
        double[] a = BTAGrassColorNoise.getNoiseOffsets(5, 64, 9);
        assertArrayEquals(a, BTAGrassColorNoise.getNoiseOffsets(5, 64, 9));
        // Neighbouring columns along x must get different temperature offsets.
        assertNotEquals(a[0], BTAGrassColorNoise.getNoiseOffsets(6, 64, 9)[0]);
        for (int x = 0; x < 64; x++) {
            double[] o = BTAGrassColorNoise.getNoiseOffsets(x, 64, x * 3);
            // Checks 64 columns along the line z = 3x, and both offsets must stay within 0.1 of
            // zero.
            assertTrue(Math.abs(o[0]) <= 0.1 && Math.abs(o[1]) <= 0.1);
        }
    }

    @Test
    void job17ForcedSeasonDrivesColoursButNotTheClock() {
        int[] grass = top(2);
        // The forced season is static state, so the finally block clears it even when an assertion
        // fails, and later tests see the real season.
        try {
            BTASeasonDetector.setForcedSeason("overworld_winter");
            assertEquals("overworld_winter", BTASeasonDetector.getCurrentSeason(world));
            // Forcing a season leaves the display season, which follows the world clock, at
            // spring.
            assertEquals("overworld_spring", BTASeasonDetector.getCurrentSeasonForDisplay(world));
            assertEquals(TestData.GRASS_WINTER, at(grass).getSmoothColorMultiplier(null, null));
        } finally {
            BTASeasonDetector.clearForcedSeason();
        }
        // With the force cleared, grass takes the default colormap again.
        assertEquals(TestData.GRASS, at(grass).getSmoothColorMultiplier(null, null));
    }
}
