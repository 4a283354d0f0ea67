/*
 * Builds dynmap render data for BTA blocks and for blocks of two mods whose JARs sit in the mods
 * folder, all in one run of initialize whose phases must go in a fixed order. Block PNGs and
 * colormaps are first copied out of the cached or downloaded BTA client JAR and out of matching
 * mod JARs into a texture pack folder. That folder is then walked to fill texturesByNamespace, the
 * set of texture names every lookup checks against. Each registered block is turned, by name
 * patterns with generic texture-name guesses as fallback, into a block definition line and
 * sometimes model lines, collected in blockFileLines and modelFileLines. The last phase writes
 * those lines, the texture ids and fixed patch definitions to disk, and the run ends by logging
 * which blocks were registered and which were skipped.
 */
package com.bellevio.betterwithdynmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.Blocks;

import org.dynmap.Log;

public class BTADynmapAPI {
    /**
     * Root of the dynmap data folder; the texture pack, renderdata and download cache folders are
     * all placed under it.
     */
    private final File dynmapFolder;
    /**
     * Folder searched for mod JARs by file name prefix; it may be null, in which case the mod and
     * colormap extraction steps return at once.
     */
    private final File modsDir;
    /**
     * Root of the generated texture pack: extracted PNGs go under its assets subfolders and the
     * texture.txt written last goes directly into it.
     */
    private final File texturePackDir;
    /**
     * Receives the two generated definition files.
     */
    private final File renderdataDir;
    
    /**
     * Maps a namespace to texture names relative to that namespace's block folder, without the
     * .png ending and with '/' between folders, for example grass/top. Filled by scanDir and read
     * by findTex, so no lookup can find anything before the scan phase has run.
     */
    private final Map<String, Set<String>> texturesByNamespace = new HashMap<>();
    /**
     * Block definition lines in registration order, written under the block section of the texture
     * file; one painted block can add up to 256 of them, one per data value.
     */
    private final List<String> blockFileLines = new ArrayList<>();
    /**
     * Geometry lines (boxblock, patchblock, customblock) added as a side effect of the generators
     * and written to both renderdata files.
     */
    private final List<String> modelFileLines = new ArrayList<>();
    
    // Tracking registered and skipped blocks for diagnostics
    private final List<String> registeredBlocks = new ArrayList<>();
    /**
     * Keyed by dynmap id, so a second block with the same id replaces the reason but keeps the
     * first position; insertion order keeps the summary log in registry order.
     */
    private final Map<String, String> skippedBlocks = new LinkedHashMap<>();

    /**
     * Used both to build the download address and to name the cache file, so the two always refer
     * to the same release.
     */
    private static final String BTA_VERSION = "7.3";
    private static final String BTA_DOWNLOAD_URL = "https://github.com/Better-than-Adventure/bta-download-repo/releases/download/v" + BTA_VERSION + "/bta.v" + BTA_VERSION + ".client.jar";

    /**
     * Only derives the folder paths; nothing is read or created until initialize runs.
     */
    public BTADynmapAPI(File dynmapFolder, File modsDir) {
        this.dynmapFolder = dynmapFolder;
        this.modsDir = modsDir;
        this.texturePackDir = new File(dynmapFolder, "texturepacks/bta");
        this.renderdataDir = new File(dynmapFolder, "renderdata");
    }

    /**
     * Runs the phases strictly in order: scanning needs the extracted files, registration needs
     * the scanned names through findTex, and writing needs the collected lines. None of the
     * collections is cleared here, so calling this twice on one instance appends every line and
     * diagnostic a second time.
     */
    public void initialize() {
        Log.info("[BTADynmapAPI] ========================================");
        Log.info("[BTADynmapAPI] INITIALIZATION START");
        Log.info("[BTADynmapAPI] ========================================");
        
        // Creates the output folders up front, so the writers in the last phase have their parent
        // folders even when extraction found nothing.
        createDirectories();
        
        Log.info("[BTADynmapAPI] --- PHASE 1: EXTRACT TEXTURES ---");
        extractAllTextures();
        
        Log.info("[BTADynmapAPI] --- PHASE 2: SCAN TEXTURES ---");
        scanAllTextures();
        
        Log.info("[BTADynmapAPI] --- PHASE 3: REGISTER ALL BLOCKS ---");
        registerAllBlocks();
        
        Log.info("[BTADynmapAPI] --- PHASE 4: WRITE FILES ---");
        writeAllFiles();
        
        Log.info("[BTADynmapAPI] ========================================");
        Log.info("[BTADynmapAPI] SUMMARY");
        Log.info("[BTADynmapAPI] ========================================");
        // A painted block is counted once per color here, since only its variants with state 0 are
        // recorded, while air is counted in neither total.
        Log.info("[BTADynmapAPI] Registered: " + registeredBlocks.size() + " blocks");
        Log.info("[BTADynmapAPI] Skipped: " + skippedBlocks.size() + " blocks");
        
        Log.info("[BTADynmapAPI] --- REGISTERED BLOCKS ---");
        for (String block : registeredBlocks) {
            Log.info("[BTADynmapAPI] REG: " + block);
        }
        
        Log.info("[BTADynmapAPI] --- SKIPPED BLOCKS ---");
        for (Map.Entry<String, String> entry : skippedBlocks.entrySet()) {
            Log.info("[BTADynmapAPI] SKIP: " + entry.getKey() + " -> " + entry.getValue());
        }
    }

    private void createDirectories() {
        // Return values of mkdirs are ignored; a folder that cannot be created shows up later only
        // as a logged extraction or write failure.
        texturePackDir.mkdirs();
        renderdataDir.mkdirs();
        // These three namespace block folders are the same paths scanAllTextures reads and
        // writeTextureFile names in its texturepath lines.
        new File(texturePackDir, "assets/minecraft/textures/block").mkdirs();
        new File(texturePackDir, "assets/aether/textures/block").mkdirs();
        new File(texturePackDir, "assets/stardew/textures/block").mkdirs();
    }

    /**
     * The cache file name carries the version constant, so changing the version downloads a new
     * JAR and leaves the old one in place. Any existing file with the current name, always a whole
     * download, is reused as it is. Returns null on any download failure.
     */
    private File downloadOrGetBtaJar() {
        // The cache sits under the dynmap folder, so a downloaded JAR is kept across runs.
        File cacheDir = new File(dynmapFolder, "cache");
        cacheDir.mkdirs();
        File btaJar = new File(cacheDir, "bta-client-" + BTA_VERSION + ".jar");
        if (btaJar.exists()) {
            Log.info("[BTADynmapAPI] Using cached BTA client JAR: " + btaJar.getName());
            return btaJar;
        }
        Log.info("[BTADynmapAPI] Downloading BTA client JAR from GitHub...");
        // The download goes to a part file that takes the cache name only once it is complete.
        File partJar = new File(cacheDir, btaJar.getName() + ".part");
        try (InputStream in = new URL(BTA_DOWNLOAD_URL).openStream()) {
            // REPLACE_EXISTING lets a part file left behind by an earlier interrupted run be
            // overwritten instead of making the copy fail.
            Files.copy(in, partJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(partJar.toPath(), btaJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.info("[BTADynmapAPI] Downloaded BTA client JAR: " + btaJar.getName());
            return btaJar;
        } catch (Exception e) {
            // Any failure, from opening the stream through the move, removes the part file so the
            // next run starts the download from scratch, and null is returned.
            partJar.delete();
            Log.severe("[BTADynmapAPI] Failed to download BTA JAR: " + e.getMessage());
            return null;
        }
    }

    private void extractAllTextures() {
        File btaJar = downloadOrGetBtaJar();
        // The exists check also covers a cached path that vanished; when it fails only the BTA
        // textures are missing, and the mod extraction below still runs.
        if (btaJar != null && btaJar.exists()) {
            // The colormap copy's count is discarded; colormaps land outside the block folders and
            // are never scanned into texturesByNamespace.
            int count = extractFromJar(btaJar, "assets/minecraft/textures/block/", 
                    new File(texturePackDir, "assets/minecraft/textures/block"));
            extractFromJar(btaJar, "assets/minecraft/textures/colormap/", 
                    new File(texturePackDir, "assets/minecraft/textures/colormap"));
            Log.info("[BTADynmapAPI] BTA: " + count + " textures");
        } else {
            Log.warning("[BTADynmapAPI] BTA JAR not found and download failed");
        }

        // Extract Aether mod textures
        extractModJar("better-with-aether", "aether");
        
        // Extract Aether colormaps over the vanilla colormaps
        extractAetherColormaps();

        // Extract Stardew mod textures
        extractModJar("stardew", "stardew");
    }

    /**
     * Copies the colormap PNGs from the better-with-aether JAR into the same colormap folder the
     * BTA JAR filled. Since extractFromJar overwrites existing files, this has to run after the
     * BTA extraction for these images to win on a name clash.
     */
    private void extractAetherColormaps() {
        if (modsDir == null || !modsDir.exists()) return;

        // The prefix match ignores case, but the .jar ending is case-sensitive, so a file ending
        // in .JAR is not picked up.
        File[] aetherFiles = modsDir.listFiles((dir, name) -> 
            name.toLowerCase().startsWith("better-with-aether") && name.endsWith(".jar"));
        
        if (aetherFiles == null || aetherFiles.length == 0) {
            Log.info("[BTADynmapAPI] Aether: No JAR found, skipping colormap extraction");
            return;
        }

        // When several JARs match, the first entry listFiles returns is used, and File.listFiles
        // defines no order.
        File aetherJar = aetherFiles[0];
        Log.info("[BTADynmapAPI] Found Aether mod, extracting colormaps from " + aetherJar.getName());

        // Extract Aether's colormaps (overwrites BTA's colormaps)
        File colormapDestDir = new File(texturePackDir, "assets/minecraft/textures/colormap");
        // The JAR is searched under the minecraft colormap path, not under its own namespace; a
        // JAR without such entries copies nothing and the count stays 0.
        int count = extractFromJar(aetherJar, "assets/minecraft/textures/colormap/", colormapDestDir);
        if (count > 0) {
            Log.info("[BTADynmapAPI] Aether: Extracted " + count + " colormaps");
        } else {
            Log.info("[BTADynmapAPI] Aether: No colormaps found in JAR");
        }
    }

    /**
     * Copies one mod's block PNGs into the pack under its own namespace, using the same folder
     * path inside the JAR as on disk. Example: namespace stardew copies
     * assets/stardew/textures/block/crop/x.png to assets/stardew/textures/block/crop/x.png below
     * the pack root.
     */
    private void extractModJar(String jarPrefix, String namespace) {
        if (modsDir == null || !modsDir.exists()) return;

        File[] modFiles = modsDir.listFiles((dir, name) -> 
            name.toLowerCase().startsWith(jarPrefix.toLowerCase()) && name.endsWith(".jar"));
        
        if (modFiles == null || modFiles.length == 0) {
            Log.info("[BTADynmapAPI] " + namespace + ": No JAR found");
            return;
        }

        // As with the colormaps, which of several matching JARs is chosen is not defined.
        File modJar = modFiles[0];
        File destDir = new File(texturePackDir, "assets/" + namespace + "/textures/block");
        int count = extractFromJar(modJar, "assets/" + namespace + "/textures/block/", destDir);
        Log.info("[BTADynmapAPI] " + namespace + ": " + count + " textures from " + modJar.getName());
    }

    /**
     * Copies every non-directory .png entry whose name starts with prefix into destDir, keeping
     * the path below the prefix, and returns how many files were fully copied. Files that already
     * exist are overwritten.
     */
    private int extractFromJar(File jarFile, String prefix, File destDir) {
        destDir.mkdirs();
        int count = 0;
        try (JarFile jar = new JarFile(jarFile)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // The prefix must end in '/' for relativePath to start below that folder; every
                // caller here passes such a prefix.
                if (name.startsWith(prefix) && !entry.isDirectory() && name.endsWith(".png")) {
                    String relativePath = name.substring(prefix.length());
                    File destFile = new File(destDir, relativePath);
                    // Subfolders below the prefix, such as planks/, are recreated so that
                    // scanDirRecursive later turns them into parts of the texture name.
                    destFile.getParentFile().mkdirs();
                    
                    try (InputStream in = jar.getInputStream(entry);
                         FileOutputStream out = new FileOutputStream(destFile)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) {
                            out.write(buffer, 0, bytesRead);
                        }
                        // Counted only after the copy loop for this entry ends without an
                        // exception.
                        count++;
                    }
                }
            }
        } catch (IOException e) {
            // Because the catch sits outside the loop, an IOException on any entry stops the whole
            // extraction; the returned count then covers only the files copied before the failure.
            Log.warning("[BTADynmapAPI] Extract failed: " + e.getMessage());
        }
        return count;
    }

