/*
 * Downloads or reuses the base game client JAR and copies its block and colormap PNGs, plus those
 * of two optional mod JARs, into a Dynmap texture pack folder. It then indexes the copied block
 * textures by relative name and registers a Dynmap texture record for each game block whose name
 * maps to one of those textures. initialize runs the steps in a fixed order: folders, extraction,
 * scan, pack file, API setup, registration, publish. The texture name set, the two definition
 * objects and the two counters are shared state filled by earlier steps and read by later ones.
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
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.core.block.Block;
import net.minecraft.core.block.Blocks;

import org.dynmap.Log;
import org.dynmap.modsupport.BlockSide;
import org.dynmap.modsupport.BlockTextureRecord;
import org.dynmap.modsupport.ModModelDefinition;
import org.dynmap.modsupport.ModSupportAPI;
import org.dynmap.modsupport.ModSupportImpl;
import org.dynmap.modsupport.ModTextureDefinition;
import org.dynmap.modsupport.PlantBlockModel;
import org.dynmap.modsupport.TextureModifier;
import org.dynmap.modsupport.TransparencyMode;

/**
 * BTA Texture System - Extracts textures from the BTA client and mod JARs and registers them with Dynmap.
 */
public class BTATextureSystem {

    private final File dynmapFolder;
    private final File modsDir;
    private final File texturePackDir;

    /**
     * Texture names relative to the scanned block folder, with "/" separators and no ".png"
     * suffix, such as "leaves/oak"; every registration path looks textures up here.
     */
    private final Set<String> availableTextures = new HashSet<>();

    /**
     * Both stay null until initializeModSupport succeeds; registerAllBlocks and publishDefinitions
     * check them before use.
     */
    private ModTextureDefinition textureDef;
    private ModModelDefinition modelDef;

    /**
     * Count successful records and plant models; only plant blocks add a model, so
     * registeredModels never exceeds the number of flora records attempted.
     */
    private int registeredBlocks = 0;
    private int registeredModels = 0;

    private static final String BTA_VERSION = "7.3";
    /**
     * Built from BTA_VERSION so the downloaded release and the cache file name in
     * downloadOrGetBtaJar always match.
     */
    private static final String BTA_DOWNLOAD_URL = "https://github.com/Better-than-Adventure/bta-download-repo/releases/download/v" + BTA_VERSION + "/bta.v" + BTA_VERSION + ".client.jar";

    public BTATextureSystem(File dynmapFolder, File modsDir) {
        this.dynmapFolder = dynmapFolder;
        this.modsDir = modsDir;
        this.texturePackDir = new File(dynmapFolder, "texturepacks/bta");
    }

    /**
     * Order matters: extraction needs the folders, registration reads the names found by the scan
     * and needs the definitions from initializeModSupport, and publishing must come last so it
     * includes every record.
     */
    public void initialize() {
        Log.info("[BTATextureSystem] ========== INITIALIZATION START ==========");
        createDirectories();
        extractTextures();
        scanAvailableTextures();
        writeTexturePackFile();
        initializeModSupport();
        registerAllBlocks();
        publishDefinitions();
        Log.info("[BTATextureSystem] ========== INITIALIZATION COMPLETE ==========");
        Log.info("[BTATextureSystem] Textures: " + availableTextures.size() + ", Blocks: " + registeredBlocks + ", Models: " + registeredModels);
    }

