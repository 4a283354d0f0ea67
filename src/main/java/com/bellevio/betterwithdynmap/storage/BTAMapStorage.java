/*
 * Stores each rendered map tile as a PNG file in a tiles folder under the core's data folder. init
 * has to run first: it sets tilesDir, and every FileTile that getTile hands out builds its file
 * path from that folder when write is called.
 */
package com.bellevio.betterwithdynmap.storage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.dynmap.DynmapCore;
import org.dynmap.DynmapWorld;
import org.dynmap.Log;
import org.dynmap.storage.MapStorage;
import org.dynmap.storage.MapStorageTile;

/**
 * Map tile storage for BTA: each tile is a PNG file, dynmap/web/tiles/<world>/<map>/<x>_<y>.png.
 */
public class BTAMapStorage extends MapStorage {

    /**
     * Set by init; each FileTile.write builds its file path under this folder.
     */
    private File tilesDir;

    /**
     * Sets the tile folder under the core's data folder and creates it.
     */
    public boolean init(DynmapCore core) {
        tilesDir = new File(core.getDataFolder(), "web/tiles");
        // An existing folder is accepted as it is; init returns false only when the folder is
        // missing and mkdirs cannot create it.
        if (!tilesDir.isDirectory() && !tilesDir.mkdirs()) {
            Log.severe("[BTAMapStorage] Could not create tile folder: " + tilesDir.getAbsolutePath());
            return false;
        }
        Log.info("[BTAMapStorage] Tiles stored under " + tilesDir.getAbsolutePath());
        return true;
    }

    @Override
    public MapStorageTile getTile(DynmapWorld world, String map, int x, int y) {
        // Each call makes a new FileTile, and nothing is cached.
        return new FileTile(world, map, x, y);
    }

    private class FileTile extends MapStorageTile {

        FileTile(DynmapWorld world, String map, int x, int y) {
            super(world, map, x, y);
        }

        @Override
        public boolean write(BufferedImage image) {
            // For world "world", map "flat", x -1 and y -1, this is tilesDir/world/flat/-1_-1.png.
            File file = new File(tilesDir, world.getName() + "/" + map + "/" + x + "_" + y + ".png");
            // Creates the world and map folders on the first write of a tile there.
            file.getParentFile().mkdirs();
            try {
                // ImageIO.write returns false when no PNG writer fits the image; an IOException is
                // logged and also reported as false.
                return ImageIO.write(image, "png", file);
            } catch (IOException e) {
                Log.warning("[BTAMapStorage] Failed to write tile " + file.getAbsolutePath() + ": " + e.getMessage());
                return false;
            }
        }
    }
}