    /**
     * Must run after extraction. Every namespace gets a fresh set even when its folder is missing,
     * so afterwards findTex always finds a set for each of the three namespaces.
     */
    private void scanAllTextures() {
        scanDir("minecraft", new File(texturePackDir, "assets/minecraft/textures/block"));
        scanDir("aether", new File(texturePackDir, "assets/aether/textures/block"));
        scanDir("stardew", new File(texturePackDir, "assets/stardew/textures/block"));
        
        for (Map.Entry<String, Set<String>> entry : texturesByNamespace.entrySet()) {
            Log.info("[BTADynmapAPI] " + entry.getKey() + ": " + entry.getValue().size() + " textures scanned");
        }
    }

    /**
     * Replaces any earlier set for the namespace, so a rescan does not keep names of files that
     * are gone.
     */
    private void scanDir(String namespace, File dir) {
        Set<String> textures = new HashSet<>();
        texturesByNamespace.put(namespace, textures);
        scanDirRecursive(dir, "", textures);
    }

    private void scanDirRecursive(File dir, String prefix, Set<String> textures) {
        if (!dir.exists()) return;
        File[] files = dir.listFiles();
        if (files == null) return;
        
        for (File file : files) {
            if (file.isDirectory()) {
                // Folder names become '/'-joined parts of the texture name while the scanned root
                // adds nothing; a file block/grass/top.png is recorded as grass/top.
                String newPrefix = prefix.isEmpty() ? file.getName() : prefix + "/" + file.getName();
                scanDirRecursive(file, newPrefix, textures);
            } else {
                if (file.getName().endsWith(".png")) {
                    // replace removes every occurrence of .png, not only the ending; for ordinary
                    // file names this is the same as stripping the extension.
                    String texName = file.getName().replace(".png", "");
                    String fullName = prefix.isEmpty() ? texName : prefix + "/" + texName;
                    // Within one namespace a name is stored once; the same name may still exist in
                    // several namespaces.
                    textures.add(fullName);
                }
            }
        }
    }

    private void registerAllBlocks() {
        // Walks numeric ids up to the smaller of the array length and highestBlockId + 1, so
        // neither bound is exceeded. Empty slots and blocks without a key are skipped silently,
        // with no skip entry.
        Block<?>[] blocksList = Blocks.blocksList;
        int maxBlockId = Blocks.highestBlockId + 1;
        Log.info("[BTADynmapAPI] Processing " + maxBlockId + " block IDs...");
        
        for (int id = 0; id < blocksList.length && id < maxBlockId; id++) {
            Block<?> block = blocksList[id];
            if (block == null) continue;
            
            String blockKey = block.getKey();
            if (blockKey == null || blockKey.isEmpty()) continue;
            
            // Drops a leading tile. so names line up with the texture patterns. Example:
            // tile.aether.grass.aether becomes aether.grass.aether, which detectNamespace then
            // maps to aether.
            String blockName = blockKey.startsWith("tile.") ? blockKey.substring(5) : blockKey;
            // The simple class name feeds the class-based tests in tryAllPatterns and isFlora,
            // which catch fluids, leaves and flora whose names do not say so.
            String className = block.getClass().getSimpleName();
            
            registerBlock(id, blockName, className);
        }
    }
    
    /**
     * The position of a color is the number stored in the upper four bits of a painted block's
     * data value: white is 0, orange 1, up to black at 15. The painted loops assume exactly 16
     * entries.
     */
    private static final String[] DYE_COLORS = {
        "white", "orange", "magenta", "lightblue",
        "yellow", "lime", "pink", "gray",
        "silver", "cyan", "purple", "blue",
        "brown", "green", "red", "black"
    };

    private void registerBlock(int id, String blockName, String className) {
        String namespace = detectNamespace(blockName);
        String strippedName = stripNamespace(blockName);
        // Example: aether.holystone becomes aether:holystone, and a name with no known prefix,
        // such as stone, becomes minecraft:stone.
        String dynmapId = namespace + ":" + strippedName;
        String lower = blockName.toLowerCase();
        
        // Air gets no line and no skip entry, so it appears in neither summary list.
        if (lower.equals("air")) return;

        // Painted names are routed off before tryAllPatterns, so they never reach the generic
        // lookups and never get a skip entry, even when no color finds a texture.
        if (isPaintedBlock(lower)) {
            registerPaintedBlock(id, blockName, strippedName, namespace, className);
            return;
        }

        // Pick a generator by block name, with generic texture lookups as fallback
        String definition = tryAllPatterns(dynmapId, blockName, namespace, className);
        
        // Null comes either from the fallback lookups or from any generator, since tryAllPatterns
        // returns a generator's result directly; only a null from the grass generator lets the
        // later checks run.
        if (definition != null) {
            blockFileLines.add(definition);
            registeredBlocks.add(dynmapId + " -> " + definition);
        } else {
            skippedBlocks.put(dynmapId, "No texture pattern matched");
        }
    }
    
    private boolean isPaintedBlock(String lower) {
        return lower.endsWith(".painted");
    }
    
    /**
     * Emits one definition per color, and for blocks with orientation one per color and state, all
     * under the same dynmap id and told apart only by data value.
     */
    private void registerPaintedBlock(int id, String blockName, String strippedName, String ns, String className) {
        String dynmapId = ns + ":" + strippedName;
        String lower = blockName.toLowerCase();
        
        // The dot in each test ties the match to a name part, as in stairs.planks.oak.painted. Any
        // name containing trapdoor. also contains door., which is why registerPaintedVariant tests
        // trapdoors before doors.
        boolean isStairs = lower.contains("stairs.");
        boolean isSlab = lower.contains("slab.");
        boolean isTrapdoor = lower.contains("trapdoor.");
        // Facing blocks keep their state in the lower four data bits, so they get 16 x 16 = 256
        // data values; other painted blocks use only the color, 0 to 15.
        boolean hasFacing = isStairs || isSlab || isTrapdoor || lower.contains("door.") || lower.contains("chest.");
        
        if (isStairs) {
            // Added once for the whole block, outside the color loop, with data=* so the stair
            // renderer covers every data value.
            modelFileLines.add("customblock:id=" + dynmapId + ",data=*,class=org.dynmap.hdmap.renderer.StairBlockRenderer");
        }
        
        if (hasFacing) {
            for (int colorIdx = 0; colorIdx < 16; colorIdx++) {
                String color = DYE_COLORS[colorIdx];
                for (int stateBits = 0; stateBits < 16; stateBits++) {
                    // Color goes in the upper four bits and state in the lower four. Example:
                    // orange (1) with state 3 gives (1 << 4) | 3 = 19.
                    int meta = (colorIdx << 4) | stateBits;
                    registerPaintedVariant(dynmapId, lower, ns, color, colorIdx, stateBits, meta, isStairs, isSlab, isTrapdoor);
                }
            }
        } else {
            for (int colorIdx = 0; colorIdx < 16; colorIdx++) {
                String color = DYE_COLORS[colorIdx];
                // Non-facing variants use the color index itself as data, with state 0, so each
                // one is recorded in registeredBlocks.
                registerPaintedVariant(dynmapId, lower, ns, color, colorIdx, 0, colorIdx, false, false, false);
            }
        }
    }
    
