package org.dynmap.renderer;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): the block a renderer is looking at.
 */
public interface MapDataContext {
    int getX();

    int getY();

    int getZ();

    DynmapBlockState getBlockType();

    DynmapBlockState getBlockTypeAt(int xoff, int yoff, int zoff);

    RenderPatchFactory getPatchFactory();

    Object getBlockTileEntityField(String fieldId);

    Object getBlockTileEntityFieldAt(String fieldId, int xoff, int yoff, int zoff);
}
