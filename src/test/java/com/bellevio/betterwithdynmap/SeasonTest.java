/*
 * Checks BTASeasonDetector on worlds built directly, with the clock set in days of 24000 ticks and
 * seasons 7 days long.
 */
package com.bellevio.betterwithdynmap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.world.World;

import org.junit.jupiter.api.Test;

/**
 * Seasons from BTA's season manager.
 */
class SeasonTest {
    private static final long DAY = 24000;

    @Test
    void seasonsMapToTextureNamesAndDisplayNames() throws Exception {
        World world = new World(0, 1);
        String[] seasons = {"overworld_spring", "overworld_summer", "overworld_fall", "overworld_winter"};
        String[] names = {"Spring", "Summer", "Fall", "Winter"};
        for (int i = 0; i < 4; i++) {
            // Time i * 7 days plus 100 ticks falls at the start of season i.
            world.setWorldTime(i * 7 * DAY + 100);
            assertEquals(seasons[i], BTASeasonDetector.getCurrentSeason(world));
            assertEquals(names[i], BTASeasonDetector.getSeasonDisplayName(seasons[i]));
        }
        // 9 days and 5 ticks is world day 10, counting from 1. That is 2 days into summer, which
        // starts at day 7, so progress is 2/7.
        world.setWorldTime(9 * DAY + 5);
        assertEquals(10, BTASeasonDetector.getTotalWorldDay(world));
        assertEquals(2.0f / 7, BTASeasonDetector.getSeasonProgress(world), 0.001f);
        assertEquals("_fall", BTASeasonDetector.getSeasonSuffix("overworld_fall"));
        assertEquals("", BTASeasonDetector.getSeasonSuffix("default"));
        // The second world's season is "default", and its display name is "No Season".
        World nether = new World(1, 1);
        assertEquals("default", BTASeasonDetector.getCurrentSeason(nether));
        assertEquals("No Season", BTASeasonDetector.getSeasonDisplayName("default"));
    }
}
