package com.bellevio.betterwithdynmap;

import net.minecraft.core.world.World;
import net.minecraft.core.world.season.Season;
import net.minecraft.core.world.season.SeasonManager;

import org.dynmap.Log;

/**
 * BTA Season Detector for BetterWithDynmap
 * Provides seasonal information to the dynmap renderer
 */
public class BTASeasonDetector {
    
    // For testing: allow forcing a season
    private static volatile String forcedSeason = null;
    
    /**
     * Gets current season that textures should be chosen by.
     * A forced season, if set, takes precedence over the world's actual season.
     * 
     * @param world The world to get season for
     * @return Season string: "overworld_spring", "paradise_gold", etc.
     */
    public static String getCurrentSeason(World world) {
        // Test mode: forced season overrides everything
        if (forcedSeason != null) {
            return forcedSeason;
        }
        
        return getActualSeason(world);
    }
    
    /**
     * Gets current season to display on the clock overlay.
     * Always returns the actual season, ignoring any forced season.
     * 
     * @param world The world to get season for
     * @return Season string showing actual calendar season
     */
    public static String getCurrentSeasonForDisplay(World world) {
        return getActualSeason(world);
    }
    
    /**
     * Internal method to detect actual season from BTA SeasonManager.
     */
    private static String getActualSeason(World world) {
        if (world == null) {
            return "default";
        }
        
        try {
            int dimensionId = world.dimension.id;
            
            // Nether and End have no seasons
            if (dimensionId == 1 || dimensionId == -1) {
                return "default";
            }
            
            // Get actual season from SeasonManager
            SeasonManager seasonManager = world.getSeasonManager();
            if (seasonManager == null) {
                return "default";
            }
            
            Season currentSeason = seasonManager.getCurrentSeason();
            if (currentSeason == null) {
                return "default";
            }
            
            String seasonId = currentSeason.getId();
            if (seasonId == null) {
                return "default";
            }
            
            // Map BTA season IDs to texture suffixes
            switch (seasonId) {
                case "overworld.spring": return "overworld_spring";
                case "overworld.summer": return "overworld_summer";
                case "overworld.fall": return "overworld_fall";
                case "overworld.winter": return "overworld_winter";
                case "overworld.winter.endless": return "overworld_winter";
                
                // Paradise dimension
                case "paradise.gold": return "paradise_gold";
                case "paradise.silver": return "paradise_silver";
                
                default: return "default";
            }
            
        } catch (Exception e) {
            return "default";
        }
    }
    
    /**
     * Gets the total world day count (1-based).
     * Works for all dimensions without requiring season progress.
     * 
     * @param world The world
     * @return Day number starting from 1 (e.g., 1 = Day 1, 46 = Day 46)
     */
    public static int getTotalWorldDay(World world) {
        if (world == null) return 0;
        
        try {
            // Works across all dimensions, not seasonProgress.
            long worldTime = world.getWorldTime();
            
            // Convert to 1-based day count
            // World time 0 = Day 1, so add 1
            // World time 24000-47999 = Day 2
            return (int) Math.max(1, (worldTime / 24000) + 1);
        } catch (Exception e) {
            Log.info("[BTASeasonDetector] getTotalWorldDay error: " + e.getMessage());
            return 0;
        }
    }
    
    /**
     * Gets the current season progress (0.0 to 1.0) through the current season.
     * 
     * @param world The world
     * @return Progress through current season (0.0-1.0)
     */
    public static float getSeasonProgress(World world) {
        if (world == null) return 0.0f;
        
        try {
            SeasonManager sm = world.getSeasonManager();
            if (sm == null) {
                return 0.0f;
            }
            
            return sm.getSeasonProgress();
        } catch (Exception e) {
            return 0.0f;
        }
    }
    
    /**
     * Converts a season constant to a human-readable display name.
     * 
     * @param seasonId Season constant
     * @return Display name (e.g "Spring", "Winter")
     */
    public static String getSeasonDisplayName(String seasonId) {
        switch (seasonId) {
            case "overworld_spring": return "Spring";
            case "overworld_summer": return "Summer";
            case "overworld_fall": return "Fall";
            case "overworld_winter": return "Winter";
            case "paradise_gold": return "Gold";
            case "paradise_silver": return "Silver";
            case "default":
            default:
                return "No Season";
        }
    }
    
    /**
     * Gets the texture file suffix for the given season.
     * 
     * @param seasonId Season constant
     * @return Texture suffix (e.g "_spring" or empty string for default)
     */
    public static String getSeasonSuffix(String seasonId) {
        switch (seasonId) {
            case "overworld_spring": return "_spring";
            case "overworld_summer": return "_summer";
            case "overworld_fall": return "_fall";
            case "overworld_winter": return "_winter";
            default:
                return ""; // No suffix for default textures
        }
    }
    
    /**
     * Forces a specific season for testing and overrides all automatic detection.
     * 
     * @param season Season to force
     */
    public static void setForcedSeason(String season) {
        forcedSeason = season;
        Log.info("[BTASeasonDetector] Forced season set to: " + season);
    }
    
    /**
     * Clears any forced season and returns to automatic detection based on the world
     */
    public static void clearForcedSeason() {
        forcedSeason = null;
        Log.info("[BTASeasonDetector] Forced season cleared");
    }
    
    /**
     * Gets the currently forced season (for debugging)
     */
    public static String getForcedSeason() {
        return forcedSeason;
    }
}
