/*
 * Forwards Dynmap's log calls to the mod's LOGGER, mapping info to info, verbose info to debug,
 * severe to error and warning to warn, passing any throwable along.
 */
package com.bellevio.betterwithdynmap;

import org.dynmap.utils.DynmapLogger;

public class BTALogger implements DynmapLogger {

    @Override
    public void info(String msg) {
        BetterWithDynmapMod.LOGGER.info(msg);
    }

    /**
     * Verbose messages go to debug level, not info.
     */
    @Override
    public void verboseinfo(String msg) {
        BetterWithDynmapMod.LOGGER.debug(msg);
    }

    /**
     * A fixed message is supplied so the error entry has text beside the throwable.
     */
    @Override
    public void severe(Throwable err) {
        BetterWithDynmapMod.LOGGER.error("Severe error", err);
    }

    @Override
    public void severe(String msg) {
        BetterWithDynmapMod.LOGGER.error(msg);
    }

    @Override
    public void severe(String msg, Throwable err) {
        BetterWithDynmapMod.LOGGER.error(msg, err);
    }

    @Override
    public void warning(String msg) {
        BetterWithDynmapMod.LOGGER.warn(msg);
    }

    @Override
    public void warning(String msg, Throwable err) {
        BetterWithDynmapMod.LOGGER.warn(msg, err);
    }
}
