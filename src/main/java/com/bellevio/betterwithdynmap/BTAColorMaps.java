package com.bellevio.betterwithdynmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.dynmap.Log;

/**
 * BTA Color Maps - 2D foliage colormap system for tree seasons.
 *
 * Loads colormap PNG files from folder structure:
 * dynmap/texturepacks/bta/assets/minecraft/textures/colormap/{treeType}/{season}.png
 *
 * Supported colormap PNG sizes: 1×1 (uniform color), 256×256, or any smaller square
 * power-of-2 size (scaled up to 256×256). Alpha is stripped from every pixel.
 */
public class BTAColorMaps {

    private static BTAColorMaps instance;

    // Cache of loaded colormaps: "treeType_season" → int[65536] (256×256 RGB values)
    private final Map<String, int[]> colormapCache = new HashMap<>();

    // Track missing files and fallbacks for single-line logging
    private final Set<String> loggedMissingFiles = new HashSet<>();
    private final Set<String> loggedFallbacks = new HashSet<>();

    private final File colormapBaseDir;

    // Known tree types
    private static final String[] TREE_TYPES = {
        "oak", "birch", "pine", "cherry", "eucalyptus", "palm",
        "shrub", "cacao", "thorn", "grass", "water", "grassAether", "oakGolden", "skyroot"
    };

    // Season types matching colormap filenames
    private static final String[] SEASONS = {
        "default", "overworld_spring", "overworld_summer", "overworld_fall", "overworld_winter"
    };

    private static final String DEFAULT_SEASON = "default";

    // Singleton pattern
    private BTAColorMaps() {
        String dynmapPath = System.getProperty("user.dir") + "/dynmap";
        this.colormapBaseDir = new File(dynmapPath, "texturepacks/bta/assets/minecraft/textures/colormap");
        Log.info("[BTAColorMaps] Initialized with base directory: " + colormapBaseDir.getAbsolutePath());
    }

    public static synchronized BTAColorMaps getInstance() {
        if (instance == null) {
            instance = new BTAColorMaps();
        }
        return instance;
    }

    /**
     * Extract tree type from a block name.
     * Examples:
     *   "leaves.oak.oak" → "oak"
     *   "leaves.oak.pine" → "oak" (first matching segment wins)
     *   "leaves.cherry.cherry" → "cherry"
     *   "aether:tile.aether.grass.aether" → "grassAether"
     * @param blockValues Block name or values from Variant component
     * @return Tree type or null if not found
     */
    public static String extractTreeType(String blockValues) {
        if (blockValues == null || blockValues.isEmpty()) return null;

        // Check for specific block name patterns first
        if (blockValues.startsWith("aether:")) {
            // Aether block names
            if (blockValues.contains("grass.aether") || blockValues.contains("tallgrass.aether")) {
                return "grassAether";
            }
            if (blockValues.contains("leaves.skyroot")) {
                return "skyroot";
            }
            if (blockValues.contains("leaves.oak.golden")) {
                return "oakGolden";
            }
        }

        // Remove namespace prefix if present (e.g., "betterwithaddons:")
        String cleanedValues = blockValues;
        if (blockValues.contains(":")) {
            int colonIndex = blockValues.indexOf(':');
            cleanedValues = blockValues.substring(colonIndex + 1);
        }

        // Split value string by "." delimiter and check ALL segments for tree types
        String[] segments = cleanedValues.split("\\.");
        for (String segment : segments) {
            for (String treeType : TREE_TYPES) {
                if (segment.equals(treeType)) {
                    return treeType;
                }
            }
        }

        return null;
    }

    /**
     * Get colormap for a tree type and season.
     * Tries season-specific colormap first, falls back to default if not found.
     *
     * @param treeType Tree type (e.g., "oak", "pine", "skyroot")
     * @param season Season name (e.g., "overworld_summer", "default")
     * @return int[] array of 65536 RGB values, or null if not available
     */
    public int[] getColormap(String treeType, String season) {
        if (treeType == null || season == null) {
            Log.warning("[BTAColorMaps] Null treeType or season provided");
            return null;
        }

        // Check cache first
        String cacheKey = treeType + "_" + season;
        if (colormapCache.containsKey(cacheKey)) {
            return colormapCache.get(cacheKey);
        }

        // Try to load season-specific colormap
        int[] colormap = loadColormapFromFile(treeType, season);

        // Fallback to default if season-specific not found
        if (colormap == null && !season.equals(DEFAULT_SEASON)) {
            String fallbackKey = treeType + "/" + season;
            if (!loggedFallbacks.contains(fallbackKey)) {
                Log.info("[BTAColorMaps] Season '" + season + "' not found for '" + treeType + "', falling back to default");
                loggedFallbacks.add(fallbackKey);
            }

            // Check if default is already cached
            cacheKey = treeType + "_" + DEFAULT_SEASON;
            if (colormapCache.containsKey(cacheKey)) {
                return colormapCache.get(cacheKey);
            }

            colormap = loadColormapFromFile(treeType, DEFAULT_SEASON);
        }

        // Cache the result (even if null, to avoid repeated file lookups)
        colormapCache.put(cacheKey, colormap);

        return colormap;
    }

