package net.minecraft.core.world.weather;

/**
 * Stand-in for Better Than Adventure's weather (the game is not served anywhere): whether it rains.
 */
public class Weather {
    public final boolean isPrecipitation;

    public Weather(boolean isPrecipitation) {
        this.isPrecipitation = isPrecipitation;
    }
}