    /**
     * Overwrites texture.txt on each run with a fixed name and format line; it relies on
     * createDirectories having made the folder, and an IOException is only logged.
     */
    private void writeTexturePackFile() {
        File outputFile = new File(texturePackDir, "texture.txt");
        try (PrintWriter writer = new PrintWriter(new FileWriter(outputFile))) {
            writer.println("name:BTA Textures");
            writer.println("format:1.0");
            Log.info("[BTATextureSystem] Texture pack file written: " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            Log.severe("[BTATextureSystem] Failed to write texture pack file: " + e.getMessage());
        }
    }

    private void createDirectories() {
        texturePackDir.mkdirs();
        new File(texturePackDir, "assets/minecraft/textures/block").mkdirs();
    }

    /**
     * A missing client JAR skips only the base textures; mod extraction still runs, though with no
     * base textures the scan finds little and few blocks register.
     */
    private void extractTextures() {
        Log.info("[BTATextureSystem] Extracting textures from JARs...");

        File btaJar = downloadOrGetBtaJar();
        if (btaJar != null && btaJar.exists()) {
            int blockCount = extractFromJar(btaJar, "assets/minecraft/textures/block/", new File(texturePackDir, "assets/minecraft/textures/block"));
            extractFromJar(btaJar, "assets/minecraft/textures/colormap/", new File(texturePackDir, "assets/minecraft/textures/colormap"));
            Log.info("[BTATextureSystem] Extracted " + blockCount + " BTA textures");
        } else {
            Log.warning("[BTATextureSystem] BTA JAR not found and download failed");
        }

        extractModTextures("better-with-aether", "aether");
        extractModTextures("stardew", "stardew");
    }

    private File downloadOrGetBtaJar() {
        File cacheDir = new File(dynmapFolder, "cache");
        // The folder must exist before the part file below is written.
        cacheDir.mkdirs();

        // The version is part of the file name, so changing BTA_VERSION causes a new download. An
        // existing file, only ever a complete download, is reused without any further check.
        File btaJar = new File(cacheDir, "bta-client-" + BTA_VERSION + ".jar");

        if (btaJar.exists()) {
            Log.info("[BTATextureSystem] Using cached BTA client JAR: " + btaJar.getName());
            return btaJar;
        }

        Log.info("[BTATextureSystem] Downloading BTA client JAR from GitHub...");
        // The download goes to a part file that takes the cache name only once it is complete.
        File partJar = new File(cacheDir, btaJar.getName() + ".part");
        try (InputStream in = new URL(BTA_DOWNLOAD_URL).openStream()) {
            // REPLACE_EXISTING lets a part file left by an earlier failed run be overwritten.
            Files.copy(in, partJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(partJar.toPath(), btaJar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.info("[BTATextureSystem] Downloaded BTA client JAR: " + btaJar.getName());
            return btaJar;
        } catch (Exception e) {
            // Any failure, including a partly written file, removes the part file so the next run
            // starts a fresh download, and null tells the caller to skip base extraction.
            partJar.delete();
            Log.severe("[BTATextureSystem] Failed to download BTA JAR: " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies block textures from the first JAR in the mods folder whose name starts with jarPrefix
     * (ignoring case) and ends in ".jar" (case-sensitive), into assets/<namespace>/textures/block;
     * with no folder or no match it returns silently.
     */
    private void extractModTextures(String jarPrefix, String namespace) {
        if (modsDir == null || !modsDir.exists()) return;

        File[] modFiles = modsDir.listFiles((dir, name) ->
                name.toLowerCase().startsWith(jarPrefix.toLowerCase()) && name.endsWith(".jar"));

        if (modFiles == null || modFiles.length == 0) return;

        File modJar = modFiles[0];
        File destDir = new File(texturePackDir, "assets/" + namespace + "/textures/block");
        int count = extractFromJar(modJar, "assets/" + namespace + "/textures/block/", destDir);
        Log.info("[BTATextureSystem] Extracted " + count + " " + namespace + " textures");
    }

    /**
     * Copies every non-directory PNG under prefix to destDir, keeping the path below prefix, and
     * returns how many were copied; existing files are overwritten.
     */
    private int extractFromJar(File jarFile, String prefix, File destDir) {
        if (!destDir.exists()) destDir.mkdirs();
        int count = 0;
        try (JarFile jar = new JarFile(jarFile)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name.startsWith(prefix) && !entry.isDirectory() && name.endsWith(".png")) {
                    // Subfolders are kept: "assets/minecraft/textures/block/leaves/oak.png"
                    // becomes destDir/leaves/oak.png, which the scan later names "leaves/oak".
                    String relativePath = name.substring(prefix.length());
                    File destFile = new File(destDir, relativePath);
                    // An entry whose relative path resolves outside destDir, for example one
                    // containing "../", is logged and skipped instead of written.
                    if (!isInsideDirectory(destDir, destFile)) {
                        Log.warning("[BTATextureSystem] Skipping entry outside target folder: " + name);
                        continue;
                    }
                    // Nested paths need their parent folders created before the output stream
                    // opens.
                    destFile.getParentFile().mkdirs();
                    try (InputStream in = jar.getInputStream(entry); FileOutputStream out = new FileOutputStream(destFile)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = in.read(buffer)) != -1) out.write(buffer, 0, bytesRead);
                        // Counted only after the whole entry has been written.
                        count++;
                    }
                }
            }
        } catch (IOException e) {
            Log.warning("[BTATextureSystem] Extract failed: " + e.getMessage());
        }
        return count;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and Path.startsWith compares whole name
     * elements, so ".../block2/x.png" is not counted as inside ".../block".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        return file.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath());
    }

    /**
     * Only the minecraft namespace folder is indexed, so names are relative to the same path that
     * initializeModSupport sets on the texture definition.
     */
    private void scanAvailableTextures() {
        File scanDir = new File(texturePackDir, "assets/minecraft/textures/block");
        scanTextureDir(scanDir, "");
        Log.info("[BTATextureSystem] Found " + availableTextures.size() + " textures");
    }

    /**
     * Walks the tree depth-first, building the prefix from folder names: dir/sapling/oak.png with
     * an empty starting prefix yields "sapling/oak".
     */
    private void scanTextureDir(File dir, String prefix) {
        if (!dir.exists()) return;
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error or a non-directory, so such a folder is skipped.
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                String newPrefix = prefix.isEmpty() ? file.getName() : prefix + "/" + file.getName();
                scanTextureDir(file, newPrefix);
            } else if (file.getName().endsWith(".png")) {
                // Removes every ".png" occurrence in the file name, not only the suffix.
                String texName = file.getName().replace(".png", "");
                String fullName = prefix.isEmpty() ? texName : prefix + "/" + texName;
                availableTextures.add(fullName);
            }
        }
    }

    /**
     * Each null result stops setup early and leaves later fields null, which registerAllBlocks
     * treats as not initialized; a texture definition without a model definition is still
     * published later.
     */
    private void initializeModSupport() {
        Log.info("[BTATextureSystem] Initializing ModSupportAPI...");

        ModSupportImpl.init();
        Log.info("[BTATextureSystem] ModSupportImpl.init() called");

        ModSupportAPI api = ModSupportAPI.getAPI();
        if (api == null) {
            Log.severe("[BTATextureSystem] ModSupportAPI.getAPI() returned null after init!");
            return;
        }
        Log.info("[BTATextureSystem] ModSupportAPI obtained: " + api.getClass().getName());

        textureDef = api.getModTextureDefinition("bta", "1.0");
        if (textureDef == null) {
            Log.severe("[BTATextureSystem] getModTextureDefinition returned null!");
            return;
        }
        Log.info("[BTATextureSystem] ModTextureDefinition obtained: " + textureDef.getClass().getName());

        modelDef = textureDef.getModelDefinition();
        if (modelDef == null) {
            Log.severe("[BTATextureSystem] getModelDefinition returned null!");
            return;
        }
        Log.info("[BTATextureSystem] ModModelDefinition obtained: " + modelDef.getClass().getName());

        // Texture names given to records are relative to this path, matching the names produced by
        // scanAvailableTextures.
        String texturePath = "assets/minecraft/textures/block/";
        textureDef.setTexturePath(texturePath);
        Log.info("[BTATextureSystem] Texture path set to: " + texturePath);
    }

    private void registerAllBlocks() {
        if (textureDef == null || modelDef == null) {
            Log.severe("[BTATextureSystem] Cannot register blocks - API not initialized");
            return;
        }

        Log.info("[BTATextureSystem] Registering blocks...");

        // Block IDs index the array directly, so the loop is bounded by both the array length and
        // highestBlockId + 1; null slots are unused IDs.
        Block<?>[] blocksList = Blocks.blocksList;
        int maxBlockId = Blocks.highestBlockId + 1;

        for (int id = 0; id < blocksList.length && id < maxBlockId; id++) {
            Block<?> block = blocksList[id];
            if (block == null) continue;

            String blockKey = block.getKey();
            if (blockKey == null || blockKey.isEmpty()) continue;

            // A key such as "tile.stone" gives blockName "stone" and the Dynmap name
            // "minecraft:stone"; keys without the prefix are used unchanged.
            String blockName = blockKey.startsWith("tile.") ? blockKey.substring(5) : blockKey;
            String dynmapName = "minecraft:" + blockName;

            try {
                // Failures are caught per block so one bad block does not stop the rest.
                registerBlock(dynmapName, blockName, block);
            } catch (Exception e) {
                Log.warning("[BTATextureSystem] Failed to register " + dynmapName + ": " + e.getMessage());
            }
        }

        Log.info("[BTATextureSystem] Registered " + registeredBlocks + " blocks, " + registeredModels + " models");
    }

    /**
     * The first matching test wins, so a name matching several, such as one containing both
     * "shrub" and "leaves", is registered as flora; grass, log and planks tests need exact
     * prefixes, so "tallgrass" never reaches isGrass.
     */
    private void registerBlock(String dynmapName, String blockName, Block<?> block) {
        String className = block.getClass().getSimpleName();

        if (isFlora(blockName, className)) {
            registerFloraBlock(dynmapName, blockName);
        } else if (isLeaves(blockName, className)) {
            registerLeavesBlock(dynmapName, blockName);
        } else if (isGrass(blockName)) {
            registerGrassBlock(dynmapName, blockName);
        } else if (isLog(blockName)) {
            registerLogBlock(dynmapName, blockName);
        } else if (isPlanks(blockName)) {
            registerPlanksBlock(dynmapName, blockName);
        } else {
            registerGenericBlock(dynmapName, blockName);
        }
    }

    /**
     * Matches by substring of the block name or by the block's Java class name, so a flora
     * subclass with an unrelated name is still caught.
     */
    private boolean isFlora(String name, String className) {
        String lower = name.toLowerCase();
        return lower.contains("flower") || lower.contains("tallgrass") || lower.contains("sapling") ||
                lower.contains("mushroom") || lower.contains("deadbush") || lower.contains("fern") ||
                lower.contains("algae") || lower.contains("spinifex") || lower.contains("shrub") ||
                className.contains("TallGrass") || className.contains("Flower") || className.contains("Sapling") || className.contains("Mushroom");
    }

    private boolean isLeaves(String name, String className) {
        return name.toLowerCase().contains("leaves") || className.contains("Leaves");
    }

    private boolean isGrass(String name) {
        String lower = name.toLowerCase();
        return lower.equals("grass") || lower.startsWith("grass.");
    }

    private boolean isLog(String name) {
        return name.toLowerCase().startsWith("log.");
    }

    private boolean isPlanks(String name) {
        return name.toLowerCase().startsWith("planks.");
    }

    /**
     * Adds a plant model and a transparent texture record whose two patches (indices 0 and 1)
     * share one texture; blocks with no matching texture are skipped without a log line.
     */
    private void registerFloraBlock(String dynmapName, String blockName) {
        String textureName = findFloraTexture(blockName);
        if (textureName == null) return;

        try {
            PlantBlockModel plant = modelDef.addPlantModel(dynmapName);
            // The model counter rises even if the texture record below is not created.
            if (plant != null) registeredModels++;

            BlockTextureRecord rec = textureDef.addBlockTextureRecord(dynmapName);
            if (rec != null) {
                rec.setTransparencyMode(TransparencyMode.TRANSPARENT);
                // Only tall grass and ferns get the grass colour tint; other plants keep their
                // texture colours.
                TextureModifier modifier = needsGrassTint(blockName) ? TextureModifier.GRASSTONED : TextureModifier.NONE;
                rec.setPatchTexture(textureName, modifier, 0);
                rec.setPatchTexture(textureName, modifier, 1);
                registeredBlocks++;
            }
        } catch (Exception e) {
            Log.warning("[BTATextureSystem] Flora registration failed for " + dynmapName + ": " + e.getMessage());
        }
    }

    private boolean needsGrassTint(String blockName) {
        String lower = blockName.toLowerCase();
        return lower.contains("tallgrass") || lower.contains("fern");
    }

    /**
     * For "flower.red" the candidates are "flower_red", "flower_red/0", "flower/red/0" and
     * "flower/red", tried in that order; the prefix-specific forms below are tried only after all
     * four fail.
     */
    private String findFloraTexture(String blockName) {
        String base = blockName.replace(".", "_");
        String[] candidates = {
                base,
                base + "/0",
                blockName.replace(".", "/") + "/0",
                blockName.replace(".", "/"),
        };
        for (String candidate : candidates) {
            if (availableTextures.contains(candidate)) return candidate;
        }

        if (blockName.startsWith("flower.")) {
            String color = blockName.substring(7);
            String tex = "flower_" + color + "/0";
            if (availableTextures.contains(tex)) return tex;
        }
        if (blockName.startsWith("sapling.")) {
            // For "sapling.cherry.big" the variant is "cherry_big", giving "sapling/cherry_big".
            String variant = blockName.substring(8).replace(".", "_");
            String tex = "sapling/" + variant;
            if (availableTextures.contains(tex)) return tex;
        }
        if (blockName.startsWith("mushroom.")) {
            String variant = blockName.substring(9);
            String tex = "mushroom_" + variant;
            if (availableTextures.contains(tex)) return tex;
        }
        return null;
    }

    /**
     * Leaves are transparent and use one texture on every face; no plant model is added, so they
     * add to registeredBlocks only.
     */
    private void registerLeavesBlock(String dynmapName, String blockName) {
        String textureName = findLeavesTexture(blockName);
        if (textureName == null) return;

        try {
            BlockTextureRecord rec = textureDef.addBlockTextureRecord(dynmapName);
            if (rec != null) {
                rec.setTransparencyMode(TransparencyMode.TRANSPARENT);
                TextureModifier modifier = needsFoliageTint(blockName) ? TextureModifier.FOLIAGETONED : TextureModifier.NONE;
                rec.setSideTexture(textureName, modifier, BlockSide.ALLFACES);
                registeredBlocks++;
            }
        } catch (Exception e) {
            Log.warning("[BTATextureSystem] Leaves registration failed for " + dynmapName + ": " + e.getMessage());
        }
    }

    /**
     * Tinting is the default; only names containing one of the four listed words keep their own
     * colours.
     */
    private boolean needsFoliageTint(String blockName) {
        String lower = blockName.toLowerCase();
        return !lower.contains("cherry") && !lower.contains("cacao") && !lower.contains("golden") && !lower.contains("aether");
    }

    /**
     * For "leaves.oak" the variant is "oak", so "leaves/oak", then "leaves_oak", then
     * "leaves/oak_fancy" are tried.
     */
    private String findLeavesTexture(String blockName) {
        String variant = blockName.replace("leaves.", "").replace(".", "_");
        String[] candidates = {
                "leaves/" + variant,
                "leaves_" + variant,
                "leaves/" + variant + "_fancy",
        };
        for (String candidate : candidates) {
            if (availableTextures.contains(candidate)) return candidate;
        }
        return null;
    }

    /**
     * For "grass.retro" the base is "grass_retro", so "grass_retro/top" is tried before the shared
     * "grass/top"; the bottom falls back to "dirt".
     */
    private void registerGrassBlock(String dynmapName, String blockName) {
        String baseName = blockName.replace(".", "_");
        String topTex = findTexture(baseName + "/top", "grass/top");
        String sideTex = findTexture(baseName + "/side", "grass/side");
        String bottomTex = findTexture(baseName + "/bottom", "dirt");

        // Top and side are required; a missing bottom alone does not stop registration.
        if (topTex == null || sideTex == null) return;

        try {
            BlockTextureRecord rec = textureDef.addBlockTextureRecord(dynmapName);
            if (rec != null) {
                // Scorched variants skip the grass tint on top and sides; the bottom is never
                // tinted.
                boolean isScorched = blockName.contains("scorched");
                TextureModifier modifier = isScorched ? TextureModifier.NONE : TextureModifier.GRASSTONED;
                rec.setSideTexture(topTex, modifier, BlockSide.TOP);
                rec.setSideTexture(sideTex, modifier, BlockSide.ALLSIDES);
                // "dirt" is used here even when the scan did not find it.
                rec.setSideTexture(bottomTex != null ? bottomTex : "dirt", TextureModifier.NONE, BlockSide.BOTTOM);
                registeredBlocks++;
            }
        } catch (Exception e) {
            Log.warning("[BTATextureSystem] Grass registration failed for " + dynmapName + ": " + e.getMessage());
        }
    }

    /**
     * For "log.oak" the side is "log/oak_side" or "log_oak_side"; without a side texture nothing
     * registers, and a missing top reuses the side on both ends.
     */
    private void registerLogBlock(String dynmapName, String blockName) {
        String variant = blockName.replace("log.", "").replace(".", "_");
        String sideTex = findTexture("log/" + variant + "_side", "log_" + variant + "_side");
        if (sideTex == null) return;

        String topTex = findTexture("log/" + variant + "_top", "log_" + variant + "_top");

        try {
            BlockTextureRecord rec = textureDef.addBlockTextureRecord(dynmapName);
            if (rec != null) {
                rec.setSideTexture(sideTex, BlockSide.ALLSIDES);
                rec.setSideTexture(topTex != null ? topTex : sideTex, BlockSide.TOP);
                rec.setSideTexture(topTex != null ? topTex : sideTex, BlockSide.BOTTOM);
                registeredBlocks++;
            }
        } catch (Exception e) {
            Log.warning("[BTATextureSystem] Log registration failed for " + dynmapName + ": " + e.getMessage());
        }
    }

    /**
     * For "planks.oak" the texture is "planks/oak" or "planks_oak", applied to all six faces.
     */
    private void registerPlanksBlock(String dynmapName, String blockName) {
        String variant = blockName.replace("planks.", "").replace(".", "_");
        String tex = findTexture("planks/" + variant, "planks_" + variant);
        if (tex == null) return;

        try {
            BlockTextureRecord rec = textureDef.addBlockTextureRecord(dynmapName);
            if (rec != null) {
                rec.setSideTexture(tex, BlockSide.ALLFACES);
                registeredBlocks++;
            }
        } catch (Exception e) {
            Log.warning("[BTATextureSystem] Planks registration failed for " + dynmapName + ": " + e.getMessage());
        }
    }

    /**
     * Tries one texture for every face first, such as "ore_iron" or "ore/iron" for "ore.iron";
     * only when neither exists does it look for separate side and top textures.
     */
    private void registerGenericBlock(String dynmapName, String blockName) {
        String baseName = blockName.replace(".", "_");
        String tex = findTexture(baseName, blockName.replace(".", "/"));

        if (tex != null) {
            try {
                BlockTextureRecord rec = textureDef.addBlockTextureRecord(dynmapName);
                if (rec != null) {
                    rec.setSideTexture(tex, BlockSide.ALLFACES);
                    registeredBlocks++;
                }
            } catch (Exception e) {
                Log.warning("[BTATextureSystem] Generic registration failed for " + dynmapName + ": " + e.getMessage());
            }
            return;
        }

        String sideTex = findTexture(baseName + "_side", baseName + "/side");
        String topTex = findTexture(baseName + "_top", baseName + "/top");

        // Either texture alone is enough: a block with only "stone_top" uses it for sides, top and
        // bottom; with neither, the block is skipped without a log line.
        if (sideTex != null || topTex != null) {
            try {
                BlockTextureRecord rec = textureDef.addBlockTextureRecord(dynmapName);
                if (rec != null) {
                    String side = sideTex != null ? sideTex : topTex;
                    String top = topTex != null ? topTex : sideTex;
                    rec.setSideTexture(side, BlockSide.ALLSIDES);
                    rec.setSideTexture(top, BlockSide.TOP);
                    rec.setSideTexture(top, BlockSide.BOTTOM);
                    registeredBlocks++;
                }
            } catch (Exception e) {
                Log.warning("[BTATextureSystem] Generic registration failed for " + dynmapName + ": " + e.getMessage());
            }
        }
    }

    /**
     * Returns the first candidate present in availableTextures, skipping nulls, so argument order
     * sets priority; null when none match.
     */
    private String findTexture(String... candidates) {
        for (String candidate : candidates) {
            if (candidate != null && availableTextures.contains(candidate)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Each definition is published only if setup created it, and the boolean result is only
     * logged.
     */
    private void publishDefinitions() {
        Log.info("[BTATextureSystem] Publishing definitions...");

        if (textureDef != null) {
            boolean textureResult = textureDef.publishDefinition();
            Log.info("[BTATextureSystem] Texture definition published: " + textureResult);
        }

        if (modelDef != null) {
            boolean modelResult = modelDef.publishDefinition();
            Log.info("[BTATextureSystem] Model definition published: " + modelResult);
        }

        File renderdataDir = new File(dynmapFolder, "renderdata");
        Log.info("[BTATextureSystem] Calling ModSupportImpl.complete() with: " + renderdataDir.getParentFile().getAbsolutePath());
        // complete is called whether or not any definition was published, and receives the parent
        // of renderdata, which is dynmapFolder itself.
        ModSupportImpl.complete(renderdataDir.getParentFile());
        Log.info("[BTATextureSystem] ModSupportImpl.complete() finished");
    }
}
