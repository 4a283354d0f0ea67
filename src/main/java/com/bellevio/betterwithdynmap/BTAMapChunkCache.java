package com.bellevio.betterwithdynmap;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.world.World;
import net.minecraft.core.world.biome.Biome;
import net.minecraft.core.world.biome.Biomes;

import org.dynmap.DynmapChunk;
import org.dynmap.DynmapWorld;
import org.dynmap.Log;
import org.dynmap.common.BiomeMap;
import org.dynmap.renderer.DynmapBlockState;
import org.dynmap.renderer.RenderPatchFactory;
import org.dynmap.utils.BlockStep;
import org.dynmap.utils.MapChunkCache;
import org.dynmap.utils.MapIterator;
import org.dynmap.utils.VisibilityLimit;

/**
 * BTA implementation of MapChunkCache for Dynmap
 * Tracks requested chunk coordinates and reads block data from the live world
 */
public class BTAMapChunkCache extends MapChunkCache {
    private final DynmapPlugin plugin;
    private BTAWorld btaWorld;
    private World world;
    private List<DynmapChunk> chunks;

    private int chunksLoaded = 0;
    private boolean isLoaded = false;

    // Chunk snapshots stored as chunk coordinates
    private final Map<Long, ChunkSnapshot> chunkSnapshots = new ConcurrentHashMap<>();

    public BTAMapChunkCache(DynmapPlugin plugin) {
        this.plugin = plugin;
    }

    public void setChunks(BTAWorld btaWorld, List<DynmapChunk> chunks) {
        this.btaWorld = btaWorld;
        this.world = btaWorld.getWorld();
        this.chunks = chunks;
    }

    private static long chunkKey(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    @Override
    public boolean setChunkDataTypes(boolean blockdata, boolean biome, boolean highestblocky, boolean rawbiome) {
        // Live world data is always used
        return true;
    }

    @Override
    public int loadChunks(int max_to_load) {
        if (world == null || chunks == null) {
            return 0;
        }

        // Load chunks incrementally
        int toLoad = Math.min(max_to_load, chunks.size() - chunksLoaded);
        if (toLoad <= 0) {
            this.isLoaded = true;
            return 0;
        }

        int startIdx = chunksLoaded;
        int endIdx = startIdx + toLoad;

        for (int i = startIdx; i < endIdx && i < chunks.size(); i++) {
            DynmapChunk dc = chunks.get(i);
            chunkSnapshots.put(chunkKey(dc.x, dc.z), new ChunkSnapshot(dc.x, dc.z));
            chunksLoaded++;
        }

        this.isLoaded = (chunksLoaded >= chunks.size());
        return toLoad;
    }

    @Override
    public boolean isDoneLoading() {
        return isLoaded;
    }

    @Override
    public boolean isEmpty() {
        return chunks == null || chunks.isEmpty();
    }

    @Override
    public void unloadChunks() {
        chunks = null;
        this.isLoaded = false;
    }

    @Override
    public boolean isEmptySection(int sx, int sy, int sz) {
        return false; // BTA doesn't have sections
    }

    @Override
    public MapIterator getIterator(int x, int y, int z) {
        return new BTAMapIterator(x, y, z);
    }

    @Override
    public void setHiddenFillStyle(HiddenChunkStyle style) {
        // Not applicable for BTA
    }

    @Override
    public void setVisibleRange(VisibilityLimit limit) {
        // Not currently supported for BTA
    }

    @Override
    public void setHiddenRange(VisibilityLimit limit) {
        // Not currently supported for BTA
    }

    @Override
    public DynmapWorld getWorld() {
        return btaWorld;
    }

    /**
     * Stores chunk coordinates for a loaded chunk
     */
    private static class ChunkSnapshot {
        final int chunkX, chunkZ;

        ChunkSnapshot(int chunkX, int chunkZ) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }
    }

    /**
     * BTA MapIterator implementation
     */
    private class BTAMapIterator implements MapIterator {
        private int x, y, z;
        private int chunkX, chunkZ;
        private BlockStep lastStep = BlockStep.Y_MINUS;

        public BTAMapIterator(int x, int y, int z) {
            initialize(x, y, z);
        }

        @Override
        public void initialize(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.chunkX = x >> 4;
            this.chunkZ = z >> 4;
        }

