package net.minecraft.core.world.biome;

/**
 * Stand-in for Better Than Adventure's biome (the game is not served anywhere): a temperature and
 * a humidity, each from 0 to 1.
 */
public class Biome {
    public final float temperature;
    public final float humidity;

    public Biome(float temperature, float humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
    }
}
