package net.minecraft.core.world.weather;

/**
 * Stand-in for Better Than Adventure's weather list (the game is not served anywhere).
 */
public final class Weathers {
    public static final Weather OVERWORLD_CLEAR = new Weather(false);
    public static final Weather OVERWORLD_RAIN = new Weather(true);
    public static final Weather OVERWORLD_STORM = new Weather(true);

    private Weathers() {
    }
}
