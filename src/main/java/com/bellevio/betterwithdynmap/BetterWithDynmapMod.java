package com.bellevio.betterwithdynmap;

import java.io.File;

import net.fabricmc.api.ModInitializer;

import org.dynmap.DynmapCore;
import org.dynmap.Log;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Better With Dynmap - A Better Than Adventure mod that integrates with Dynmap.
 */
public class BetterWithDynmapMod implements ModInitializer {
    public static final String MOD_ID = "better_with_dynmap";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static final String VERSION = "1.0.0";
    public static DynmapPlugin plugin;
    public static File jarfile; // Location of the jar containing DynmapCore

    @Override
    public void onInitialize() {
        LOGGER.info("Better With Dynmap initializing...");
        
        try {
            // Resolves the file holding the DynmapCore class; if this fails jarfile stays null and
            // initialization still continues.
            jarfile = new File(DynmapCore.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (Exception e) {
            LOGGER.error("Failed to get jar path", e);
        }
        // Route Dynmap logging through BTALogger
        Log.setLogger(new BTALogger());
        
        // Created after the logger is installed, so any Dynmap logging from the constructor goes
        // through BTALogger.
        plugin = new DynmapPlugin();
        
        LOGGER.info("Better With Dynmap initialized!");
    }
}