    /**
     * Load a colormap PNG file and convert it to int[] RGB array.
     *
     * @param treeType Tree type folder name
     * @param season Season file name (without .png extension)
     * @return int[] array of 65536 RGB values, or null if file not found or invalid
     */
    private int[] loadColormapFromFile(String treeType, String season) {
        File colormapFile = new File(colormapBaseDir, treeType + "/" + season + ".png");

        if (!colormapFile.exists()) {
            String fileKey = treeType + "/" + season;
            if (!loggedMissingFiles.contains(fileKey)) {
                Log.info("[BTAColorMaps] Colormap file not found: " + fileKey);
                loggedMissingFiles.add(fileKey);
            }
            return null;
        }

        try {
            BufferedImage img = ImageIO.read(colormapFile);

            if (img == null) {
                Log.warning("[BTAColorMaps] Failed to read image: " + colormapFile.getAbsolutePath());
                return null;
            }

            int width = img.getWidth();
            int height = img.getHeight();
            int[] colormap = new int[256 * 256];

            // Handle 1x1 uniform colormaps (upscale color to 256x256)
            if (width == 1 && height == 1) {
                int color = img.getRGB(0, 0) & 0xFFFFFF; // Remove alpha
                Arrays.fill(colormap, color);
                Log.info("[BTAColorMaps] Loaded 1x1 uniform colormap: " + treeType + "/" + season + " (color: 0x" + Integer.toHexString(color) + ")");
                return colormap;
            }

            // Handle 256x256 colormaps (direct copy)
            if (width == 256 && height == 256) {
                img.getRGB(0, 0, width, height, colormap, 0, width);

                // Keep only the RGB bits (bottom 24 bits)
                for (int i = 0; i < colormap.length; i++) {
                    colormap[i] &= 0xFFFFFF; // Remove alpha channel
                }

                Log.info("[BTAColorMaps] Loaded 256x256 colormap: " + treeType + "/" + season);
                return colormap;
            }

            // Handle smaller power-of-2 colormaps (scale up to 256x256)
            if (width == height && width > 0 && width <= 256 && (width & (width - 1)) == 0) {
                int scale = 256 / width;

                // Read source image into temporary array
                int[] srcPixels = new int[width * height];
                img.getRGB(0, 0, width, height, srcPixels, 0, width);

                // Scale up by replicating pixels (nearest-neighbor upscaling)
                for (int dstY = 0; dstY < 256; dstY++) {
                    for (int dstX = 0; dstX < 256; dstX++) {
                        int srcX = dstX / scale;
                        int srcY = dstY / scale;
                        int srcIdx = srcY * width + srcX;
                        int dstIdx = dstY * 256 + dstX;

                        // Remove alpha channel from source
                        colormap[dstIdx] = srcPixels[srcIdx] & 0xFFFFFF;
                    }
                }

                Log.info("[BTAColorMaps] Loaded " + width + "x" + height + " colormap (scaled to 256x256): " + treeType + "/" + season);
                return colormap;
            }

            // Unsupported dimensions
            Log.warning("[BTAColorMaps] Unsupported colormap dimensions " + width + "x" + height + " for " + treeType + "/" + season + " (must be square power-of-2 up to 256x256)");
            return null;

        } catch (IOException e) {
            Log.warning("[BTAColorMaps] Failed to load colormap " + treeType + "/" + season + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Clear the colormap cache and the logged missing files and fallbacks.
     */
    public void clearCache() {
        colormapCache.clear();
        loggedMissingFiles.clear();
        loggedFallbacks.clear();
        Log.info("[BTAColorMaps] Cache cleared");
    }

    /**
     * Get number of cached colormaps.
     */
    public int getCacheSize() {
        return colormapCache.size();
    }
}
