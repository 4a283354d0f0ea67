package net.minecraft.core.world.season;

import net.minecraft.core.world.World;

/**
 * Stand-in for Better Than Adventure's season manager (the game is not served anywhere): spring,
 * summer, fall and winter follow each other, each lasting DAYS_PER_SEASON days of world time.
 */
public class SeasonManager {
    public static final int DAYS_PER_SEASON = 7;
    private static final long TICKS_PER_SEASON = DAYS_PER_SEASON * 24000L;
    private static final Season[] SEASONS = {
        new Season("overworld.spring"), new Season("overworld.summer"),
        new Season("overworld.fall"), new Season("overworld.winter")
    };

    private final World world;

    public SeasonManager(World world) {
        this.world = world;
    }

    public Season getCurrentSeason() {
        return SEASONS[(int) ((world.getWorldTime() / TICKS_PER_SEASON) % SEASONS.length)];
    }

    public float getSeasonProgress() {
        return (world.getWorldTime() % TICKS_PER_SEASON) / (float) TICKS_PER_SEASON;
    }
}
