package com.bellevio.betterwithdynmap;

import java.util.Random;

/**
 * Dynamic Perlin noise for grass and swamp colours: a small, smooth temperature and humidity
 * offset for each column, so that neighbouring columns of grass vary gently. The same position
 * always gets the same offsets.
 */
public class BTAGrassColorNoise {

    // Largest offset added to the temperature or the humidity
    private static final double AMPLITUDE = 0.06;
    // Size of one noise cell: 16 blocks
    private static final double SCALE = 1.0 / 16.0;
    // Moves the humidity noise away from the temperature noise
    private static final double HUMIDITY_SHIFT = 100.5;

    // Perlin's permutation table, doubled so that lookups need no wrapping
    private static final int[] PERM = new int[512];

    static {
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) {
            p[i] = i;
        }
        // Fixed seed, so every run and every server gets the same noise
        Random random = new Random(0x425441L);
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = p[i];
            p[i] = p[j];
            p[j] = t;
        }
        for (int i = 0; i < 512; i++) {
            PERM[i] = p[i & 255];
        }
    }

    /**
     * Returns {temperature offset, humidity offset}, each at most about AMPLITUDE either way.
     * The noise lies on the x-z plane, so y does not change it.
     */
    public static double[] getNoiseOffsets(int x, int y, int z) {
        double temperature = noise(x * SCALE, z * SCALE) * AMPLITUDE;
        double humidity = noise(x * SCALE + HUMIDITY_SHIFT, z * SCALE + HUMIDITY_SHIFT) * AMPLITUDE;
        return new double[]{temperature, humidity};
    }

    // 2D Perlin gradient noise, about -1 to 1, 0 on every cell corner
    private static double noise(double x, double z) {
        double fx = Math.floor(x);
        double fz = Math.floor(z);
        int xi = (int) fx & 255;
        int zi = (int) fz & 255;
        double xf = x - fx;
        double zf = z - fz;
        double u = fade(xf);
        double v = fade(zf);
        int aa = PERM[PERM[xi] + zi];
        int ab = PERM[PERM[xi] + zi + 1];
        int ba = PERM[PERM[xi + 1] + zi];
        int bb = PERM[PERM[xi + 1] + zi + 1];
        return lerp(v,
            lerp(u, grad(aa, xf, zf), grad(ba, xf - 1, zf)),
            lerp(u, grad(ab, xf, zf - 1), grad(bb, xf - 1, zf - 1)));
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    private static double grad(int hash, double x, double z) {
        switch (hash & 3) {
            case 0: return x + z;
            case 1: return -x + z;
            case 2: return x - z;
            default: return -x - z;
        }
    }
}
