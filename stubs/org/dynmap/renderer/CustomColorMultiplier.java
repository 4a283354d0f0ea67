package org.dynmap.renderer;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): a block's own colour multiplier, as RGB.
 */
public abstract class CustomColorMultiplier {
    public abstract int getColorMultiplier(MapDataContext ctx);
}
