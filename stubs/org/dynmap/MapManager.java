package org.dynmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.dynmap.hdmap.HDBlockStateTextureMap;
import org.dynmap.renderer.CustomColorMultiplier;
import org.dynmap.renderer.DynmapBlockState;
import org.dynmap.storage.MapStorage;
import org.dynmap.utils.BlockStep;
import org.dynmap.utils.MapChunkCache;
import org.dynmap.utils.MapIterator;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): the renderer. Tiles are 16 x 16 blocks, one chunk, of the "flat" map: each column is
 * coloured by the colour scheme from its highest block down to the first one that is not air,
 * tinted by the block state's texture map. Queued tiles are rendered on the server thread, from a
 * task that schedules itself every tick.
 */
public class MapManager implements Runnable {
    static final String MAP_NAME = "flat";
    private static final int TILES_PER_TICK = 8;

    private final DynmapCore core;
    final Map<String, DynmapWorld> worlds = new LinkedHashMap<>();
    private final Map<String, Set<Long>> queues = new LinkedHashMap<>();
    private final Map<String, int[]> stats = new LinkedHashMap<>(); // tiles rendered, touches
    private final Map<String, List<String>> renderedTiles = new LinkedHashMap<>();
    private final int[][] colormaps = new int[4][]; // grass, foliage, water, swamp grass
    private volatile boolean paused;
    private volatile boolean running = true;

    MapManager(DynmapCore core, File texturePackDir) {
        this.core = core;
        if (texturePackDir == null) return;
        String[] names = {"grasscolor", "foliagecolor", "watercolorX", "swampgrasscolor"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(texturePackDir, "misc/" + names[i] + ".png");
            try {
                BufferedImage image = file.isFile() ? ImageIO.read(file) : null;
                if (image != null) {
                    colormaps[i] = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
                }
            } catch (Exception e) {
                Log.warning("Colormap " + file.getPath() + " unreadable: " + e.getMessage());
            }
        }
    }

    synchronized void addWorld(DynmapWorld world) {
        worlds.put(world.getName(), world);
        queues.put(world.getName(), new LinkedHashSet<Long>());
        stats.put(world.getName(), new int[2]);
        renderedTiles.put(world.getName(), new ArrayList<String>());
    }

    public synchronized void touch(String wname, int x, int y, int z, String reason) {
        if (queues.containsKey(wname)) {
            queues.get(wname).add(key(x >> 4, z >> 4));
            stats.get(wname)[1]++;
        }
    }

    /** Queues every tile within radius blocks of x, z; returns how many tiles are queued. */
    synchronized int renderRadius(DynmapWorld world, int x, int z, int radius) {
        Set<Long> queue = queues.get(world.getName());
        for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++) {
            for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++) {
                queue.add(key(cx, cz));
            }
        }
        return queue.size();
    }

    /** Empties a world's queue; returns how many tiles were dropped. */
    synchronized int cancelRender(DynmapWorld world) {
        Set<Long> queue = queues.get(world.getName());
        int dropped = queue.size();
        queue.clear();
        return dropped;
    }

    boolean togglePause() {
        paused = !paused;
        return paused;
    }

    synchronized String stats(String wname) {
        int[] s = stats.get(wname);
        return wname + ": " + s[0] + " tiles rendered, " + queues.get(wname).size() + " queued, " + s[1] + " touches";
    }

    /** The tiles rendered in a world since the last call. */
    synchronized List<String> takeRenderedTiles(String wname) {
        List<String> tiles = new ArrayList<>(renderedTiles.get(wname));
        renderedTiles.get(wname).clear();
        return tiles;
    }

    void stop() {
        running = false;
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /**
     * Dynmap renders tiles on its own worker threads; this stub renders up to TILES_PER_TICK tiles
     * per tick on the server thread, so a slow tile delays that tick.
     */
    @Override
    public void run() {
        if (!running) return;
        for (int done = 0; !paused && done < TILES_PER_TICK; done++) {
            DynmapWorld world = null;
            long tile = 0;
            synchronized (this) {
                for (Map.Entry<String, Set<Long>> queue : queues.entrySet()) {
                    if (!queue.getValue().isEmpty()) {
                        world = worlds.get(queue.getKey());
                        tile = queue.getValue().iterator().next();
                        queue.getValue().remove(tile);
                        break;
                    }
                }
            }
            if (world == null) break;
            renderTile(world, (int) (tile >> 32), (int) tile);
        }
        core.getServer().scheduleServerTask(this, 1);
    }

    private void renderTile(DynmapWorld world, int cx, int cz) {
        MapChunkCache cache = world.getChunkCache(Collections.singletonList(new DynmapChunk(cx, cz)));
        if (cache == null) return;
        while (!cache.isDoneLoading() && cache.loadChunks(Integer.MAX_VALUE) > 0) {
            // load until done
        }
        ColorScheme scheme = ColorScheme.getScheme(core, "default");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        MapIterator it = cache.getIterator(cx << 4, 0, cz << 4);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = (cx << 4) + x;
                int wz = (cz << 4) + z;
                it.initialize(wx, world.getHighestBlockYAt(wx, wz), wz);
                DynmapBlockState state = it.getBlockType();
                while (state.isAir() && it.getY() > 0) {
                    it.stepPosition(BlockStep.Y_MINUS);
                    state = it.getBlockType();
                }
                image.setRGB(x, z, state.isAir() || scheme == null ? 0 : color(scheme, state, it));
            }
        }
        cache.unloadChunks();
        MapStorage storage = core.getDefaultStorage();
        if (storage == null || !storage.getTile(world, MAP_NAME, cx, cz).write(image)) {
            Log.warning("Tile " + cx + "_" + cz + " of " + world.getName() + " not stored");
            return;
        }
        synchronized (this) {
            stats.get(world.getName())[0]++;
            renderedTiles.get(world.getName()).add(MAP_NAME + "/" + cx + "_" + cz + ".png");
        }
    }

    private int color(ColorScheme scheme, DynmapBlockState state, MapIterator it) {
        int argb = scheme.getColor(state.baseState.legacyBlockID, state.stateIndex);
        HDBlockStateTextureMap map = HDBlockStateTextureMap.getByGlobalIndex(state.globalStateIndex);
        CustomColorMultiplier handler = map.getColorMultHandler();
        int mult;
        switch (map.getColorMult()) {
            case 1000: mult = it.getSmoothColorMultiplier(colormaps[0], colormaps[3]); break;
            case 2000: mult = it.getSmoothFoliageColorMultiplier(colormaps[1]); break;
            case 3000: mult = it.getSmoothWaterColorMultiplier(colormaps[2]); break;
            case 17000:
            case 21000: mult = handler != null ? handler.getColorMultiplier(it) : 0xFFFFFF; break;
            default: return argb;
        }
        int r = ((argb >> 16) & 0xFF) * ((mult >> 16) & 0xFF) / 255;
        int g = ((argb >> 8) & 0xFF) * ((mult >> 8) & 0xFF) / 255;
        int b = (argb & 0xFF) * (mult & 0xFF) / 255;
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
