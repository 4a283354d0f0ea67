package org.dynmap.utils;

import org.dynmap.common.BiomeMap;
import org.dynmap.renderer.MapDataContext;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): walks the blocks of a chunk cache, with the colour lookups of the position.
 */
public interface MapIterator extends MapDataContext {
    void initialize(int x, int y, int z);

    int getBlockSkyLight();

    int getBlockEmittedLight();

    BiomeMap getBiome();

    int getSmoothGrassColorMultiplier(int[] colormap);

    int getSmoothFoliageColorMultiplier(int[] colormap);

    int getSmoothColorMultiplier(int[] colormap, int[] swampcolormap);

    int getSmoothWaterColorMultiplier();

    int getSmoothWaterColorMultiplier(int[] colormap);

    void stepPosition(BlockStep step);

    void unstepPosition(BlockStep step);

    BlockStep unstepPosition();

    void setY(int y);

    org.dynmap.renderer.DynmapBlockState getBlockTypeAt(BlockStep step);

    BlockStep getLastStep();

    int getWorldHeight();

    long getBlockKey();

    boolean isEmptySection();

    long getInhabitedTicks();
}
