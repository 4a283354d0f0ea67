package org.dynmap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): block colours from renderdata/colorschemes/&lt;name&gt;.txt, one line a block:
 * "&lt;id&gt;[:&lt;meta&gt;] r g b a". A line with a meta overrides the block's own colour for that meta.
 */
public class ColorScheme {
    private static final Map<String, ColorScheme> schemes = new HashMap<>();

    private int[] colors = new int[0];
    private int[][] dataColors = new int[0][];

    public static synchronized void reset() {
        schemes.clear();
    }

    public static synchronized ColorScheme getScheme(DynmapCore core, String name) {
        if (!schemes.containsKey(name)) {
            schemes.put(name, load(new File(core.getDataFolder(), "renderdata/colorschemes/" + name + ".txt")));
        }
        return schemes.get(name);
    }

    private static ColorScheme load(File file) {
        if (!file.isFile()) {
            Log.warning("Colorscheme not found: " + file.getPath());
            return null;
        }
        ColorScheme scheme = new ColorScheme();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 5 || f[0].startsWith("#")) continue;
                String[] idMeta = f[0].split(":");
                int id = Integer.parseInt(idMeta[0]);
                int argb = (Integer.parseInt(f[4]) << 24) | (Integer.parseInt(f[1]) << 16) | (Integer.parseInt(f[2]) << 8) | Integer.parseInt(f[3]);
                scheme.resizeColorArray(id + 1);
                if (idMeta.length > 1) {
                    if (scheme.dataColors[id] == null) scheme.dataColors[id] = new int[256];
                    scheme.dataColors[id][Integer.parseInt(idMeta[1])] = argb;
                } else {
                    scheme.colors[id] = argb;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.warning("Bad colorscheme " + file.getPath() + ": " + e.getMessage());
            return null;
        }
        return scheme;
    }

    public void resizeColorArray(int count) {
        if (count > colors.length) {
            colors = Arrays.copyOf(colors, count);
            dataColors = Arrays.copyOf(dataColors, count);
        }
    }

    /** ARGB of a block id and metadata; 0 (clear) for a block the scheme does not name. */
    public int getColor(int id, int meta) {
        if (id < 0 || id >= colors.length) return 0;
        if (dataColors[id] != null && meta >= 0 && meta < 256 && dataColors[id][meta] != 0) return dataColors[id][meta];
        return colors[id];
    }
}
