package com.bellevio.betterwithdynmap;

import net.minecraft.core.world.World;

import org.dynmap.Log;
import org.dynmap.renderer.CustomColorMultiplier;
import org.dynmap.renderer.MapDataContext;

/**
 * Custom color multiplier for water colors based on BTA ColorMaps.
 */
public class BTAWaterColorMultiplier extends CustomColorMultiplier {
    
    // Current world for biome color lookup
    private static World currentWorld;
    
    // Debug counter
    private static int debugCount = 0;
    private static final int DEBUG_LIMIT = 20;
    
    /**
     * Set the current world for water color lookup.
     */
    public static void setCurrentWorld(World world) {
        // Static, so every multiplier instance reads whichever world was set last.
        currentWorld = world;
    }
    
    @Override
    public int getColorMultiplier(MapDataContext ctx) {
        if (currentWorld == null) {
            if (debugCount < DEBUG_LIMIT) {
                Log.info("[BTAWaterColor] currentWorld is null");
                debugCount++;
            }
            // One shared counter caps all log output of this class at DEBUG_LIMIT messages, summed
            // across every path and instance.
            return 0x3F76E4; // Default water color (fallback)
        }
        
        // Get block coordinates
        int x = ctx.getX();
        int y = ctx.getY();
        int z = ctx.getZ();
        
        try {
            // Select water colormap based on season or dimension
            String colormapName = getWaterColormapName();
            
            // Get water colormap
            int[] waterColormap = BTAColorMaps.getInstance().getColormap("water", colormapName);
            // Temperature and humidity indices each span 0..255, so the lookup can reach index
            // 65535 and needs a full 256x256 map.
            if (waterColormap == null || waterColormap.length < 65536) {
                return 0x3F76E4; // Fallback
            }
            
            // Get temperature and humidity
            double temp = currentWorld.getBlockTemperature(x, z);
            double humidity = currentWorld.getBlockHumidity(x, z);
            
            // Clamp values
            temp = Math.max(0.0, Math.min(1.0, temp));
            humidity = Math.max(0.0, Math.min(1.0, humidity));
            
            // Humidity is scaled by temperature before the lookup
            // Multiplying by temp keeps humidity at or below temp, so yIdx is never smaller than
            // xIdx.
            humidity *= temp;
            
            // Both values are clamped to 0..1, so each index lands in 0..255. Example: temp 0.5,
            // humidity 0.8 gives humidity 0.4, xIdx 127, yIdx 153, index 153*256+127 = 39295.
            int xIdx = (int)((1.0 - temp) * 255.0);
            int yIdx = (int)((1.0 - humidity) * 255.0);
            
            // Get color from colormap
            int index = (yIdx << 8) | xIdx;
            if (index < 0 || index >= waterColormap.length) {
                return 0x3F76E4; // Fallback
            }
            
            int color = waterColormap[index];
            
            // Debug output
            if (debugCount < DEBUG_LIMIT) {
                Log.info("[BTAWaterColor] x=" + x + " z=" + z + 
                         " temp=" + temp + " hum=" + humidity + 
                         " -> 0x" + Integer.toHexString(color));
                debugCount++;
            }
            
            return color;
        } catch (Exception e) {
            // Log exception for debugging (limited to avoid spam)
            if (debugCount < DEBUG_LIMIT) {
                Log.warning("[BTAWaterColor] Exception: " + e.getMessage());
                debugCount++;
            }
            return 0x3F76E4; // Fallback
        }
    }
    
    /**
     * Get water colormap name based on world type, dimension and season.
     */
    private String getWaterColormapName() {
        if (currentWorld == null) {
            return "default";
        }
        
        try {
            // Check for specific world types first
            if (currentWorld.worldType != null) {
                // World type is checked before dimension, so a type key containing "hell" gives
                // "hell" even where dimension -1 would give "nether".
                String typeKey = currentWorld.worldType.getLanguageKey();
                if (typeKey != null) {
                    typeKey = typeKey.toLowerCase();
                    if (typeKey.contains("hell") || typeKey.contains("nether")) {
                        return "hell";
                    }
                    if (typeKey.contains("winter")) {
                        return "winter";
                    }
                }
            }
            
            // Check dimension for Nether
            if (currentWorld.dimension != null && currentWorld.dimension.id == -1) {
                return "nether";
            }
            
            // Get season from BTASeasonDetector
            String season = BTASeasonDetector.getCurrentSeason(currentWorld);
            
            // Return season or default
            if (season == null || season.isEmpty()) {
                return "default";
            }
            
            return season;
        } catch (Exception e) {
            // Any failure, including in season detection, falls back to the default map.
            return "default";
        }
    }
}