    /**
     * Picks the texture for one color and data value by the first matching kind, in the order
     * chest, trapdoor, stairs, slab, planks, fence, door, button, pressure plate, sign, ladder,
     * bookshelf, and appends one block line. A name matching none of them, or a missing texture,
     * adds nothing.
     */
    private void registerPaintedVariant(String dynmapId, String lower, String ns, String color, int colorIdx, int stateBits, int meta, 
            boolean isStairs, boolean isSlab, boolean isTrapdoor) {
        String tex = null;
        String def = null;
        
        if (lower.contains("chest.")) {
            // Only the side texture of the colored chest is used, for every face, and no other
            // chest texture is tried.
            tex = findTex(ns, "chest/planks_" + color + "/side");
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        } else if (isTrapdoor) {
            // Falls back to the uncolored trapdoor top, so each color still gets a line when only
            // the plain texture exists.
            tex = findTex(ns, "trapdoor/planks_" + color + "/top", "trapdoor/planks/top");
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                // The model lines serve all 256 data values, so they are emitted only on the first
                // variant, white with state 0, and only if that variant found a texture.
                if (colorIdx == 0 && stateBits == 0) {
                    StringBuilder closedData = new StringBuilder();
                    StringBuilder closedTopData = new StringBuilder();
                    // Closed trapdoors use states 0 to 3 for every color, and 8 to 11 in the upper
                    // half. Example: color 2 with state 1 gives (2 << 4) | 1 = 33.
                    for (int c = 0; c < 16; c++) {
                        for (int s = 0; s < 4; s++) {
                            if (closedData.length() > 0) closedData.append(",");
                            closedData.append("data=").append((c << 4) | s);
                            // Each entry here carries its own leading comma, so the upper-half
                            // boxblock line below appends it straight after the id.
                            closedTopData.append(",data=").append((c << 4) | 8 | s);
                        }
                    }
                    // 0.1875 is 3/16 of a block; the upper closed box starts at 1 - 3/16 = 0.8125.
                    modelFileLines.add("boxblock:id=" + dynmapId + "," + closedData + ",ymax=0.1875");
                    modelFileLines.add("boxblock:id=" + dynmapId + closedTopData + ",ymin=0.8125");
                    // These lists hold (c << 4) | 4 and (c << 4) | 12 for every color c, and the
                    // next three lines do the same for states 5/13, 6/14 and 7/15. Example: color
                    // 3 with state 12 gives 48 + 12 = 60, found in this list.
                    modelFileLines.add("boxblock:id=" + dynmapId + ",data=4,data=12,data=20,data=28,data=36,data=44,data=52,data=60,data=68,data=76,data=84,data=92,data=100,data=108,data=116,data=124,data=132,data=140,data=148,data=156,data=164,data=172,data=180,data=188,data=196,data=204,data=212,data=220,data=228,data=236,data=244,data=252,zmin=0.8125");
                    modelFileLines.add("boxblock:id=" + dynmapId + ",data=5,data=13,data=21,data=29,data=37,data=45,data=53,data=61,data=69,data=77,data=85,data=93,data=101,data=109,data=117,data=125,data=133,data=141,data=149,data=157,data=165,data=173,data=181,data=189,data=197,data=205,data=213,data=221,data=229,data=237,data=245,data=253,zmax=0.1875");
                    modelFileLines.add("boxblock:id=" + dynmapId + ",data=6,data=14,data=22,data=30,data=38,data=46,data=54,data=62,data=70,data=78,data=86,data=94,data=102,data=110,data=118,data=126,data=134,data=142,data=150,data=158,data=166,data=174,data=182,data=190,data=198,data=206,data=214,data=222,data=230,data=238,data=246,data=254,xmin=0.8125");
                    modelFileLines.add("boxblock:id=" + dynmapId + ",data=7,data=15,data=23,data=31,data=39,data=47,data=55,data=63,data=71,data=79,data=87,data=95,data=103,data=111,data=119,data=127,data=135,data=143,data=151,data=159,data=167,data=175,data=183,data=191,data=199,data=207,data=215,data=223,data=231,data=239,data=247,data=255,xmax=0.1875");
                }
                // Every painted trapdoor variant still gets its own block line; the boxblock lines
                // above hold the geometry for each data value.
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
            }
        } else if (isStairs) {
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        } else if (isSlab) {
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                // Same rule as for trapdoors: the 256-value box lines come only from the white,
                // state 0 variant, and only when its texture was found.
                if (colorIdx == 0 && stateBits == 0) {
                    StringBuilder bottomData = new StringBuilder();
                    StringBuilder topData = new StringBuilder();
                    for (int c = 0; c < 16; c++) {
                        // States 0 to 7 of each color are bottom halves and 8 to 15 top halves.
                        // Example: lime (5) with state 9 gives 80 + 9 = 89, listed as a top slab.
                        for (int s = 0; s < 8; s++) {
                            int m = (c << 4) | s;
                            if (bottomData.length() > 0) bottomData.append(",");
                            bottomData.append("data=").append(m);
                        }
                        for (int s = 8; s < 16; s++) {
                            int m = (c << 4) | s;
                            if (topData.length() > 0) topData.append(",");
                            topData.append("data=").append(m);
                        }
                    }
                    modelFileLines.add("boxblock:id=" + dynmapId + "," + bottomData + ",ymax=0.5");
                    modelFileLines.add("boxblock:id=" + dynmapId + "," + topData + ",ymin=0.5");
                }
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        } else if (lower.contains("planks.")) {
            // Plank blocks are not facing types, so here meta equals the color index.
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        } else if (lower.contains("fence.") || lower.contains("fencegate.")) {
            // Fences and fence gates take the non-facing path, so they get 16 lines with data 0 to
            // 15.
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        } else if (lower.contains("door.")) {
            // Tries the colored door top, then its bottom, then the colored planks.
            tex = findTex(ns, "door/planks_" + color + "/top", "door/planks_" + color + "/bottom", "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
            }
        } else if (lower.contains("button.")) {
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        } else if (lower.contains("pressureplate.") || lower.contains("pressure.plate.")) {
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        } else if (lower.contains("sign.")) {
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                // Signs and ladders, like doors and trapdoors, are marked TRANSPARENT; the other
                // plank shapes get no transparency option.
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
            }
        } else if (lower.contains("ladder.")) {
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
            }
        } else if (lower.contains("bookshelf.")) {
            tex = findTex(ns, "planks/" + color);
            if (tex != null) {
                String texRef = getTextureRef(tex, ns);
                def = "block:id=" + dynmapId + ",data=" + meta + ",allfaces=0:" + texRef + ",stdrot=true";
            }
        }
        
        if (def != null) {
            blockFileLines.add(def);
            // Only state 0 variants are recorded, which limits the summary to 16 entries per
            // painted block while every data value still gets its block line.
            if (stateBits == 0) {
                registeredBlocks.add(dynmapId + "[color=" + color + "] -> " + def);
            }
        }
    }
    
    /**
     * Chooses which texture set findTex searches first; any name without the two prefixes falls
     * under minecraft.
     */
    private String detectNamespace(String blockName) {
        if (blockName.startsWith("aether.")) return "aether";
        if (blockName.startsWith("stardew.")) return "stardew";
        return "minecraft";
    }

    /**
     * Picks a generator by block name; blocks matching none fall back to generic texture lookups
     */
    private String tryAllPatterns(String id, String name, String ns, String className) {
        // Tests run in a fixed order and each specific match returns at once, so a name fitting
        // two patterns takes the earlier one; a name containing torch, for example, never reaches
        // the slab or fallback steps.
        String lower = name.toLowerCase();
        
        // Fluids
        if (lower.startsWith("fluid.") || className.contains("Fluid")) {
            // Fluids other than water or lava get null from genFluid and are skipped without any
            // fallback lookup.
            return genFluid(id, name);
        }
        
        // Try specific block types first
        if (lower.contains("torch") && !lower.contains("activator")) {
            // The activator exclusion sends names containing both words on to the later tests
            // instead of the torch generator.
            return genTorch(id, name, ns);
        }
        if (lower.equals("wire.redstone") || lower.contains("redstone.wire")) {
            return genRedstoneWire(id, name, ns);
        }
        if (lower.contains("repeater.")) {
            return genRepeater(id, name, ns);
        }
        // Stairs are tested before trapdoors, layers and slabs, so any name containing stairs.
        // uses the stair renderer.
        if (lower.contains("stairs.") || lower.startsWith("stairs.")) {
            return genStairs(id, name, ns);
        }
        if (lower.contains("trapdoor")) {
            return genTrapdoor(id, name, ns);
        }
        // Layer names are claimed before the slab and leaves tests, so layer.leaves names become
        // stacked layer boxes rather than a leaves cube.
        if (lower.startsWith("layer.")) {
            return genLayerBlock(id, name, ns);
        }
        // Check for slabs
        if (lower.contains("slab.") || lower.startsWith("slab.")) {
            return genSlab(id, name, ns);
        }
        if (lower.contains("sign.")) {
            return genSign(id, name, ns);
        }
        if (lower.startsWith("furnace.")) {
            return genFurnace(id, name, ns);
        }
        // Grass block must check BEFORE generic flora check
        // But exclude "tallgrass" which is a flower
        // Aether's grass.aether is also grass block
        if (lower.equals("grass") || lower.equals("aether.grass.aether") || 
            ((lower.startsWith("grass.") || lower.contains(".grass.")) && 
             !lower.contains("tallgrass") && !lower.contains("path") && !lower.contains("scorched") && !lower.contains("retro"))) {
            // genGrassBlock returns null when the needed grass textures are missing, and then the
            // block falls through to the tests below instead of being skipped.
            String grassDef = genGrassBlock(id, name, ns);
            if (grassDef != null) return grassDef;
        }
        // Algae/Algaegrass - thin tinted box
        if (lower.equals("algae") || lower.contains(".algae")) {
            return genAlgae(id, name, ns);
        }
        // Flora comes after grass and algae so those keep their own shapes; names with leaves are
        // excluded inside isFlora and reach the leaves test next.
        if (isFlora(lower, className)) {
            return genFlora(id, name, ns);
        }
        if ((lower.contains("leaves") || className.contains("Leaves"))
            && !lower.startsWith("layer.")) {
            return genLeaves(id, name, ns);
        }
        
        // FALLBACK CHAIN - Try universal patterns
        
        // 1. Try standard 6-face (matches texture name directly)
        String tex = findTextureForBlock(name, ns);
        // Fallback 1 uses one texture for all six faces. Example: wool.red with a scanned texture
        // wool/red misses wool_red, hits wool/red, and yields allfaces=0:wool/red,stdrot=true.
        if (tex != null) {
            String tint = getTint(name, ns);
            String transparency = getTransparency(name);
            String texRef = getTextureRef(tex, ns);
            return "block:id=" + id + ",allfaces=" + tint + texRef + ",stdrot=true" + transparency;
        }
        
        // 2. Try side/top/bottom (e.g., "log.oak" -> "log_oak_side", "log_oak/top")
        String[] sideTex = findSideTopBottom(name, ns);
        // Fallback 2 splits the faces, and a null bottom lets the top texture cover both top and
        // bottom. Example: log.oak with only log/oak_side and log/oak_top scanned is found through
        // the log/oak pattern and yields allsides=0:log/oak_side,topbottom=0:log/oak_top.
        if (sideTex != null) {
            String tint = getTint(name, ns);
            String transparency = getTransparency(name);
            String sideRef = getTextureRef(sideTex[0], ns);
            String topRef = getTextureRef(sideTex[1], ns);
            String bottomRef = sideTex[2] != null ? getTextureRef(sideTex[2], ns) : null;
            if (bottomRef != null) {
                return "block:id=" + id + ",allsides=" + tint + sideRef + ",top=" + tint + topRef + ",bottom=" + tint + bottomRef + ",stdrot=true" + transparency;
            } else {
                return "block:id=" + id + ",allsides=" + tint + sideRef + ",topbottom=" + tint + topRef + ",stdrot=true" + transparency;
            }
        }
        
        // Nothing found
        return null;
    }

    /**
     * Name or class keywords mark flora, and the exclusions then override any keyword. Example:
     * crops.cauliflower stays flora, while a plain cauliflower block, or any name containing
     * block, leaves or pumpkin, does not.
     */
    private boolean isFlora(String n, String c) {
        // Cauliflower blocks (as opposed to cauliflower crops) are not flora
        boolean isCauliflowerBlock = n.contains("cauliflower") && !n.contains("crops.");
        return (n.contains("flower") || n.contains("tallgrass") || n.contains("sapling") ||
                n.contains("mushroom") || n.contains("deadbush") || n.contains("fern") ||
                n.contains("clover") || n.contains("nettle") || n.contains("shrub.short") ||
                n.contains("crops.") || n.contains("crop.") || // Include all crops
                c.contains("Flower") || c.contains("TallGrass") || c.contains("Sapling") || c.contains("Mushroom") || c.contains("Crop"))
                && !n.contains("leaves") && !n.contains("block") && !n.contains("pumpkin") && !isCauliflowerBlock;
    }

    // === GENERATORS ===

    private String genFluid(String id, String name) {
        // Water gets a fixed texture id and tint prefix without checking the scanned set; names
        // with neither water nor lava return null.
        if (name.contains("water")) {
            return "block:id=" + id + ",allfaces=21000:water_still,stdrot=true,transparency=TRANSPARENT";
        }
        if (name.contains("lava")) {
            if (name.contains("flowing")) {
                return "block:id=" + id + ",patch0=0:lava_flowing,transparency=SEMITRANSPARENT";
            }
            return "block:id=" + id + ",patch0=0:lava_still,transparency=SEMITRANSPARENT";
        }
        return null;
    }

    private String genTorch(String id, String name, String ns) {
        // Example: torch.redstone.idle gives redstone_idle, torch.coal gives coal, torch.pine
        // gives pine, and a bare torch with no dot keeps oak.
        String stripped = stripNamespace(name);
        String torchType = "oak";
        if (stripped.contains("redstone")) {
            torchType = stripped.contains("idle") ? "redstone_idle" : "redstone_active";
        } else if (stripped.contains("coal")) {
            torchType = "coal";
        } else if (stripped.contains(".")) {
            torchType = stripped.replace("torch.", "").replace(".", "_");
        }

        // The plain torch texture is the last candidate for every type.
        String tex = findTex(ns, "torch_" + torchType, "torch/" + torchType, "torch");
        if (tex == null) return null;
        String texRef = getTextureRef(tex, ns);

        // Four vertical planes plus the torch top
        modelFileLines.add("patchblock:id=" + id + 
            ",patch0=VertX04375#0,patch1=VertX04375@90#0,patch2=VertX04375@180#0,patch3=VertX04375@270#0,patch4=TorchTop#0");

        // The model line is added only after a texture was found, so a torch with no texture
        // leaves no geometry behind. The patch ids it names are defined by the patch lines the
        // write phase puts at the top of both files.
        return "block:id=" + id + ",patch0=0:" + texRef + ",transparency=TRANSPARENT";
    }
    
    private String genRedstoneWire(String id, String name, String ns) {
        // Check for redstone dust cross texture
        String tex = findTex(ns, "wire_redstone_cross", "redstone_dust_cross");
        if (tex == null) return null;
        
        String texRef = getTextureRef(tex, ns);
        // Geometry comes from dynmap's redstone wire renderer
        modelFileLines.add("customblock:id=" + id + ",data=*,class=org.dynmap.hdmap.renderer.RedstoneWireRenderer");
        return "block:id=" + id + ",allfaces=0:" + texRef + ",transparency=TRANSPARENT";
    }
    
    private String genRepeater(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        // Any name containing active counts as active; when the state-specific textures are
        // missing, the idle ones serve both states.
        boolean isActive = stripped.contains("active");
        String tex = findTex(ns, "repeater/" + (isActive ? "active_top" : "idle_top"), 
            "repeater_" + (isActive ? "on" : "off"), "repeater/" + (isActive ? "active" : "idle"));
        if (tex == null) {
            tex = findTex(ns, "repeater/idle_top", "repeater/idle", "repeater_off");
        }
        if (tex == null) return null;
        
        String texRef = getTextureRef(tex, ns);
        // Repeater is a short box block
        modelFileLines.add("boxblock:id=" + id + ",data=*,ymax=0.125");
        return "block:id=" + id + ",allfaces=0:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
    }

    private String genTrapdoor(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        // Example: trapdoor.planks.oak becomes planks/oak, giving the candidates
        // trapdoor/planks/oak/top, trapdoor/planks/oak, trapdoor/planks_oak/top and
        // trapdoor_planks_oak.
        String base = stripped.replace("trapdoor.", "").replace(".trapdoor", "").replace(".", "/");

        // Try multiple texture patterns
        String tex = findTex(ns, "trapdoor/" + base + "/top", "trapdoor/" + base, 
            "trapdoor/" + base.replace("/", "_") + "/top",
            "trapdoor_" + base.replace("/", "_"));
        
        // Fallback for planks trapdoors
        if (tex == null && base.startsWith("planks/")) {
            String variant = base.replace("planks/", "");
            // Oak and painted oak use the plain planks trapdoor texture; other woods try their own
            // first. Example: planks/birch tries trapdoor/planks_birch/top before
            // trapdoor/planks/top.
            if (!variant.equals("oak") && !variant.equals("oak/painted")) {
                tex = findTex(ns, "trapdoor/planks_" + variant.replace("/", "_") + "/top", 
                    "trapdoor/planks/top");
            } else {
                tex = findTex(ns, "trapdoor/planks/top");
            }
        }
        
        // Fallback for glass/iron/steel
        if (tex == null && (base.equals("glass") || base.equals("iron") || base.equals("steel"))) {
            tex = findTex(ns, "trapdoor/" + base + "/top", "trapdoor/" + base);
        }
        
        if (tex == null) return null;
        String texRef = getTextureRef(tex, ns);

        // Register boxblock model definitions
        // Closed trapdoor at bottom
        modelFileLines.add("boxblock:id=" + id + ",data=0,data=1,data=2,data=3,ymax=0.1875");
        // Open trapdoor, one box per facing
        modelFileLines.add("boxblock:id=" + id + ",data=4,data=12,zmin=0.8125");
        modelFileLines.add("boxblock:id=" + id + ",data=5,data=13,zmax=0.1875");
        modelFileLines.add("boxblock:id=" + id + ",data=6,data=14,xmin=0.8125");
        modelFileLines.add("boxblock:id=" + id + ",data=7,data=15,xmax=0.1875");
        // Closed trapdoor at top
        modelFileLines.add("boxblock:id=" + id + ",data=8,data=9,data=10,data=11,ymin=0.8125");

        return "block:id=" + id + ",allfaces=0:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
    }

    private String genStairs(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        
        // Example: stairs.planks.oak passes planks.oak, which findTextureForMaterial resolves to
        // planks/oak; if the material has no texture, oak planks, cobbled stone and stone are
        // tried.
        String tex = findTextureForMaterial(stripped.replace("stairs.", ""), ns);
        if (tex == null) {
            tex = findTex(ns, "planks/oak", "cobbled_stone", "stone");
        }
        if (tex == null) return null;
        String texRef = getTextureRef(tex, ns);

        // Register stair model - each stair block needs custom geometry
        modelFileLines.add("customblock:id=" + id + ",data=*,class=org.dynmap.hdmap.renderer.StairBlockRenderer");
        
        return "block:id=" + id + ",allfaces=0:" + texRef + ",stdrot=true";
    }

    private String genSlab(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        
        String tex = findTextureForMaterial(stripped.replace("slab.", ""), ns);
        if (tex == null) {
            tex = findTex(ns, "planks/oak", "cobbled_stone", "stone");
        }
        if (tex == null) return null;
        String texRef = getTextureRef(tex, ns);

        // Register bottom slab (data 0-7) and top slab (data 8-15)
        modelFileLines.add("boxblock:id=" + id + ",data=0,data=1,data=2,data=3,data=4,data=5,data=6,data=7,ymax=0.5");
        modelFileLines.add("boxblock:id=" + id + ",data=8,data=9,data=10,data=11,data=12,data=13,data=14,data=15,ymin=0.5");

        return "block:id=" + id + ",allfaces=0:" + texRef + ",stdrot=true";
    }

    private String genLayerBlock(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        // Example: layer.leaves.birch becomes leaves_birch, so wood is birch; a bare layer.leaves
        // becomes leaves, which the second replace turns into oak.
        String layerType = stripped.replace("layer.", "").replace(".", "_");
        
        String tex = null;
        boolean useLeafTint = false;
        if (layerType.contains("snow")) {
            tex = findTex(ns, "block_snow", "snow");
        } else if (layerType.contains("leaves")) {
            String wood = layerType.replace("leaves_", "").replace("leaves", "oak");
            if (wood.isEmpty()) wood = "oak";
            tex = findTex(ns, "leaves/" + wood, "leaves/" + wood + "_fancy", "leaves/oak");
            // layer.leaves uses the foliage tint, except some variants
            useLeafTint = !wood.contains("cherry") && !wood.contains("cacao");
        } else if (layerType.contains("slate")) {
            tex = findTex(ns, "slate_side", "cobbled_slate", "slate");
        } else {
            tex = findTex(ns, layerType, "block_" + layerType);
        }
        
        if (tex == null) return null;
        String texRef = getTextureRef(tex, ns);
        String tint = useLeafTint ? "2000:" : "0:";

        // Register 8 layers (heights from 1/8 to full)
        for (int i = 0; i < 8; i++) {
            // Data i gets height (i + 1) / 8, so data 3 is half a block and data 7 a full block.
            double height = 0.125 * (i + 1);
            modelFileLines.add("boxblock:id=" + id + ",data=" + i + ",ymax=" + height);
        }

        // Leaves layers are semi-transparent like other leaves
        String transparency = layerType.contains("leaves") ? ",transparency=LEAVES" : ",transparency=TRANSPARENT";
        // The tint is 2000: for leaf layers other than cherry and cacao, and 0: for everything
        // else.
        return "block:id=" + id + ",allfaces=" + tint + texRef + ",stdrot=true" + transparency;
    }

    private String genSign(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        String wood = "oak";
        // Aether names do not use this choice, since their namespace selects the skyroot plank
        // textures below.
        if (stripped.contains("skyroot")) wood = "skyroot";
        else if (stripped.contains("birch")) wood = "birch";
        else if (stripped.contains("pine")) wood = "pine";
        
        String tex;
        if (ns.equals("aether")) {
            tex = findTex(ns, "planks_skyroot/skyroot", "planks_skyroot/white");
        } else {
            tex = findTex(ns, "planks/" + wood, "planks/oak");
        }
        if (tex == null) return null;
        String texRef = getTextureRef(tex, ns);

        // Sign is a thin panel - standing or wall mounted
        boolean isWall = stripped.contains("wall");
        // Wall signs get a panel against the low z side, standing signs a thin panel centered on z
        // 0.5; both span x 0.25 to 0.75.
        if (isWall) {
            modelFileLines.add("boxblock:id=" + id + ",xmin=0.25,xmax=0.75,ymin=0.25,ymax=0.75,zmin=0,zmax=0.125");
        } else {
            modelFileLines.add("boxblock:id=" + id + ",xmin=0.25,xmax=0.75,ymin=0,ymax=0.75,zmin=0.4375,zmax=0.5625");
        }
        
        return "block:id=" + id + ",allfaces=0:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
    }

    private String genFurnace(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        // Example: furnace.blast.active uses furnace_blast/active_front for its north face; any
        // name without blast uses the furnace_stone textures.
        String furnaceType = stripped.contains("blast") ? "furnace_blast" : "furnace_stone";
        boolean isActive = stripped.contains("active");
        
        // Furnace has different textures for each face
        String side = findTex(ns, furnaceType + "/side");
        String top = findTex(ns, furnaceType + "/top");
        String bottom = findTex(ns, furnaceType + "/bottom");
        // Front has active/idle variant
        String front = findTex(ns, furnaceType + (isActive ? "/active_front" : "/idle_front"));
        
        if (side == null || front == null) return null;
        
        String sideRef = getTextureRef(side, ns);
        // A missing top falls back to the side, and a missing bottom to the top and then the side,
        // so only side and front are required.
        String topRef = getTextureRef(top != null ? top : side, ns);
        String bottomRef = getTextureRef(bottom != null ? bottom : (top != null ? top : side), ns);
        String frontRef = getTextureRef(front, ns);
        
        // stdrot applies rotation so the front faces the right direction
        return "block:id=" + id + ",north=0:" + frontRef + 
               ",south=0:" + sideRef + ",east=0:" + sideRef + ",west=0:" + sideRef +
               ",top=0:" + topRef + ",bottom=0:" + bottomRef + ",stdrot=true";
    }

    private String genGrassBlock(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        // Example: aether.grass.aether strips to grass.aether, which contains aether, so the
        // grass_aether textures are used.
        boolean isAether = stripped.contains("aether");
        
        Log.info("[BTADynmapAPI] genGrassBlock: name=" + name + " stripped=" + stripped + " isAether=" + isAether);
        
        // Grass block uses separate side, side overlay and top textures
        String grassBase = isAether ? "grass_aether" : "grass";
        String sideOverlay = findTex(ns, grassBase + "/side_overlay");
        String side = findTex(ns, grassBase + "/side");
        String top = findTex(ns, grassBase + "/top");
        // For Aether, use dirt_aether for bottom if available
        String bottom = isAether ? findTex(ns, "dirt_aether", "dirt") : findTex(ns, "dirt");
        
        // Without a top texture the block goes on to the later tests in tryAllPatterns; without
        // dirt the bottom reuses the top texture.
        if (top == null) return null;
        String topRef = getTextureRef(top, ns);
        String bottomRef = bottom != null ? getTextureRef(bottom, ns) : topRef;
        
        if (isAether) {
            String sideRef = getTextureRef(side, ns);
            Log.info("[BTADynmapAPI] AETHER GRASS: id=" + id + " side=" + sideRef + " top=" + topRef + " bottom=" + bottomRef);
            // This branch tints only the top and puts the untinted side texture on the sides, with
            // no overlay layer.
            return "block:id=" + id + ",allsides=0:" + sideRef + ",top=1000:" + topRef + ",bottom=0:" + bottomRef + ",stdrot=true";
        }
        
        // With both side textures the tinted overlay covers the sides and the plain side is
        // layered in; with only the plain side, that one is tinted directly; with neither, null is
        // returned.
        if (sideOverlay != null && side != null) {
            // Tinted side overlay on all sides
            String overlayRef = getTextureRef(sideOverlay, ns);
            // The untinted side texture is added as patch6 and layered onto some faces
            String sideRef = getTextureRef(side, ns);
            return "block:id=" + id + ",allsides=1000:" + overlayRef + ",top=1000:" + topRef + ",bottom=0:" + bottomRef + 
                   ",patch6=0:" + sideRef + ",layer0=6,layer2-3=6,layer5=6,stdrot=true";
        } else if (side != null) {
            String sideRef = getTextureRef(side, ns);
            return "block:id=" + id + ",allsides=1000:" + sideRef + ",top=1000:" + topRef + ",bottom=0:" + bottomRef + ",stdrot=true";
        }
        return null;
    }

    private String genAlgae(String id, String name, String ns) {
        // Only a texture named algae, in this namespace or in minecraft, is accepted.
        String tex = findTex(ns, "algae");
        if (tex == null) return null;
        
        String texRef = getTextureRef(tex, ns);
        // Very thin box, 1/64 of a block high
        modelFileLines.add("boxblock:id=" + id + ",ymax=0.015625");
        // Grass-tinted, transparent
        return "block:id=" + id + ",allfaces=1000:" + texRef + ",stdrot=true,transparency=TRANSPARENT";
    }

    private String genFlora(String id, String name, String ns) {
        String tex = findFloraTexture(name, ns);
        if (tex == null) return null;

        // Only tallgrass and fern use the 1000: tint, the same code the grass block uses for its
        // tinted faces.
        String tint = (name.contains("tallgrass") || name.contains("fern")) ? "1000:" : "0:";
        String texRef = getTextureRef(tex, ns);

        // Two vertical diagonal planes, the second turned 90 degrees, form the crossed shape; the
        // patch id is defined in the written files.
        modelFileLines.add("patchblock:id=" + id + ",patch0=VertX1Z0ToX0Z1,patch1=VertX1Z0ToX0Z1@90");
        return "block:id=" + id + ",patch0-1=" + tint + texRef + ",transparency=TRANSPARENT";
    }

    /**
     * Returns the texture name as it is, so each generated reference is the plain name found in
     * the scanned set.
     */
    private String getTextureRef(String tex, String ns) {
        return tex;
    }

    /**
     * Tries the name-derived patterns first, then type rules for flowers, saplings, mushrooms,
     * tall grass, dead bushes and crops; the first texture found wins.
     */
    private String findFloraTexture(String name, String ns) {
        String stripped = stripNamespace(name);

        // Example: flower.rose yields flower_rose/0, flower/rose/0, flower_rose and flower/rose.
        String[] patterns = {
            stripped.replace(".", "_") + "/0",
            stripped.replace(".", "/") + "/0",
            stripped.replace(".", "_"),
            stripped.replace(".", "/")
        };

        for (String p : patterns) {
            String t = findTex(ns, p);
            if (t != null) return t;
        }

        if (name.contains("flower.")) {
            // Takes the dotted part right after flower., whose length is 7. Example:
            // aether.flower.purple.x gives purple.
            String flower = name.substring(name.indexOf("flower.") + 7).split("\\.")[0];
            String t = findTex(ns, "flower_" + flower + "/0", "flower/" + flower + "/0", "flower_" + flower);
            if (t != null) return t;
        }

        if (name.contains("sapling.")) {
            // 8 is the length of sapling., and all remaining parts are joined by underscores.
            // Example: sapling.apple.golden gives apple_golden, which after the direct tries falls
            // back to sapling/apple_gold.
            String sapling = name.substring(name.indexOf("sapling.") + 8).replace(".", "_");
            String t = findTex(ns, "sapling/" + sapling, "sapling_" + sapling);
            if (t == null && sapling.contains("golden")) {
                String sapBase = sapling.replace("_golden", "").replace("golden_", "");
                t = findTex(ns, "sapling/" + sapBase + "_gold", "sapling/apple_gold");
            }
            if (t == null && sapling.contains("apple")) {
                t = findTex(ns, "sapling/apple");
            }
            if (t != null) return t;
        }

        if (name.contains("mushroom.")) {
            // 9 is the length of mushroom.; unlike the flower rule, the dots in the rest are kept.
            String mush = name.substring(name.indexOf("mushroom.") + 9);
            String t = findTex(ns, "mushroom_" + mush, "mushroom/" + mush);
            if (t != null) return t;
        }

        if (name.contains("tallgrass")) {
            String t = findTex(ns, "tallgrass", "tall_grass", "tallgrass/0", "tallgrass_aether");
            if (t != null) return t;
        }

        if (name.contains("deadbush")) {
            String t = findTex(ns, "deadbush", "dead_bush", "deadbush_aether");
            if (t != null) return t;
        }

        // Handle all crops with stage fallback
        if (name.contains("crops.") || name.contains("crop.")) {
            // Extract crop type: crops.wheat -> wheat, crops.rice -> rice
            String crop = stripped.replaceFirst("crops?\\.", "").replace(".", "_");
            // Handle plurals: cranberries -> cranberry
            String cropSingular = crop;
            // A simple singular form feeds the second candidate set. Example: cranberries becomes
            // cranberry, beans becomes bean, and a word ending in ss is left alone.
            if (crop.endsWith("ies")) {
                cropSingular = crop.substring(0, crop.length() - 3) + "y";
            } else if (crop.endsWith("s") && !crop.endsWith("ss")) {
                cropSingular = crop.substring(0, crop.length() - 1);
            }
            // Try stages from most mature to earliest
            String t = findTex(ns,
                // Standard naming
                "crops_" + crop + "/stage4", "crops_" + crop + "/stage3",
                "crops_" + crop + "/stage2", "crops_" + crop + "/stage0",
                // Singular form
                "crops_" + cropSingular + "/stage4", "crops_" + cropSingular + "/stage3",
                "crops_" + cropSingular + "/stage2", "crops_" + cropSingular + "/stage0",
                // Alternative export patterns
                crop + "/7", crop + "/4"
            );
            // Candidates are tried in list order: every plural stage first, then every singular
            // stage, then the crop/7 and crop/4 names.
            if (t != null) return t;
            // Try top/bottom for tall crops
            if (crop.endsWith("_bottom") || crop.endsWith("_top")) {
                // Example: crops.corn.bottom gives the crop corn_bottom, so base corn and suffix
                // bottom lead to crops_corn/stage6_bottom and then the lower stages.
                String suffix = crop.endsWith("_bottom") ? "bottom" : "top";
                String base = crop.replace("_bottom", "").replace("_top", "");
                t = findTex(ns, "crops_" + base + "/stage6_" + suffix, "crops_" + base + "/stage5_" + suffix,
                    "crops_" + base + "/stage4_" + suffix, "crops_" + base + "/stage3_" + suffix,
                    "crops_" + base + "/stage2_" + suffix, "crops_" + base + "/stage0_" + suffix);
                if (t != null) return t;
            }
        }

        return null;
    }

    private String genLeaves(String id, String name, String ns) {
        String stripped = stripNamespace(name);
        // Example: leaves.cherry.flowering becomes cherry_flowering; if no exact texture exists,
        // the flowering rule then tries leaves/cherry.
        String v = stripped.replace("leaves.", "").replace(".", "_");

        String tex = findTex(ns, "leaves/" + v, "leaves_" + v, "leaves/" + v + "_fancy");
        if (tex == null && name.contains("flowering")) {
            String base = v.replace("_flowering", "");
            tex = findTex(ns, "leaves/" + base, "leaves_" + base);
        }
        if (tex == null && name.contains("golden")) {
            String base = v.replace("_golden", "").replace("golden_", "");
            tex = findTex(ns, "leaves/" + base + "_gold", "leaves/apple_gold");
        }
        if (tex == null && name.contains("thorn")) {
            tex = findTex(ns, "leaves/shrub", "leaves/oak");
        }
        if (tex == null && name.contains("apple")) {
            tex = findTex(ns, "leaves/apple", "leaves/apple_fancy");
        }

        if (tex == null) return null;

        // Foliage-tinted
        String tint = "2000:";
        String texRef = getTextureRef(tex, ns);
        return "block:id=" + id + ",allfaces=" + tint + texRef + ",stdrot=true,transparency=LEAVES";
    }

    // === TEXTURE FINDING ===

    /**
     * Finds a single texture used for all faces of a block, trying many BTA naming patterns
     */
    private String findTextureForBlock(String name, String ns) {
        // Rules run in order and the first texture found returns, so the generic guesses at the
        // top win over the specific rules below.
        String stripped = stripNamespace(name);
        String[] parts = stripped.split("\\.");

        String underscore = stripped.replace(".", "_");
        String t = findTex(ns, underscore);
        if (t != null) return t;

        t = findTex(ns, stripped.replace(".", "/"));
        if (t != null) return t;

        if (parts.length >= 2) {
            // The reversed form puts the last part first. Example: log.oak gives oak_log, and
            // ore.iron.stone gives stone_ore_iron.
            String reversed = parts[parts.length - 1] + "_" + String.join("_", Arrays.copyOf(parts, parts.length - 1));
            t = findTex(ns, reversed);
            if (t != null) return t;
        }

        // Polished blocks
        if (stripped.contains(".polished")) {
            // Example: marble.polished gives polished_marble.
            String base = stripped.replace(".polished", "").replace(".", "_");
            t = findTex(ns, "polished_" + base);
            if (t != null) return t;
        }

        // Carved blocks (dungeon stones)
        if (stripped.contains(".carved") || stripped.startsWith("carved.")) {
            String base = stripped.replace(".carved", "").replace("carved.", "").replace(".", "_");
            t = findTex(ns, "carved_" + base, "dungeon/" + base);
            if (t != null) return t;
            // Try dungeon naming
            if (base.contains("angelic") || base.contains("hellfire") || base.contains("stone")) {
                // Drops the light, locked and trapped markers to reach the shared dungeon texture.
                // Example: angelic_light becomes angelic.
                String dungeonType = base.replace("_light", "").replace("_locked", "").replace("_trapped", "");
                t = findTex(ns, "dungeon/" + dungeonType, "carved_" + dungeonType);
                if (t != null) return t;
            }
        }

        // Mossy blocks
        if (stripped.contains(".mossy")) {
            String base = stripped.replace(".mossy", "").replace(".", "_");
            t = findTex(ns, "cobbled_" + base + "_mossy", base + "_mossy");
            if (t != null) return t;
        }

        // Moss blocks (moss.stone, moss.brick, etc.) - these are full-block mossy blocks
        if (stripped.startsWith("moss.")) {
            // The list ends with cobbled_stone_mossy, so every moss.* block finds a texture when
            // that one exists.
            String stone = stripped.replace("moss.", "").replace(".", "_");
            t = findTex(ns, "cobbled_" + stone + "_mossy", stone + "_mossy",
                "cobbled_stone_mossy");
            if (t != null) return t;
        }

        // Cobble blocks
        if (stripped.startsWith("cobble.")) {
            String stone = stripped.replace("cobble.", "").replace(".", "_");
            t = findTex(ns, "cobbled_" + stone);
            if (t != null) return t;
        }

        // Brick blocks
        if (stripped.startsWith("brick.")) {
            String material = stripped.replace("brick.", "").replace(".", "_");
            t = findTex(ns, "brick_" + material, "bricks_" + material);
            if (t != null) return t;
            if (stripped.contains("polished")) {
                String base = material.replace("_polished", "").replace("polished_", "");
                t = findTex(ns, "brick_polished_" + base);
                if (t != null) return t;
            }
        }

        // Wool
        if (stripped.startsWith("wool.") || stripped.equals("wool")) {
            // A bare wool name means white.
            String color = stripped.equals("wool") ? "white" : stripped.replace("wool.", "");
            t = findTex(ns, "wool/" + color, "wool_" + color);
            if (t != null) return t;
        }

        // Glass blocks (panes excluded)
        if (stripped.startsWith("glass") && !stripped.contains("pane")) {
            // Named variants fall back to plain glass.
            if (stripped.equals("glass")) {
                t = findTex(ns, "glass");
            } else {
                String variant = stripped.replace("glass.", "").replace(".", "_");
                t = findTex(ns, "glass_" + variant, "glass/" + variant, "glass");
            }
            if (t != null) return t;
        }

        // Ore blocks
        if (stripped.startsWith("ore.")) {
            String oreName = stripped.replace("ore.", "");
            // Example: ore.redstone.glowing.stone looks up ore/redstone/stone, and ore.iron.basalt
            // later tries ore/iron/basalt.
            if (oreName.startsWith("redstone.glowing.")) {
                String stone = oreName.replace("redstone.glowing.", "");
                t = findTex(ns, "ore/redstone/" + stone);
                if (t != null) return t;
            }
            String[] oreParts = oreName.split("\\.");
            if (oreParts.length >= 2) {
                t = findTex(ns, "ore/" + oreParts[0] + "/" + oreParts[1]);
                if (t != null) return t;
            }
            t = findTex(ns, "ore/" + oreName.replace(".", "/"), "ore_" + oreName.replace(".", "_"));
            if (t != null) return t;
        }

        // Chest blocks made of planks
        if (stripped.startsWith("chest.planks.") || stripped.contains(".chest.planks.")) {
            // The greedy pattern removes everything up to the last chest.planks. and keeps the
            // first part after it. Example: chest.planks.birch.x gives birch.
            String variant = stripped.replaceFirst(".*chest\\.planks\\.", "").split("\\.")[0];
            if (variant.equals("oak") || variant.isEmpty()) {
                t = findTex(ns, "chest/planks/side", "chest/planks/front");
            } else if (variant.equals("painted")) {
                t = findTex(ns, "chest/planks_white/side", "chest/planks/side");
            } else {
                t = findTex(ns, "chest/planks_" + variant + "/side", "chest/planks/side");
            }
            if (t != null) return t;
        }

        // Planks blocks
        if ((stripped.startsWith("planks.") || stripped.contains(".planks.")) && !stripped.contains("chest.")) {
            // Example: planks.birch gives wood birch and no color, so planks/birch,
            // planks_birch/birch and planks_birch are tried.
            String wood = extractWoodType(stripped);
            String color = extractColor(stripped);
            if (color != null) {
                t = findTex(ns, "planks/" + color, "planks_" + wood + "/" + color);
                if (t != null) return t;
            }
            t = findTex(ns, "planks/" + wood, "planks_" + wood + "/" + wood, "planks_" + wood);
            if (t != null) return t;
        }

        // Log blocks
        if (stripped.startsWith("log.")) {
            String wood = stripped.replace("log.", "").replace(".", "_");
            t = findTex(ns, "log/" + wood);
            if (t != null) return t;
        }

        // Stairs/Slabs - find material texture
        if (stripped.contains("slab.") || stripped.contains("stairs.")) {
            // Removes only the first slab. or stairs., leaving the material name.
            String material = stripped.replaceFirst("(slab|stairs)\\.", "");
            t = findTextureForMaterial(material, ns);
            if (t != null) return t;
        }

        // Fences
        if (stripped.contains("fence.") || stripped.contains("fencegate.")) {
            String material = stripped.replaceFirst("(fence|fencegate)\\.", "");
            t = findTextureForMaterial(material, ns);
            if (t != null) return t;
        }

        // Block.* naming (generic blocks)
        if (stripped.startsWith("block.")) {
            String blockType = stripped.replace("block.", "").replace(".", "_");
            t = findTex(ns, "block_" + blockType);
            if (t != null) return t;
        }

        // Aether-specific
        if (stripped.startsWith("aercloud.")) {
            String color = stripped.replace("aercloud.", "");
            t = findTex(ns, "aercloud_" + color);
            if (t != null) return t;
        }
        if (stripped.equals("aerogel")) {
            t = findTex(ns, "aerogel");
            if (t != null) return t;
        }
        if (stripped.equals("quicksoil")) {
            t = findTex(ns, "quicksoil");
            if (t != null) return t;
        }
        if (stripped.equals("icestone")) {
            t = findTex(ns, "icestone");
            if (t != null) return t;
        }
        if (stripped.startsWith("holystone")) {
            // Example: holystone.mossy gives mossy, tried as holystone_mossy and then
            // mossy_holystone; a bare holystone uses holystone.
            String variant = stripped.replace("holystone.", "").replace("holystone", "");
            if (variant.isEmpty()) {
                t = findTex(ns, "holystone");
            } else {
                t = findTex(ns, "holystone_" + variant.replace(".", "_"), variant.replace(".", "_") + "_holystone");
            }
            if (t != null) return t;
        }
        if (stripped.startsWith("pillar")) {
            // Capstone pillars use their own side texture, every other pillar the plain one.
            if (stripped.contains("capstone")) {
                t = findTex(ns, "pillar_capstone/side");
            } else {
                t = findTex(ns, "pillar/side");
            }
            if (t != null) return t;
        }

        // Portal blocks
        if (stripped.startsWith("portal.")) {
            String portal = stripped.replace("portal.", "").replace(".", "_");
            t = findTex(ns, "portal_" + portal, "portal_" + portal + "/white");
            if (t != null) return t;
        }

        // Torch variants (find base torch texture)
        if (stripped.startsWith("torch.") || stripped.equals("torch")) {
            String torchType = stripped.equals("torch") ? "oak" :
                stripped.replace("torch.", "").replace(".", "_");
            t = findTex(ns, "torch_" + torchType, "torch/" + torchType, "torch");
            if (t != null) return t;
        }

        // Crop blocks (direct block form)
        if (stripped.startsWith("crop") || stripped.contains("crops.")) {
            // startsWith crop also covers crops. names; wheat/7 is the last candidate for every
            // crop.
            String crop = stripped.replaceFirst("crops?\\.", "").replace(".", "_");
            t = findTex(ns, "crops_" + crop + "/stage4", "crops_" + crop + "/stage3",
                crop + "/7", "wheat/7");
            if (t != null) return t;
        }

        // Thatch
        if (stripped.startsWith("thatch")) {
            t = findTex(ns, "thatch/side");
            if (t != null) return t;
        }

        // Beehive
        if (stripped.startsWith("beehive")) {
            t = findTex(ns, "beehive/side");
            if (t != null) return t;
        }

        // Chest blocks
        if (stripped.startsWith("chest.dungeon.") || stripped.startsWith("chest.mimic.")) {
            // Example: chest.dungeon.angelic.x gives angelic, tried as chest/dungeon_angelic/side
            // and then chest/angelic/side.
            String chestType = stripped.replace("chest.dungeon.", "").replace("chest.mimic.", "").split("\\.")[0];
            t = findTex(ns, "chest/dungeon_" + chestType + "/side", "chest/" + chestType + "/side");
            if (t != null) return t;
        }

        // Sponge/Pumice
        if (stripped.startsWith("sponge")) {
            t = findTex(ns, "sponge");
            if (t != null) return t;
        }
        if (stripped.startsWith("pumice")) {
            t = findTex(ns, "pumice");
            if (t != null) return t;
        }

        // Rail blocks
        if (stripped.startsWith("rail")) {
            t = findTex(ns, "rail/straight", "rail_straight");
            if (t != null) return t;
        }

        // Ladder
        if (stripped.startsWith("ladder")) {
            t = findTex(ns, "ladder", "ladder/oak");
            if (t != null) return t;
        }

        // Layer blocks - specific handling for common types
        if (stripped.startsWith("layer.")) {
            String layerType = stripped.replace("layer.", "").replace(".", "_");
            if (layerType.contains("snow")) {
                t = findTex(ns, "block_snow", "snow");
            } else if (layerType.contains("leaves")) {
                String wood = extractWoodType(layerType);
                t = findTex(ns, "leaves/" + wood, "leaves/oak");
            } else if (layerType.contains("slate")) {
                t = findTex(ns, "slate", "cobbled_slate");
            } else {
                t = findTex(ns, layerType, "block_" + layerType);
            }
            if (t != null) return t;
        }

        // leaves.thorn - use shrub texture
        if (stripped.equals("leaves.thorn") || stripped.contains("leaves.thorn")) {
            t = findTex(ns, "leaves/shrub", "leaves_shrub", "leaves/oak");
            if (t != null) return t;
        }

        // wire.redstone 
        if (stripped.equals("wire.redstone")) {
            t = findTex(ns, "wire_redstone_cross", "wire_redstone_straight");
            if (t != null) return t;
        }

        // jar.glass 
        if (stripped.equals("jar.glass")) {
            t = findTex(ns, "jar", "glass");
            if (t != null) return t;
        }

        // mobspawner 
        if (stripped.startsWith("mobspawner")) {
            t = findTex(ns, "mobspawner", "spawner");
            if (t != null) return t;
        }

        // cauliflower 
        if (stripped.equals("cauliflower") || stripped.contains("cauliflower")) {
            t = findTex(ns, "cauliflower/side", "cauliflower/top");
            if (t != null) return t;
        }

        // overlay.pebbles 
        if (stripped.equals("overlay.pebbles")) {
            t = findTex(ns, "pebbles/0", "pebbles/1");
            if (t != null) return t;
        }

        // layer.leaves.* 
        if (stripped.startsWith("layer.leaves") || stripped.contains("layer.leaves")) {
            String wood = stripped.replace("layer.leaves.", "").replace("layer.leaves", "oak").replace(".", "_");
            if (wood.isEmpty()) wood = "oak";
            t = findTex(ns, "leaves/" + wood, "leaves/oak");
            if (t != null) return t;
        }

        // layer.slate 
        if (stripped.startsWith("layer.slate")) {
            t = findTex(ns, "slate_side", "slate_top", "cobbled_slate");
            if (t != null) return t;
        }

        // chest - legacy format
        if (stripped.startsWith("chest.legacy")) {
            t = findTex(ns, "chest/planks/side", "chest/planks/front");
            if (t != null) return t;
        }

        // chest.mimic.*
        if (stripped.startsWith("chest.mimic.")) {
            String wood = stripped.contains("skyroot") ? "skyroot" : "planks";
            t = findTex(ns, "chest/" + wood + "/side", "chest/planks/side");
            if (t != null) return t;
        }

        // chest.planks.*
        if (stripped.startsWith("chest.planks.")) {
            String variant = stripped.replace("chest.planks.", "").split("\\.")[0];
            if (variant.equals("oak")) {
                t = findTex(ns, "chest/planks/side", "chest/planks/front");
            } else {
                t = findTex(ns, "chest/planks_" + variant + "/side", "chest/planks/side");
            }
            if (t != null) return t;
        }

        // crops.pumpkin 
        if (stripped.equals("crops.pumpkin")) {
            t = findTex(ns, "pumpkin/side", "crops_wheat/7");
            if (t != null) return t;
        }

        // crops.cranberries 
        if (stripped.contains("crops.cranberries") || stripped.contains("crops.cranberry")) {
            t = findTex(ns, "crops_cranberry/stage3", "crops_cranberry/stage2");
            if (t != null) return t;
        }

        // fence.chainlink, fence.paper
        if (stripped.startsWith("fence.chainlink") || stripped.startsWith("fence.paper")) {
            // Chainlink and paper fences try glass first, then paper_wall.
            t = findTex(ns, "glass", "paper_wall");
            if (t != null) return t;
        }

        // paper_wall
        if (stripped.equals("paper_wall")) {
            t = findTex(ns, "paper_wall", "glass");
            if (t != null) return t;
        }

        // slab.capstone.* 
        if (stripped.startsWith("slab.capstone.") || stripped.startsWith("stairs.capstone.")) {
            String stone = stripped.replaceFirst("(slab|stairs)\\.capstone\\.", "");
            t = findTex(ns, "capstone_" + stone + "/side", "capstone_" + stone + "/top");
            if (t != null) return t;
        }

        // lantern.firefly.* 
        if (stripped.startsWith("lantern.firefly.")) {
            // The color is the whole rest of the name. Example: lantern.firefly.green tries
            // lantern_firefly/green and then lantern_firefly_green.
            String color = stripped.replace("lantern.firefly.", "");
            t = findTex(ns, "lantern_firefly/" + color, "lantern_firefly_" + color);
            if (t != null) return t;
        }

        // lamp.*
        if (stripped.startsWith("lamp.")) {
            // Any name containing active picks the active textures, and white is tried before red.
            String state = stripped.contains("active") ? "active" : "idle";
            t = findTex(ns, "lamp/white_" + state, "lamp/red_" + state, "redstone_lamp");
            if (t != null) return t;
        }

        // activator.*
        if (stripped.startsWith("activator.")) {
            t = findTex(ns, "activator/side", "activator/front");
            if (t != null) return t;
        }

        // dispenser.*
        if (stripped.startsWith("dispenser.")) {
            t = findTex(ns, "dispenser/side", "dispenser/front");
            if (t != null) return t;
        }

        // motionsensor.*
        if (stripped.startsWith("motionsensor.")) {
            t = findTex(ns, "motion_sensor/side", "motion_sensor/top");
            if (t != null) return t;
        }

        // trommel.*
        if (stripped.startsWith("trommel.")) {
            t = findTex(ns, "trommel/side", "trommel/front");
            if (t != null) return t;
        }

        // brazier.*
        if (stripped.startsWith("brazier.")) {
            t = findTex(ns, "brazier/side", "brazier/base");
            if (t != null) return t;
        }

        // button.*
        if (stripped.startsWith("button.")) {
            // Only the first part after button. is checked: stone buttons use stone and every
            // other material uses oak or white planks.
            String material = stripped.replace("button.", "").split("\\.")[0];
            if (material.equals("stone")) {
                t = findTex(ns, "stone");
            } else {
                t = findTex(ns, "planks/oak", "planks/white");
            }
            if (t != null) return t;
        }

        // pressureplate.*
        if (stripped.startsWith("pressureplate.")) {
            String material = stripped.replace("pressureplate.", "").split("\\.")[0];
            // Stone and cobble plates share the stone textures; all others use planks.
            if (material.equals("stone") || material.equals("cobble")) {
                t = findTex(ns, "stone", "cobbled_stone");
            } else {
                t = findTex(ns, "planks/oak", "planks/white");
            }
            if (t != null) return t;
        }

        // lever.*
        if (stripped.startsWith("lever.")) {
            t = findTex(ns, "cobbled_stone", "stone");
            if (t != null) return t;
        }

        // ice.* 
        if (stripped.startsWith("ice")) {
            // Any name starting with ice matches, including icestone when its own texture was not
            // found above.
            t = findTex(ns, "ice", "ice_perma");
            if (t != null) return t;
        }

        // bush.*
        if (stripped.startsWith("bush")) {
            t = findTex(ns, "bush/spring", "bush/summer");
            if (t != null) return t;
        }

        // candle.* 
        if (stripped.startsWith("candle")) {
            t = findTex(ns, "candle");
            if (t != null) return t;
        }

        // Null here sends tryAllPatterns on to findSideTopBottom.
        return null;
    }

    /**
     * Find side, top and bottom textures for a block; the bottom entry may be null
     */
    private String[] findSideTopBottom(String name, String ns) {
        String stripped = stripNamespace(name);
        // Example: sandstone gives base sandstone, and with sandstone/side, sandstone/top and
        // sandstone/bottom scanned all three are found here directly.
        String base = stripped.replace(".", "_");

        String side = findTex(ns, base + "_side", base + "/side");
        String top = findTex(ns, base + "_top", base + "/top");
        String bottom = findTex(ns, base + "_bottom", base + "/bottom");

        // Derived patterns are tried only when the direct base found neither side nor top; the
        // first pattern with either one wins, and only then is the bottom looked up again.
        if (side == null && top == null) {
            String[] patterns = generatePatterns(stripped);
            for (String p : patterns) {
                side = findTex(ns, p + "_side", p + "/side");
                top = findTex(ns, p + "_top", p + "/top");
                if (side != null || top != null) {
                    bottom = findTex(ns, p + "_bottom", p + "/bottom");
                    break;
                }
            }
        }

        // Special fallbacks for blocks that don't follow standard patterns
        if (side == null && top == null) {
            // grass block
            if (stripped.equals("grass") || stripped.startsWith("grass.") || stripped.contains(".grass")) {
                // Grass needs both side and top here; the bottom tries dirt before dirt_aether and
                // may stay null.
                String grassBase = stripped.contains("aether") ? "grass_aether" : "grass";
                side = findTex(ns, grassBase + "/side");
                top = findTex(ns, grassBase + "/top");
                bottom = findTex(ns, "dirt", "dirt_aether");
                if (side != null && top != null) {
                    return new String[]{side, top, bottom};
                }
            }
            
            // dirt block  
            if (stripped.startsWith("dirt") || stripped.contains(".dirt")) {
                String dirtBase = stripped.contains("aether") ? "dirt_aether" : "dirt";
                String tex = findTex(ns, dirtBase);
                if (tex != null) {
                    // Dirt uses one texture for all three entries, so tryAllPatterns writes
                    // separate side, top and bottom options that all name it.
                    return new String[]{tex, tex, tex};
                }
            }
            
            // log.* blocks
            if (stripped.startsWith("log.")) {
                String wood = stripped.replace("log.", "").replace(".", "_");
                side = findTex(ns, "log/" + wood + "_side", "log_" + wood + "_side");
                top = findTex(ns, "log/" + wood + "_top", "log_" + wood + "_top");
                // Try golden variants
                if (side == null && wood.contains("golden")) {
                    // Example: log.apple.golden gives apple_golden, so woodBase apple leads to
                    // log/apple_gold_side and log/apple_gold_top.
                    String woodBase = wood.replace("_golden", "").replace("golden_", "");
                    side = findTex(ns, "log/" + woodBase + "_gold_side", "log/apple_gold_side");
                    top = findTex(ns, "log/" + woodBase + "_gold_top", "log/apple_gold_top");
                }
                // Try apple
                if (side == null && wood.contains("apple")) {
                    side = findTex(ns, "log/apple_side");
                    top = findTex(ns, "log/apple_top");
                }
                if (side != null) {
                    if (top == null) top = side;
                    // Like most rules below, logs return a null bottom so the top texture also
                    // covers the bottom face.
                    return new String[]{side, top, null};
                }
            }
            
            // bookshelf
            if (stripped.startsWith("bookshelf")) {
                side = findTex(ns, "bookshelf/side");
                top = findTex(ns, "bookshelf/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // boneshale
            if (stripped.equals("boneshale")) {
                side = findTex(ns, "bone_shale/side");
                top = findTex(ns, "bone_shale/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // path.* blocks
            if (stripped.startsWith("path.")) {
                side = findTex(ns, "grass_path/side");
                top = findTex(ns, "grass_path/top");
                bottom = findTex(ns, "dirt");
                if (side != null && top != null) {
                    return new String[]{side, top, bottom};
                }
            }
            
            // sandstone
            if (stripped.startsWith("sandstone")) {
                side = findTex(ns, "sandstone/side");
                top = findTex(ns, "sandstone/top");
                bottom = findTex(ns, "sandstone/bottom");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, bottom};
                }
            }
            
            // furnace
            if (stripped.startsWith("furnace.")) {
                String furnaceType = stripped.contains("blast") ? "furnace_blast" : "furnace_stone";
                side = findTex(ns, furnaceType + "/side");
                top = findTex(ns, furnaceType + "/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // piston
            if (stripped.startsWith("piston.")) {
                // Sticky is checked before steel; any other piston uses the plain piston textures.
                String pistonType = stripped.contains("sticky") ? "piston_sticky" : 
                                    stripped.contains("steel") ? "piston_steel" : "piston";
                side = findTex(ns, pistonType + "/side");
                top = findTex(ns, pistonType + "/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // pumpkin
            if (stripped.startsWith("pumpkin")) {
                // Carved pumpkins use the lit textures when the name contains active or lit.
                String pumpkinType = stripped.contains("carved") ? 
                    (stripped.contains("active") || stripped.contains("lit") ? "pumpkin_carved_lit" : "pumpkin_carved") : 
                    "pumpkin";
                side = findTex(ns, pumpkinType + "/side");
                top = findTex(ns, pumpkinType + "/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // polished blocks
            if (stripped.contains("polished")) {
                String material = stripped.replace(".polished", "").replace("polished.", "").replace(".", "_");
                side = findTex(ns, "polished_" + material + "_side");
                top = findTex(ns, "polished_" + material + "_top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // block.* (generic)
            if (stripped.startsWith("block.") || stripped.startsWith("block_")) {
                // Handles both block. and block_ prefixes. Example: block.iron gives
                // block_iron/side and block_iron/top.
                String blockType = stripped.replaceFirst("block[._]", "").replace(".", "_");
                side = findTex(ns, "block_" + blockType + "/side");
                top = findTex(ns, "block_" + blockType + "/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // enchanter, freezer, incubator
            if (stripped.startsWith("enchanter.") || stripped.startsWith("freezer.") || stripped.startsWith("incubator.")) {
                // The texture folder is the first name part. Example: freezer.x uses freezer/side
                // and freezer/top.
                String machine = stripped.split("\\.")[0];
                side = findTex(ns, machine + "/side");
                top = findTex(ns, machine + "/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // cactus
            if (stripped.startsWith("cactus")) {
                side = findTex(ns, "cactus/side");
                top = findTex(ns, "cactus/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // watermelon, cauliflower
            if (stripped.startsWith("watermelon") || stripped.equals("cauliflower")) {
                String veggie = stripped.split("\\.")[0];
                side = findTex(ns, veggie + "/side");
                top = findTex(ns, veggie + "/top");
                if (side != null) {
                    if (top == null) top = side;
                    return new String[]{side, top, null};
                }
            }
            
            // No rule matched, so the caller records the block in skippedBlocks.
            return null;
        }
        
        // Whichever of side and top was found covers the other, so both entries are non-null from
        // here on.
        if (side == null) side = top;
        if (top == null) top = side;
        return new String[]{side, top, bottom};
    }

    /**
     * Example: log.oak.golden gives log_oak_golden, log/oak/golden, golden_log_oak, log_oak and
     * oak_log, in that order.
     */
    private String[] generatePatterns(String name) {
        List<String> patterns = new ArrayList<>();
        String[] parts = name.split("\\.");
        patterns.add(name.replace(".", "_"));
        patterns.add(name.replace(".", "/"));
        if (parts.length >= 2) {
            patterns.add(parts[parts.length - 1] + "_" + String.join("_", Arrays.copyOf(parts, parts.length - 1)));
        }
        // The first-two-parts forms are added only for three or more parts; with two parts they
        // would repeat the first and reversed entries.
        if (parts.length >= 3) {
            patterns.add(parts[0] + "_" + parts[1]);
            patterns.add(parts[1] + "_" + parts[0]);
        }
        return patterns.toArray(new String[0]);
    }

    /**
     * Resolves the material left after removing a stairs., slab., fence. or fencegate. prefix,
     * ending with a direct lookup of the name itself.
     */
    private String findTextureForMaterial(String material, String ns) {
        if (material.startsWith("planks.") || material.contains(".planks.")) {
            String wood = extractWoodType(material);
            String color = extractColor(material);
            
            // Example: planks.birch.red tries planks/red before planks_birch/red.
            if (color != null) {
                String t = findTex(ns, "planks/" + color, "planks_" + wood + "/" + color);
                if (t != null) return t;
            }
            String t = findTex(ns, "planks/" + wood, "planks_" + wood + "/" + wood);
            if (t != null) return t;
        }
        
        if (material.startsWith("cobble.")) {
            // Example: cobble.basalt gives cobbled_basalt.
            String stone = material.replace("cobble.", "").replace(".", "_");
            String t = findTex(ns, "cobbled_" + stone);
            if (t != null) return t;
        }
        
        if (material.startsWith("brick.")) {
            String stone = material.replace("brick.", "").replace(".", "_");
            String t = findTex(ns, "brick_" + stone);
            if (t != null) return t;
            if (material.contains("polished")) {
                String base = stone.replace("_polished", "").replace("polished_", "");
                t = findTex(ns, "brick_polished_" + base);
                if (t != null) return t;
            }
        }
        
        if (material.contains(".carved") || material.startsWith("carved.")) {
            String base = material.replace(".carved", "").replace("carved.", "").replace(".", "_");
            String t = findTex(ns, "carved_" + base, "dungeon/" + base);
            if (t != null) return t;
            if (base.contains("angelic") || base.contains("hellfire")) {
                String dungeonType = base.replace("_light", "").replace("_locked", "").replace("_trapped", "");
                t = findTex(ns, "dungeon/" + dungeonType);
                if (t != null) return t;
            }
        }
        
        if (material.equals("sandstone")) {
            return findTex(ns, "sandstone/side", "sandstone/top");
        }
        if (material.equals("stone")) {
            return findTex(ns, "stone");
        }
        
        // Direct match
        return findTex(ns, material.replace(".", "_"), material.replace(".", "/") + "/side");
    }

    /**
     * The first wood in this order that the name contains wins, and anything else defaults to oak.
     * Example: planks.cherry gives cherry.
     */
    private String extractWoodType(String name) {
        if (name.contains("skyroot")) return "skyroot";
        if (name.contains("oak")) return "oak";
        if (name.contains("birch")) return "birch";
        if (name.contains("pine")) return "pine";
        if (name.contains("cherry")) return "cherry";
        if (name.contains("eucalyptus")) return "eucalyptus";
        if (name.contains("apple")) return "apple";
        return "oak";
    }

    /**
     * Painted names count as white. Otherwise a color must follow a dot or end the name; lightblue
     * comes before blue because endsWith blue would also match it. Example: planks.oak.lightblue
     * gives lightblue.
     */
    private String extractColor(String name) {
        if (name.contains(".painted") || name.contains("painted.")) {
            return "white";
        }
        String[] colors = {"white", "black", "red", "green", "lightblue", "blue", "yellow", "orange",
                           "pink", "purple", "cyan", "magenta", "lime", "gray", "silver", "brown"};
        for (String color : colors) {
            if (name.contains("." + color) || name.endsWith(color)) {
                return color;
            }
        }
        return null;
    }

    private String stripNamespace(String name) {
        // 7 and 8 are the lengths of aether. and stardew.; the rest of the name is kept as is.
        // Example: stardew.crops.rice becomes crops.rice.
        if (name.startsWith("aether.")) return name.substring(7);
        if (name.startsWith("stardew.")) return name.substring(8);
        return name;
    }

    /**
     * Returns a tint code with its colon, to be put straight before a texture name. Example:
     * grass.retro gives 1000:, while names with tallgrass, path or scorched get 0:.
     */
    private String getTint(String name, String ns) {
        if (name.contains("fluid.water") || name.equals("water")) {
            return "3000:";
        }
        if (name.contains("grass") && !name.contains("tallgrass") && !name.contains("path") && !name.contains("scorched")) {
            return "1000:";
        }
        return "0:";
    }

    /**
     * Returns the transparency option with its leading comma, or an empty string for opaque
     * blocks; the slice test keeps names that contain ice only inside slice opaque.
     */
    private String getTransparency(String name) {
        if (name.contains("glass") || name.contains("fluid.water") || (name.contains("ice") && !name.contains("slice"))) {
            return ",transparency=TRANSPARENT";
        }
        if (name.contains("aercloud") || name.contains("aerogel")) {
            return ",transparency=TRANSPARENT";
        }
        if (name.contains("lava")) {
            return ",transparency=SEMITRANSPARENT";
        }
        return "";
    }

    /**
     * Returns the first candidate, exactly as given, that is in the namespace's set; for aether
     * and stardew it then retries the same candidates against the minecraft set. Null candidates
     * are skipped. Example: findTex(aether, dirt_aether, dirt) with neither in the aether set but
     * dirt in minecraft returns dirt.
     */
    private String findTex(String namespace, String... candidates) {
        Set<String> texSet = texturesByNamespace.get(namespace);
        // An unknown namespace searches the minecraft set instead; before scanAllTextures has run
        // there are no sets and every lookup returns null.
        if (texSet == null) {
            texSet = texturesByNamespace.get("minecraft");
        }
        if (texSet == null) return null;
        
        for (String c : candidates) {
            if (c != null && texSet.contains(c)) {
                return c;
            }
        }
        
        // Any candidate in the own namespace beats every minecraft match, whatever its position in
        // the list.
        if (!namespace.equals("minecraft")) {
            Set<String> mcTex = texturesByNamespace.get("minecraft");
            if (mcTex != null) {
                for (String c : candidates) {
                    if (c != null && mcTex.contains(c)) {
                        return c;
                    }
                }
            }
        }
        
        return null;
    }

    // === FILE WRITING ===

    private void writeAllFiles() {
        // Both renderdata files are rewritten on each run, and the pack descriptor comes last.
        writeTextureFile();
        writeModelFile();
        writeTexturePackFile();
    }

    private void writeTextureFile() {
        File out = new File(renderdataDir, "bta-texture.txt");
        // FileWriter truncates an existing file, so each run replaces the previous output.
        try (PrintWriter w = new PrintWriter(new FileWriter(out))) {
            w.println("# BTA Texture Definitions - Generated by BTADynmapAPI");
            w.println("");
            
            // Each namespace's ids follow the texturepath line naming its block folder and use the
            // relative form scanDirRecursive recorded.
            w.println("texturepath:assets/minecraft/textures/block/");
            // HashSet iteration gives no defined id order; getOrDefault keeps a namespace that was
            // never scanned from failing the write.
            for (String t : texturesByNamespace.getOrDefault("minecraft", Collections.emptySet())) {
                // Only the two water textures get a material tag, and only in the minecraft
                // section.
                if (t.equals("water_still") || t.equals("water_flowing")) {
                    w.println("texture:id=" + t + ",material=WATER");
                } else {
                    w.println("texture:id=" + t);
                }
            }
            w.println("");
            
            w.println("texturepath:assets/aether/textures/block/");
            for (String t : texturesByNamespace.getOrDefault("aether", Collections.emptySet())) {
                w.println("texture:id=" + t);
            }
            w.println("");
            
            w.println("texturepath:assets/stardew/textures/block/");
            for (String t : texturesByNamespace.getOrDefault("stardew", Collections.emptySet())) {
                w.println("texture:id=" + t);
            }
            w.println("");
            
            w.println("# Patch definitions for flora");
            // These patch ids are the ones genFlora and genTorch reference in their model lines.
            w.println("patch:id=VertX1Z0ToX0Z1,Ox=1.0,Oy=0.0,Oz=0.0,Ux=0.0,Uy=0.0,Uz=1.0,Vx=1.0,Vy=1.0,Vz=0.0,visibility=flip");
            w.println("");
            w.println("# Torch patches");
            w.println("patch:id=VertX04375,Ox=0.4375,Oy=0.0,Oz=0.0,Ux=0.4375,Uy=0.0,Uz=1.0,Vx=0.4375,Vy=1.0,Vz=0.0,visibility=top");
            w.println("patch:id=TorchTop,Ox=0.0,Oy=0.625,Oz=-0.0625,Ux=1.0,Uy=0.625,Uz=-0.0625,Vx=0.0,Vy=0.625,Vz=0.9375,Umin=0.4375,Umax=0.5625,Vmin=0.5,Vmax=0.625");
            w.println("");
            
            w.println("# Model definitions");
            // Model lines are written before block lines, in the order the generators added them.
            for (String line : modelFileLines) {
                w.println(line);
            }
            w.println("");
            
            w.println("# Block definitions");
            for (String line : blockFileLines) {
                w.println(line);
            }
            
            Log.info("[BTADynmapAPI] Written: " + out.getAbsolutePath());
        } catch (IOException e) {
            // A write failure is only logged, and the next file is still written.
            Log.severe("[BTADynmapAPI] Write failed: " + e.getMessage());
        }
    }

    /**
     * Writes a second renderdata file with the flora and torch patches plus further torch patch
     * shapes, followed by the same collected model lines.
     */
    private void writeModelFile() {
        File out = new File(renderdataDir, "bta-models.txt");
        try (PrintWriter w = new PrintWriter(new FileWriter(out))) {
            w.println("# BTA Model Definitions");
            w.println("");
            w.println("# Cross/flora patches");
            w.println("patch:id=VertX1Z0ToX0Z1,Ox=1.0,Oy=0.0,Oz=0.0,Ux=0.0,Uy=0.0,Uz=1.0,Vx=1.0,Vy=1.0,Vz=0.0,visibility=flip");
            w.println("");
            w.println("# Torch patches");
            w.println("patch:id=VertX04375,Ox=0.4375,Oy=0.0,Oz=0.0,Ux=0.4375,Uy=0.0,Uz=1.0,Vx=0.4375,Vy=1.0,Vz=0.0,visibility=top");
            w.println("patch:id=TorchSide1,Ox=-0.5,Oy=0.2,Oz=0.4375,Ux=0.5,Uy=0.2,Uz=0.4375,Vx=-0.1,Vy=1.2,Vz=0.4375,Vmax=0.8,visibility=bottom");
            w.println("patch:id=TorchSide2,Ox=-0.5,Oy=0.2,Oz=0.5625,Ux=0.5,Uy=0.2,Uz=0.5625,Vx=-0.1,Vy=1.2,Vz=0.5625,Vmax=0.8,visibility=top");
            w.println("patch:id=TorchSide3,Ox=0.0625,Oy=0.2,Oz=0.0,Ux=0.0625,Uy=0.2,Uz=1.0,Vx=0.4625,Vy=1.2,Vz=0.0,Vmax=0.8,visibility=bottom");
            w.println("patch:id=TorchSide4,Ox=-0.0625,Oy=0.2,Oz=0.0,Ux=-0.0625,Uy=0.2,Uz=1.0,Vx=0.3375,Vy=1.2,Vz=0.0,Vmax=0.8,visibility=top");
            w.println("patch:id=TorchTop,Ox=0.0,Oy=0.625,Oz=-0.0625,Ux=1.0,Uy=0.625,Uz=-0.0625,Vx=0.0,Vy=0.625,Vz=0.9375,Umin=0.4375,Umax=0.5625,Vmin=0.5,Vmax=0.625");
            w.println("patch:id=TorchTopSlope,Ox=0.0,Oy=0.825,Oz=-0.3625,Ux=1.0,Uy=0.825,Uz=-0.3625,Vx=0.0,Vy=0.825,Vz=0.6375,Umin=0.4375,Umax=0.5625,Vmin=0.5,Vmax=0.625");
            w.println("");
            w.println("# Torch models");
            for (String line : modelFileLines) {
                w.println(line);
            }
            
            Log.info("[BTADynmapAPI] Written: " + out.getAbsolutePath());
        } catch (IOException e) {
            Log.severe("[BTADynmapAPI] Write failed: " + e.getMessage());
        }
    }

    /**
     * Writes the pack descriptor at the pack root with a fixed name and format line.
     */
    private void writeTexturePackFile() {
        File out = new File(texturePackDir, "texture.txt");
        try (PrintWriter w = new PrintWriter(new FileWriter(out))) {
            w.println("name:BTA Textures");
            w.println("format:1.0");
            Log.info("[BTADynmapAPI] Written: " + out.getAbsolutePath());
        } catch (IOException e) {
            Log.severe("[BTADynmapAPI] Write failed: " + e.getMessage());
        }
    }
}