        private int getBlockIdSafe() {
            // Minecraft uses 0-255 for Y coordinates (256 blocks tall)
            if (world == null || y < 0 || y >= 256) {
                return 0;  // Air for invalid Y
            }
            try {
                int id = world.getBlockId(x, y, z);
                // Only count when actual block found
                if (world.dimension.id == 1 && netherDebugCount < NETHER_DEBUG_LIMIT && id != 0) {
                    Log.info("[NETHER] Block at " + x + "," + y + "," + z + " = " + id);
                    netherDebugCount++;
                }
                return id;
            } catch (Exception e) {
                return 0;
            }
        }

        private int getBlockDataSafe() {
            if (world == null || y < 0 || y >= 256) {
                return 0;
            }
            try {
                return world.getBlockMetadata(x, y, z);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public DynmapBlockState getBlockType() {
            int id = getBlockIdSafe();
            int data = getBlockDataSafe();
            // Packing: (id << 8) | (data & 0xFF)
            int stateIdx = (id << 8) | (data & 0xFF);

            if (DynmapPlugin.stateByID != null && stateIdx >= 0 && stateIdx < DynmapPlugin.stateByID.length) {
                DynmapBlockState state = DynmapPlugin.stateByID[stateIdx];

                if (state != null) {
                    return state;
                }
            }
            return DynmapBlockState.AIR;
        }

        @Override
        public int getBlockSkyLight() {
            if (world == null || y < 0 || y >= 256) {
                return 15;  // Assume full sky light for invalid Y
            }
            // Return full sky light - we'll calculate actual light in shaders
            return 15;
        }

        @Override
        public int getBlockEmittedLight() {
            if (world == null || y < 0 || y >= 256) {
                return 0;
            }
            try {
                return world.getBlockLightValue(x, y, z);
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public BiomeMap getBiome() {
            if (world == null) {
                return BiomeMap.NULL;
            }
            try {
                Biome biome = world.getBlockBiome(x, y, z);
                if (biome == null) {
                    return BiomeMap.NULL;
                }
                return mapBTABiomeToDynmap(biome);
            } catch (Exception e) {
                return BiomeMap.NULL;
            }
        }

        /**
         * Map BTA biome to Dynmap BiomeMap enum
         *
         */

        private BiomeMap mapBTABiomeToDynmap(Biome biome) {
            // Biomes are matched by identity against BTA's biome instances.

            if (biome == Biomes.OVERWORLD_RAINFOREST) return BiomeMap.JUNGLE;
            if (biome == Biomes.OVERWORLD_SWAMPLAND || biome == Biomes.OVERWORLD_SWAMPLAND_MUDDY) return BiomeMap.SWAMPLAND;

            if (biome == Biomes.OVERWORLD_SEASONAL_FOREST) return BiomeMap.FOREST;
            if (biome == Biomes.OVERWORLD_FOREST) return BiomeMap.FOREST;
            if (biome == Biomes.OVERWORLD_BIRCH_FOREST) return BiomeMap.FOREST;

            if (biome == Biomes.OVERWORLD_GRASSLANDS) return BiomeMap.PLAINS;
            if (biome == Biomes.OVERWORLD_PLAINS) return BiomeMap.PLAINS;
            if (biome == Biomes.OVERWORLD_MEADOW) return BiomeMap.PLAINS;

            if (biome == Biomes.OVERWORLD_OUTBACK || biome == Biomes.OVERWORLD_OUTBACK_GRASSY) return BiomeMap.DESERT;
            if (biome == Biomes.OVERWORLD_SHRUBLAND) return BiomeMap.PLAINS;

            if (biome == Biomes.OVERWORLD_TAIGA) return BiomeMap.TAIGA;
            if (biome == Biomes.OVERWORLD_BOREAL_FOREST) return BiomeMap.TAIGA;

            if (biome == Biomes.OVERWORLD_DESERT) return BiomeMap.DESERT;

            if (biome == Biomes.OVERWORLD_GLACIER) return BiomeMap.ICE_PLAINS;
            if (biome == Biomes.OVERWORLD_TUNDRA) return BiomeMap.ICE_PLAINS;

            if (biome == Biomes.OVERWORLD_CAATINGA || biome == Biomes.OVERWORLD_CAATINGA_PLAINS) return BiomeMap.DESERT;

            if (biome == Biomes.NETHER_NETHER) return BiomeMap.HELL;
            if (biome == Biomes.OVERWORLD_HELL) return BiomeMap.HELL;

            if (biome == Biomes.OVERWORLD_RETRO) return BiomeMap.PLAINS;

            // Other dimensions: default to PLAINS so tinting still applies.
            if (biome == Biomes.PARADISE_PARADISE) return BiomeMap.PLAINS;

            // Fallback: PLAINS
            return BiomeMap.PLAINS;
        }

        /**
         * Sample colormap at specific X,Z position using temperature and humidity
         * Backward compatible method
         */
        private int getColorFromMap(int[] colormap) {
            return getColorFromMap(colormap, false);
        }

        /**
         * Sample colormap at specific X,Z position using temperature and humidity.
         * Optionally applies dynamic Perlin noise (for grass).
         *
         * @param colormap The colormap to sample from
         * @param applyGrassNoise If true, applies grass noise offset
         * @return Color value
         */
        private int getColorFromMap(int[] colormap, boolean applyGrassNoise) {
            // DEFENSIVE: Check for null/empty colormap
            if (colormap == null || colormap.length < 65536) {
                return 0x7CBD6B; // Safe fallback (grass green)
            }
            
            if (world == null) {
                return colormap[0];
            }
            
            try {
                // Get temperature and downfall at this position
                double temp = world.getBlockTemperature(x, z);
                double rain = world.getBlockHumidity(x, z);
                
                // Clamp to valid range
                temp = Math.max(0.0, Math.min(1.0, temp));
                rain = Math.max(0.0, Math.min(1.0, rain));
                
                // Apply noise if requested (Grass only)
                if (applyGrassNoise) {
                    double[] noise = BTAGrassColorNoise.getNoiseOffsets(x, y, z);
                    temp += noise[0];
                    rain += noise[1];
                    // Re-clamp
                    temp = Math.max(0.0, Math.min(1.0, temp));
                    rain = Math.max(0.0, Math.min(1.0, rain));
                }
                
                // BTA: Multiply downfall by temperature for colormap sampling
                rain = rain * temp;
                
                // Convert to colormap indices
                // X axis: inverted temperature (hot=0, cold=255)
                // Y axis: inverted downfall (wet=0, dry=255)
                int xIdx = (int) ((1.0 - temp) * 255.0);
                int yIdx = (int) ((1.0 - rain) * 255.0);
                
                // BTA uses: index = yIdx << 8 | xIdx
                int index = (yIdx << 8) | xIdx;
                
                // Clamp to valid range
                if (index >= 0 && index < colormap.length) {
                    return colormap[index];
                }
            } catch (Exception e) {
                // Fall through to default
            }
            
            return colormap[0];
        }


        @Override
        public int getSmoothWaterColorMultiplier() {
            return getSmoothWaterColorMultiplier(null);
        }

        @Override
        public int getSmoothWaterColorMultiplier(int[] colormapToIgnore) {
            try {
                // CRITICAL: Don't access world if null (happens during init)
                if (world == null) {
                    return 0x3F76E4;
                }
                
                // Get season-aware water colormap
                String colormapName = getWaterColormapName();
                int[] waterColormap = BTAColorMaps.getInstance().getColormap("water", colormapName);
                
                if (waterColormap == null) {
                    return 0x3F76E4; // Fallback blue
                }
                
                // DIRECT BIOME LOOKUP: Sample the colormap at this X,Z position
                int color = getColorFromMap(waterColormap);
                
                if (waterDebugCount < WATER_DEBUG_LIMIT) {
                    Log.info("[WATER] BTA color at " + x + "," + z + " map=" + colormapName + " -> 0x" + Integer.toHexString(color));
                    waterDebugCount++;
                }
                return color;
            } catch (Exception e) {
                if (waterDebugCount < WATER_DEBUG_LIMIT) {
                    Log.warning("[WATER] Exception: " + e.getMessage());
                    waterDebugCount++;
                }
                return 0x3F76E4;
            }
        }

        /**
         * Get water colormap name based on world and season.
         * 
         * Logic:
         * - Hell/nether world type: "hell"
         * - Winter world type: "winter"
         * - Nether (dimension -1): "nether"
         * - Otherwise: the current season, or "default"
         * 
         * @return Colormap name for water
         */
        private String getWaterColormapName() {
            // CRITICAL: Don't access world if null (happens during init)
            if (world == null) {
                return "default";
            }
            
            try {
                // Check world type by its language key
                if (world.worldType != null) {
                    String worldTypeName = world.worldType.getLanguageKey();
                    if (worldTypeName != null) {
                        worldTypeName = worldTypeName.toLowerCase();
                        
                        // Nether world type
                        if (worldTypeName.contains("hell") || worldTypeName.contains("nether")) {
                            return "hell";
                        }
                        
                        // Winter world type
                        if (worldTypeName.contains("winter")) {
                            return "winter";
                        }
                    }
                }
                
                // Check dimension - nether
                if (world.dimension != null && world.dimension.id == -1) {
                    return "nether";
                }
                
                // For paradise/overworld, check season/temperature
                String season = BTASeasonDetector.getCurrentSeason(world);
                
                // CRITICAL: Never return null or empty string
                if (season == null || season.isEmpty()) {
                    return "default";
                }
                
                return season;
                
            } catch (Exception e) {
                // Any exception -> just return default (vanilla behavior)
                return "default";
            }
        }

        @Override
        public int getSmoothFoliageColorMultiplier(int[] colormap) {
            // Try to get tree-specific colormap based on block type
            try {
                DynmapBlockState blockState = getBlockType();
                if (blockState != null && blockState != DynmapBlockState.AIR) {
                    String blockName = blockState.blockName;

                    // Try to extract tree type from block name
                    String treeType = BTAColorMaps.extractTreeType(blockName);

                    if (treeType != null) {
                        // Aether trees always use the default colormap
                        String season = "default";
                        boolean isAetherTree = treeType.equals("skyroot") ||
                                               treeType.equals("oakGolden") ||
                                               treeType.equals("grassAether");

                        if (!isAetherTree) {
                            // Other trees - use season-aware colormaps
                            season = BTASeasonDetector.getCurrentSeason(world);
                        }

                        // Try to get tree-specific colormap for current season
                        int[] treeColormap = BTAColorMaps.getInstance().getColormap(treeType, season);
                        if (treeColormap != null) {
                            if (debugCount < DEBUG_LIMIT) {
                                Log.info("COLORMAP: block=" + blockName + " tree=" + treeType + " season=" + season);
                                debugCount++;
                            }
                            return getColorFromMap(treeColormap);
                        }
                    }
                }
            } catch (Exception e) {
                if (debugCount < DEBUG_LIMIT) {
                    Log.warning("Failed to get tree-specific colormap: " + e.getMessage());
                    debugCount++;
                }
            }

            return getColorFromMap(colormap);
        }
        
        @Override
        public int getSmoothGrassColorMultiplier(int[] colormap) {
            // Use colormap system sampled directly by x,y,z
            String season;
            try {
                season = BTASeasonDetector.getCurrentSeason(world);
                
                // Determine grass type based on block
                String grassType = "grass"; // default
                DynmapBlockState blockState = getBlockType();
                
                boolean isAether = false;
                if (blockState != null && blockState != DynmapBlockState.AIR) {
                    String blockName = blockState.blockName;
                    if (blockName != null && blockName.contains("aether")) {
                        isAether = true;
                    }
                }
                
                // Override based on dimension ID
                if (world != null) {
                    int dimId = world.dimension.id;
                    if (dimId == 9) {
                       isAether = true;
                    } else if (dimId == 1) {
                        // Dimension 1 uses the default season
                        season = "default";
                    } else if (dimId == 2) {
                        // Paradise - use paradise-specific season
                        String baseSeason = BTASeasonDetector.getCurrentSeason(world);
                        // Only a season with the "paradise_" prefix replaces the current one
                        if (baseSeason.startsWith("paradise_")) {
                            season = baseSeason;
                        }
                    }
                }
                
                if (isAether) {
                    grassType = "grassAether";
                    // Aether always uses the "default" season
                    season = "default";
                }

                // Look up color
                int[] grassColormap = BTAColorMaps.getInstance().getColormap(grassType, season);
                if (grassColormap != null) {
                     int color = getColorFromMap(grassColormap, true);
                     if (grassDebugCount < GRASS_DEBUG_LIMIT) {
                         Log.info("[GRASS] type=" + grassType + " season=" + season + " color=0x" + Integer.toHexString(color) + " at " + x + "," + z);
                         grassDebugCount++;
                     }
                     return color;
                } else if (grassDebugCount < GRASS_DEBUG_LIMIT) {
                     Log.warning("[GRASS] No colormap for type=" + grassType + " season: " + season);
                     grassDebugCount++;
                }
                     
            } catch (Exception e) {
                if (grassDebugCount < GRASS_DEBUG_LIMIT) {
                    Log.warning("[GRASS] Exception: " + e.getMessage());
                    grassDebugCount++;
                }
            }
            
            // Fallback to default smooth grass (with noise)
            return getColorFromMap(colormap, true);
        }
        
        @Override
        public int getSmoothColorMultiplier(int[] colormap, int[] swampmap) {
            // Check if swamp biome
            if (swampmap != null && swampmap.length > 0) {
                try {
                    Biome biome = world.getBlockBiome(x, y, z);
                    if (biome == Biomes.OVERWORLD_SWAMPLAND ||
                        biome == Biomes.OVERWORLD_SWAMPLAND_MUDDY) {
                        return getColorFromMap(swampmap, true); // Swamp uses dynamic Perlin noise
                    }
                } catch (Exception e) {
                    // Fall through to grass color
                }
            }
            
            // Otherwise use the grass color lookup
            return getSmoothGrassColorMultiplier(colormap);
        }


        @Override
        public void stepPosition(BlockStep step) {
            lastStep = step;
            switch (step) {
                case X_PLUS: x++; break;
                case X_MINUS: x--; break;
                case Y_PLUS: y++; break;
                case Y_MINUS: y--; break;
                case Z_PLUS: z++; break;
                case Z_MINUS: z--; break;
                default: break;
            }
            chunkX = x >> 4;
            chunkZ = z >> 4;
        }

        @Override
        public void unstepPosition(BlockStep step) {
            switch (step) {
                case X_PLUS: x--; break;
                case X_MINUS: x++; break;
                case Y_PLUS: y--; break;
                case Y_MINUS: y++; break;
                case Z_PLUS: z--; break;
                case Z_MINUS: z++; break;
                default: break;
            }
            chunkX = x >> 4;
            chunkZ = z >> 4;
        }

        @Override
        public BlockStep unstepPosition() {
            unstepPosition(lastStep);
            return lastStep;
        }

        @Override
        public void setY(int y) {
            this.y = y;
        }

        @Override
        public int getX() { return x; }

        @Override
        public int getY() { return y; }

        @Override
        public int getZ() { return z; }

        @Override
        public DynmapBlockState getBlockTypeAt(BlockStep step) {
            // Get block type at current position offset by step, keeping the last step
            BlockStep last = lastStep;
            stepPosition(step);
            DynmapBlockState result = getBlockType();
            unstepPosition(step);
            lastStep = last;
            return result;
        }

        @Override
        public BlockStep getLastStep() {
            return lastStep;
        }

        @Override
        public int getWorldHeight() {
            return 256;  // Default BTA world height
        }

        @Override
        public long getBlockKey() {
            return ((long)(x & 0x3ffffff) << 38) | ((long)(z & 0x3ffffff) << 12) | (y & 0xfff);
        }

        @Override
        public boolean isEmptySection() {
            return false;  // BTA doesn't have sections
        }

        @Override
        public long getInhabitedTicks() {
            return 0;
        }

        @Override
        public RenderPatchFactory getPatchFactory() {
            return null;  // Not implemented for BTA
        }

        @Override
        public Object getBlockTileEntityField(String fieldId) {
            // Tile entities not currently supported for BTA
            return null;
        }

        @Override
        public DynmapBlockState getBlockTypeAt(int xoff, int yoff, int zoff) {
            // Save current position
            int oldX = x;
            int oldY = y;
            int oldZ = z;

            // Move to offset position
            x += xoff;
            y += yoff;
            z += zoff;

            // Get block type
            DynmapBlockState result = getBlockType();

            // Restore position
            x = oldX;
            y = oldY;
            z = oldZ;

            return result;
        }

        @Override
        public Object getBlockTileEntityFieldAt(String fieldId, int xoff, int yoff, int zoff) {
            // Tile entities not currently supported for BTA
            return null;
        }
    }
    // Debug counters for one-time color lookup warnings
    private static int debugCount = 0;
    private static final int DEBUG_LIMIT = 50;
    private static int netherDebugCount = 0;
    private static final int NETHER_DEBUG_LIMIT = 100;
    private static int grassDebugCount = 0;
    private static final int GRASS_DEBUG_LIMIT = 20;
    private static int waterDebugCount = 0;
    private static final int WATER_DEBUG_LIMIT = 20;
}
