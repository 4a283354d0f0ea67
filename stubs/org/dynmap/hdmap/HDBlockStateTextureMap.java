package org.dynmap.hdmap;

import java.util.Arrays;
import java.util.List;

import org.dynmap.renderer.CustomColorMultiplier;
import org.dynmap.renderer.DynmapBlockState;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): how a block state is textured: its faces' modifiers, its colour modifier (1000 grass, 2000
 * foliage, 3000 water, 17000 and 21000 a custom multiplier), its rotation and transparency. The
 * maps are kept by global state index.
 */
public class HDBlockStateTextureMap {
    public static final HDBlockStateTextureMap BLANK = new HDBlockStateTextureMap(new int[0], null, 0, null, null, false, null, TexturePack.BlockTransparency.OPAQUE);

    private static HDBlockStateTextureMap[] texmaps = new HDBlockStateTextureMap[0];

    private final int[] faces;
    private final byte[] layers;
    private final int colorMult;
    private final CustomColorMultiplier colorMultHandler;
    private final boolean stdrotate;
    private final TexturePack.BlockTransparency trans;

    public HDBlockStateTextureMap(int[] faces, byte[] layers, int colorMult, CustomColorMultiplier colorMultHandler,
            String rotHandler, boolean stdrotate, List<String> blockkeys, TexturePack.BlockTransparency trans) {
        this.faces = faces;
        this.layers = layers;
        this.colorMult = colorMult;
        this.colorMultHandler = colorMultHandler;
        this.stdrotate = stdrotate;
        this.trans = trans;
    }

    static synchronized void set(int globalIndex, HDBlockStateTextureMap map) {
        if (globalIndex >= texmaps.length) {
            int oldLength = texmaps.length;
            texmaps = Arrays.copyOf(texmaps, Math.max(globalIndex + 1, DynmapBlockState.getGlobalIndexMax()));
            Arrays.fill(texmaps, oldLength, texmaps.length, BLANK);
        }
        texmaps[globalIndex] = map;
    }

    public static HDBlockStateTextureMap getByGlobalIndex(int globalIndex) {
        HDBlockStateTextureMap[] maps = texmaps;
        return globalIndex >= 0 && globalIndex < maps.length ? maps[globalIndex] : BLANK;
    }

    public int getColorMult() {
        return colorMult;
    }

    public CustomColorMultiplier getColorMultHandler() {
        return colorMultHandler;
    }
}
