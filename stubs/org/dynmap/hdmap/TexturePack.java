package org.dynmap.hdmap;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dynmap.Log;
import org.dynmap.renderer.DynmapBlockState;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): reads the block: lines of a render data texture file into the block states' texture maps.
 * A line names its blocks (id=), optionally some states (data=), its faces as
 * &lt;key&gt;=&lt;modifier&gt;:&lt;texture&gt;, stdrot= and transparency=.
 */
public class TexturePack {
    public enum BlockTransparency {
        OPAQUE,
        TRANSPARENT,
        SEMITRANSPARENT,
        LEAVES
    }

    /** Returns the number of block states that got a texture map. */
    public static int loadTextureFile(File file) throws IOException {
        int count = 0;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            // Only block: lines are read, while Dynmap's own loader also reads other kinds of
            // line, such as texture: definitions.
            if (line.startsWith("block:")) {
                count += loadBlockLine(line.substring(6));
            }
        }
        Log.info("Loaded " + count + " block state texture maps from " + file.getName());
        return count;
    }

    private static int loadBlockLine(String line) {
        List<String> ids = new ArrayList<>();
        List<Integer> data = new ArrayList<>();
        List<Integer> faces = new ArrayList<>();
        boolean stdrotate = false;
        BlockTransparency trans = BlockTransparency.OPAQUE;
        for (String field : line.split(",")) {
            int eq = field.indexOf('=');
            if (eq < 0) continue;
            String key = field.substring(0, eq);
            String value = field.substring(eq + 1);
            if (key.equals("id")) {
                ids.add(value);
            } else if (key.equals("data")) {
                if (!value.equals("*")) data.add(Integer.parseInt(value));
            } else if (key.equals("stdrot")) {
                stdrotate = Boolean.parseBoolean(value);
            } else if (key.equals("transparency")) {
                trans = BlockTransparency.valueOf(value);
            } else if (value.matches("\\d+:.+")) {
                faces.add(Integer.parseInt(value.substring(0, value.indexOf(':'))));
            }
        }
        int[] faceArray = new int[faces.size()];
        for (int i = 0; i < faceArray.length; i++) faceArray[i] = faces.get(i);
        // The colour modifier here is the first face's number, and every texture name after a
        // colon is dropped, so patch0=1000:x gives 1000.
        int colorMult = faceArray.length > 0 ? faceArray[0] : 0;
        HDBlockStateTextureMap map = new HDBlockStateTextureMap(faceArray, null, colorMult, null, null, stdrotate, null, trans);
        int count = 0;
        for (String id : ids) {
            DynmapBlockState base = DynmapBlockState.getBaseStateByName(id);
            if (base == null) continue;
            for (int i = 0; i < base.getStateCount(); i++) {
                if (data.isEmpty() || data.contains(i)) {
                    HDBlockStateTextureMap.set(base.getState(i).globalStateIndex, map);
                    count++;
                }
            }
        }
        return count;
    }
}
