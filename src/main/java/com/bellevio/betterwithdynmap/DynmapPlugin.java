package com.bellevio.betterwithdynmap;

import com.bellevio.betterwithdynmap.storage.BTAMapStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.block.Blocks;
import net.minecraft.core.world.World;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

import org.dynmap.ColorScheme;
import org.dynmap.DynmapCommonAPIListener;
import org.dynmap.DynmapCore;
import org.dynmap.Log;
import org.dynmap.MapManager;
import org.dynmap.common.DynmapListenerManager;
import org.dynmap.hdmap.HDBlockStateTextureMap;
import org.dynmap.renderer.DynmapBlockState;

/**
 * Main plugin class for Dynmap on Better Than Adventure
 */
public class DynmapPlugin {

    public static DynmapPlugin plugin;
    /**
     * The whole array is replaced each time initializeBlockStates runs.
     */
    public static DynmapBlockState[] stateByID; // BTA block ID -> DynmapBlockState

    private DynmapCore core;
    private BTAServer server;
    private MinecraftServer mcServer;
    private boolean enabled = false;

    private final Map<String, BTAWorld> worlds = new HashMap<>();
    private final ConcurrentLinkedQueue<Runnable> scheduledTasks = new ConcurrentLinkedQueue<>();

    public DynmapPlugin() {
        // The static reference points at the most recently constructed instance.
        plugin = this;
    }

    /**
     * Initialize block states from BTA block registry
     */
    public void initializeBlockStates() {
        Log.info("[DynmapPlugin] Initializing block states...");

        // Allocate array for all block+metadata combinations
        // stateByID[blockId * 256 + meta] = DynmapBlockState
        int maxBlockId = Blocks.highestBlockId + 1;
        // Each block ID gets 256 consecutive slots, one per metadata value. Every ID from 0 to
        // highestBlockId has room, even IDs with no registered block.
        stateByID = new DynmapBlockState[maxBlockId * 256];

        // Initialize with AIR as default for all metadata values
        java.util.Arrays.fill(stateByID, DynmapBlockState.AIR);

        Log.info("[DynmapPlugin] Created stateByID array: size=" + stateByID.length + ", maxBlockId=" + maxBlockId);

        int registeredCount = 0;
        net.minecraft.core.block.Block<?>[] blocksList = Blocks.blocksList;

        // Both bounds keep the index inside stateByID, even if blocksList is longer than
        // highestBlockId + 1.
        for (int id = 0; id < blocksList.length && id < maxBlockId; id++) {
            net.minecraft.core.block.Block<?> block = blocksList[id];
            if (block == null) continue;

            // Get block name
            String blockKey = block.getKey();
            String blockName = convertBtaKeyToDynmap(blockKey);
            String materialName = "SOLID";
            try {
                if (block.getMaterial() != null) {
                    materialName = block.getMaterial().toString();
                }
            } catch (Exception e) {
                // Ignore - material not available
            }

            // Create a DynmapBlockState for each metadata value
            // Each metadata value gets its own unique DynmapBlockState
            DynmapBlockState baseState = null;
            for (int meta = 0; meta < 256; meta++) {
                String stateName = "meta=" + meta;
                // Shifting by 8 equals multiplying by 256, and meta is always below 256, so this
                // matches the blockId * 256 + meta layout; for example, id 3 with meta 5 lands at
                // 3 * 256 + 5 = 773.
                int stateIdx = (id << 8) | meta;
                // Only meta 0 carries the legacy block ID. Every other variant gets -1.
                int legacyId = (meta == 0) ? id : -1;

                // The first state created, meta 0, has a null base and becomes the base. The other
                // 255 are attached to it, so each block has 256 state variants.
                DynmapBlockState state = new DynmapBlockState(baseState, meta, blockName, stateName, materialName, legacyId);
                if (baseState == null) {
                    baseState = state; // First state is the base
                }

                stateByID[stateIdx] = state;

                // Set additional properties
                try {
                    // The solid lookup is wrapped for each meta so that a failed array access only
                    // skips setSolid. The states are still registered.
                    if (Blocks.solid[id]) {
                        state.setSolid();
                    }
                } catch (Exception e) {
                    // Ignore if array access fails
                }
            }

            registeredCount++;

            // Log first few for debugging
            if (registeredCount <= 5) {
                Log.info("[DynmapPlugin] Sample block state: id=" + id + ", key=" + blockKey + ", dynmapName=" + blockName);
            }
        }

        Log.info("[DynmapPlugin] Registered " + registeredCount + " BTA block types for Dynmap");
    }

    /**
     * Convert BTA block key to Dynmap format (minecraft namespace)
     * BTA uses: tile.stone, tile.grass, etc.
     * Dynmap uses: minecraft:stone, minecraft:grass, etc.
     */
    private String convertBtaKeyToDynmap(String btaKey) {
        // A missing key maps to air, so a block with no key still gets a name.
        if (btaKey == null || btaKey.isEmpty()) {
            return "minecraft:air";
        }

        // Remove "tile." prefix if present
        String name = btaKey;
        if (name.startsWith("tile.")) {
            // Five is the length of "tile.". For example, "tile.aether.log" becomes "aether.log"
            // here and then "aether:log" below.
            name = name.substring(5);
        }

        // Handle Aether blocks
        String namespace = "minecraft";
        if (name.startsWith("aether.")) {
            namespace = "aether";
            // Seven is the length of "aether.".
            name = name.substring(7);
        }
        // Handle Stardew blocks
        else if (name.startsWith("stardew.")) {
            namespace = "stardew";
            // Eight is the length of "stardew.".
            name = name.substring(8);
        }

        return namespace + ":" + name;
    }

    /**
     * Add BTA season info to the client update data.
     */
    private static int seasonDebugCount = 0;
    private void addBTASeasonInfo(org.dynmap.ClientUpdateEvent e) {
        try {
            if (e.world instanceof BTAWorld) {
                BTAWorld btaWorld = (BTAWorld) e.world;
                World mcWorld = btaWorld.getWorld();
                if (mcWorld == null) {
                    // The debug counter is shared and static. The null-world, sample and
                    // non-BTAWorld messages all use the same budget, so at most 10 lines are
                    // logged in total.
                    if (seasonDebugCount < 5) {
                        Log.info("[SeasonHook] mcWorld is null for " + btaWorld.getName());
                        seasonDebugCount++;
                    }
                    return;
                }

                // Get season data
                String season = BTASeasonDetector.getCurrentSeasonForDisplay(mcWorld);
                int totalDay = BTASeasonDetector.getTotalWorldDay(mcWorld);
                float seasonProgress = BTASeasonDetector.getSeasonProgress(mcWorld);

                // Get world time data
                long worldTime = mcWorld.getWorldTime();

                if (seasonDebugCount < 10) {
                    Log.info("[SeasonHook] world=" + btaWorld.getName() + " season=" + season + " day=" + totalDay + " progress=" + seasonProgress + " worldTime=" + worldTime);
                    seasonDebugCount++;
                }

                // Add to the update data
                e.update.put("season", season);
                e.update.put("dayInSeason", totalDay);
                e.update.put("seasonProgress", seasonProgress);
                e.update.put("seasonName", BTASeasonDetector.getSeasonDisplayName(season));
            } else if (seasonDebugCount < 5) {
                Log.info("[SeasonHook] e.world is NOT BTAWorld: " + (e.world != null ? e.world.getClass().getName() : "null"));
                seasonDebugCount++;
            }

        } catch (Exception ex) {
            // Failures are logged and swallowed, so a client update is still sent without season
            // fields.
            Log.info("[SeasonHook] Exception: " + ex.getMessage());
        }
    }

    private int tickCount = 0;

    public void onServerTick() {
        if (!enabled) return;

        tickCount++;

        // Move delayed tasks that are due into the task queue
        processDelayedTasks();

        // Set current world for water color multiplier (once per tick)
        if (mcServer != null && !worlds.isEmpty()) {
            // Only one world is set per tick, whichever one the map yields first.
            BTAWorld btaWorld = worlds.values().iterator().next();
            if (btaWorld != null) {
                BTAWaterColorMultiplier.setCurrentWorld(btaWorld.getWorld());
            }
        }

        int maxTasks = 10; // Process up to 10 tasks per tick to avoid lag
        int tasksRun = 0;
        Runnable task;
        // The count is checked before poll(), so reaching the limit never dequeues a task that
        // would then be dropped. A task that throws is not counted, so a tick can run more than 10
        // tasks when some fail.
        while (tasksRun < maxTasks && (task = scheduledTasks.poll()) != null) {
            try {
                task.run();
                tasksRun++;
            } catch (Exception e) {
                Log.severe("Error executing scheduled task", e);
            }
        }
    }

    public void onBlockChange(String worldName, int x, int y, int z) {
        if (!enabled || core == null) {
            return;
        }

        // Mark the position as needing render update
        // Dynmap's MapManager requires: worldName, x, y, z, and a "reason" string
        MapManager mm = core.getMapManager();
        if (mm != null) {
            mm.touch(worldName, x, y, z, "blockchange");
        }
    }

    public void onPlayerJoin(PlayerServer player) {
        if (!enabled || core == null) return;

        // A join is handled on a later server tick through the task queue, while a quit below is
        // processed at once.
        scheduleTask(() -> {
            BTAPlayer dp = new BTAPlayer(player);
            core.listenerManager.processPlayerEvent(DynmapListenerManager.EventType.PLAYER_JOIN, dp);
        });
    }

    public void onPlayerQuit(PlayerServer player) {
        if (!enabled || core == null) return;

        BTAPlayer dp = new BTAPlayer(player);
        core.listenerManager.processPlayerEvent(DynmapListenerManager.EventType.PLAYER_QUIT, dp);
    }

    public void scheduleTask(Runnable task) {
        scheduledTasks.add(task);
    }

    private final java.util.concurrent.ConcurrentHashMap<Runnable, Long> delayedTasks = new java.util.concurrent.ConcurrentHashMap<>();

    public void scheduleDelayedTask(Runnable task, long delayTicks) {
        // The due tick is relative to tickCount, which only advances while enabled. For example,
        // at tickCount 100 with a delay of 20, the task moves to the queue on tick 120. Tasks are
        // keyed by the Runnable itself, so scheduling the same instance again replaces its
        // previous due tick.
        long executeAt = tickCount + delayTicks;
        delayedTasks.put(task, executeAt);
    }

    private void processDelayedTasks() {
        // ConcurrentHashMap iteration tolerates removal during forEach. Due tasks move to the
        // queue in the same tick that runs them, because this is called before the queue is
        // drained.
        delayedTasks.forEach((task, executeAt) -> {
            if (tickCount >= executeAt) {
                delayedTasks.remove(task);
                scheduledTasks.add(task);
            }
        });
    }

    private void resizeColorSchemes() {
        // Expand color schemes to handle all BTA block IDs
        int maxBlockId = Blocks.highestBlockId + 1;
        Log.info("Configuring colorschemes for " + maxBlockId + " block IDs...");

        // Copy and apply our BTA-specific colorscheme FIRST
        copyBtaColorscheme();

        // Reset ColorScheme so it reloads from disk
        ColorScheme.reset();

        // Now get the scheme (will load our new file)
        ColorScheme defaultScheme = ColorScheme.getScheme(core, "default");
        // If the scheme cannot be loaded, the colour arrays keep their original size.
        if (defaultScheme != null) {
            // Resize all color arrays to handle all block IDs
            defaultScheme.resizeColorArray(maxBlockId);
            Log.info("Loaded and resized default colorscheme");
        }
    }

    private void copyBtaWaterColormap() {
        File btaTexturepackDir = new File(core.getDataFolder(), "texturepacks/bta");
        File btaWaterColormap = new File(btaTexturepackDir, "assets/minecraft/textures/colormap/water/default.png");

        if (!btaWaterColormap.exists()) {
            Log.warning("[BTAColorMaps] BTA water colormap not found at: " + btaWaterColormap.getAbsolutePath());
            return;
        }

        try {
            // Create misc directory if it doesn't exist
            File miscDir = new File(btaTexturepackDir, "misc");
            if (!miscDir.exists()) {
                miscDir.mkdirs();
            }

            // Copy water colormap to misc/watercolorX.png where Dynmap expects it
            File waterDest = new File(miscDir, "watercolorX.png");

            // Convert from source format (may be indexed) to TYPE_INT_ARGB for Dynmap
            java.awt.image.BufferedImage srcImage = javax.imageio.ImageIO.read(btaWaterColormap);
            // Drawing onto a TYPE_INT_ARGB image converts any source format, including indexed
            // colour, into ARGB before writing.
            java.awt.image.BufferedImage rgbImage = new java.awt.image.BufferedImage(
                srcImage.getWidth(), srcImage.getHeight(), java.awt.image.BufferedImage.TYPE_INT_ARGB);
            java.awt.Graphics2D g = rgbImage.createGraphics();
            g.drawImage(srcImage, 0, 0, null);
            g.dispose();
            javax.imageio.ImageIO.write(rgbImage, "PNG", waterDest);

            Log.info("[BTAColorMaps] Converted and copied BTA water colormap to misc/watercolorX.png (indexed -> ARGB)");

            // Create grayscale water texture so colormap can fully control the color
            createGrayscaleWaterTexture(btaTexturepackDir);
        } catch (Exception e) {
            Log.warning("[BTAColorMaps] Failed to copy water colormap: " + e.getMessage());
        }
    }

    /**
     * Create a grayscale water texture for proper color multiplication
     * Making them grayscale allows the colormap to control the color
     */
    private void createGrayscaleWaterTexture(File btaTexturepackDir) {
        try {
            File blockDir = new File(btaTexturepackDir, "assets/minecraft/textures/block");

            File waterStill = new File(blockDir, "water_still.png");
            File waterFlowing = new File(blockDir, "water_flowing.png");

            // A missing texture is only logged. Both files are written below either way, and
            // existing ones are overwritten.
            if (!waterStill.exists()) {
                Log.warning("[BTAColorMaps] water_still.png not found, creating grayscale texture");
            }

            // Create a simple water texture (16x16)
            int size = 16;
            java.awt.image.BufferedImage grayWater = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_ARGB);

            // Fill every pixel with the same semi-transparent color
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    int r = 50;
                    int g = 75;
                    int b = 75;
                    int a = 180;
                    // For example, a=180, r=50, g=75, b=75 packs to 0xB4324B4B.
                    int argb = (a << 24) | (r << 16) | (g << 8) | b;
                    grayWater.setRGB(x, y, argb);
                }
            }

            // Write as water_still.png (main water)
            javax.imageio.ImageIO.write(grayWater, "PNG", waterStill);

            // Write as water_flowing.png (flowing water gets same treatment)
            javax.imageio.ImageIO.write(grayWater, "PNG", waterFlowing);

            Log.info("[BTAColorMaps] Created grayscale water textures for proper color multiplication");
        } catch (Exception e) {
            Log.warning("[BTAColorMaps] Failed to create grayscale water texture: " + e.getMessage());
        }
    }

    private void copyBtaColorscheme() {
        File colorschemeDir = new File(core.getDataFolder(), "renderdata/colorschemes");
        if (!colorschemeDir.exists()) {
            colorschemeDir.mkdirs();
        }

        File targetFile = new File(colorschemeDir, "default.txt");

        // Load the extracted colorscheme from resources
        try (java.io.InputStream is = getClass().getClassLoader().getResourceAsStream("extracted/colorschemes/default.txt")) {
            if (is != null) {
                // REPLACE_EXISTING overwrites the colorscheme on every start, so local edits to
                // default.txt do not survive.
                java.nio.file.Files.copy(is, targetFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                Log.info("Copied BTA colorscheme to " + targetFile.getAbsolutePath());
            } else {
                Log.warning("Could not find BTA colorscheme in JAR");
            }
        } catch (Exception e) {
            Log.info("Colorscheme already exists or copy failed: " + e.getMessage());
        }
    }

    private void copyBtaShaders() {
        // Copy custom shaders
        File customShaders = new File(core.getDataFolder(), "custom-shaders.txt");
        copyResourceFile("extracted/custom-shaders.txt", customShaders);
        Log.info("Copied BTA custom shaders");

        // Copy custom perspectives (for Nether y=128-256)
        File customPerspectives = new File(core.getDataFolder(), "custom-perspectives.txt");
        copyResourceFile("extracted/custom-perspectives.txt", customPerspectives);
        Log.info("Copied BTA custom perspectives (for Nether y=128-256)");

        // Copy templates
        File templatesDir = new File(core.getDataFolder(), "templates");
        if (!templatesDir.exists()) {
            templatesDir.mkdirs();
        }

        File normalTemplate = new File(templatesDir, "normal-hires.txt");
        copyResourceFile("extracted/templates/normal-hires.txt", normalTemplate);
        Log.info("Copied BTA templates");
    }

    private void copyBtaWebComponents() {
        // Copy BTA clock script
        File webJsDir = new File(core.getDataFolder(), "web/js");
        if (!webJsDir.exists()) {
            webJsDir.mkdirs();
        }

        File clockScript = new File(webJsDir, "btaclock.js");
        copyResourceFile("web/js/btaclock.js", clockScript);
        Log.info("Copied BTA web components (btaclock.js)");

        // Copy Aether dimension icons
        File webImagesDir = new File(core.getDataFolder(), "web/images");
        if (!webImagesDir.exists()) {
            webImagesDir.mkdirs();
        }

        File aetherFlat = new File(webImagesDir, "block_aether_flat.png");
        copyResourceFile("web/images/block_aether_flat.png", aetherFlat);

        File aetherSurface = new File(webImagesDir, "block_aether_surface.png");
        copyResourceFile("web/images/block_aether_surface.png", aetherSurface);

        Log.info("Copied Aether dimension icons");
    }

    /**
     * Returns true only when the resource exists and the copy succeeded. An existing target is
     * overwritten.
     */
    private boolean copyResourceFile(String resourcePath, File targetFile) {
        try (java.io.InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            if (is != null) {
                java.nio.file.Files.copy(is, targetFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                return true;
            }
        } catch (Exception e) {
            Log.warning("Failed to copy " + resourcePath + ": " + e.getMessage());
        }
        return false;
    }

    private void copyDefaultConfiguration(File dataFolder) {
        // Copy configuration.txt if it doesn't exist
        File configFile = new File(dataFolder, "configuration.txt");
        // configuration.txt is only written when missing, unlike the shaders, templates and web
        // files, which are overwritten on every start.
        if (!configFile.exists()) {
            if (copyResourceFile("extracted/configuration.txt", configFile)) {
                Log.info("Copied default BTA configuration");
            }
        }

        // Copy worlds.txt if it doesn't exist
        File worldsFile = new File(dataFolder, "worlds.txt");
        if (!worldsFile.exists()) {
            if (copyResourceFile("extracted/worlds.txt", worldsFile)) {
                Log.info("Copied default BTA worlds configuration");
            }
        }
    }

    private void loadWorlds() {
        if (mcServer == null) return;

        // Iterate through dimension IDs -1 to 10
        for (int dim = -1; dim <= 10; dim++) {
            try {
                World world = mcServer.getDimensionWorld(dim);
                if (world != null) {
                    String name = BTAWorld.getWorldName(world);
                    BTAWorld btaWorld = new BTAWorld(this, world);
                    worlds.put(name, btaWorld);
                    core.processWorldLoad(btaWorld);
                    Log.info("Loaded world: " + name + " (dimension " + dim + ")");
                }
            } catch (Exception e) {
                // Dimension might not exist
            }
        }
    }

    public BTAWorld getWorld(String name) {
        return worlds.get(name);
    }

    public Map<String, BTAWorld> getWorlds() {
        return worlds;
    }

    public DynmapCore getCore() {
        return core;
    }

    public MinecraftServer getMinecraftServer() {
        return mcServer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onServerStarted(MinecraftServer server) {
        this.mcServer = server;

        // Initialize data folder
        File dataFolder = new File(".", "dynmap");
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        // Copy default configuration and worlds files
        copyDefaultConfiguration(dataFolder);

        // Initialize server implementation
        this.server = new BTAServer(this);

        // Create DynmapCore
        this.core = new DynmapCore();

        // Set plugin jar file
        this.core.setPluginJarFile(BetterWithDynmapMod.jarfile);

        // Set core configuration
        core.setPluginVersion(BetterWithDynmapMod.VERSION, "BTA");
        core.setMinecraftVersion("b1.7.3");
        core.setDataFolder(dataFolder);
        core.setServer(this.server);

        // Initialize block states BEFORE enableCore
        initializeBlockStates();

        // Initialize configuration
        if (!core.initConfiguration(null)) {
            Log.severe("Failed to initialize configuration");
            // Returning here leaves enabled false, so ticks, block changes and player events are
            // ignored from then on.
            return;
        }

        // Initialize BTADynmapAPI BEFORE enableCore
        Log.info("[DynmapPlugin] Initializing BTADynmapAPI BEFORE enableCore...");
        BTADynmapAPI dynmapAPI = new BTADynmapAPI(
            dataFolder,
            new File(".", "mods")
        );
        dynmapAPI.initialize();

        // Copy BTA shaders BEFORE enableCore
        Log.info("[DynmapPlugin] Copying BTA shaders BEFORE enableCore...");
        copyBtaShaders();

        // Copy BTA water colormap BEFORE enableCore
        Log.info("[DynmapPlugin] Copying BTA water colormap BEFORE enableCore...");
        copyBtaWaterColormap();

        // Enable the core
        if (core.enableCore(null)) {
            enabled = true;
            Log.info("[DynmapPlugin] Dynmap core enabled successfully!");

            // Replace MapStorage with our custom BTA implementation
            Log.info("[DynmapPlugin] Replacing MapStorage with BTAMapStorage...");
            try {
                // Get the defaultStorage field from DynmapCore
                java.lang.reflect.Field storageField = DynmapCore.class.getDeclaredField("defaultStorage");
                storageField.setAccessible(true);

                // Create BTAMapStorage and set it
                BTAMapStorage btaStorage = new BTAMapStorage();
                btaStorage.init(core);
                storageField.set(core, btaStorage);

                Log.info("[DynmapPlugin] BTAMapStorage installed successfully!");
            } catch (Exception e) {
                Log.info("[DynmapPlugin] Failed to install BTAMapStorage: " + e.getMessage());
                e.printStackTrace();
            }

            // Register season info hook - after core is enabled
            registerSeasonInfoHook();

            // Install BTA water color multiplier AFTER core is enabled
            Log.info("[DynmapPlugin] Installing BTA water color multiplier...");
            installWaterColorMultiplier();

            // Resize color schemes after core is enabled
            Log.info("[DynmapPlugin] Resizing color schemes...");
            resizeColorSchemes();

            // Copy BTA web components (Aether icons, etc.)
            Log.info("[DynmapPlugin] Copying BTA web components...");
            copyBtaWebComponents();

            // Load worlds
            Log.info("[DynmapPlugin] Loading worlds...");
            // Worlds are loaded last. Until then the world map is empty and onServerTick skips
            // setting the water colour world.
            loadWorlds();

            // Notify API initialization
            DynmapCommonAPIListener.apiInitialized(core);

            Log.info("Dynmap fully initialized!");
            Log.info("=======================================================");
            Log.info("BETTER-WITH-DYNMAP - Unofficial BTA port");
            Log.info("This is NOT supported by the official Dynmap team!");
            Log.info("Do NOT report issues to github.com/webbukkit/dynmap");
            Log.info("For BTA-specific issues: github.com/user/better-with-dynmap");
            Log.info("Based on Dynmap by mapwright - Apache 2.0 License");
            Log.info("=======================================================");
        } else {
            Log.severe("Failed to enable Dynmap core");
        }
    }

    private void registerSeasonInfoHook() {
        // Add season info to the client update data
        core.events.addListener("buildclientupdate", new org.dynmap.Event.Listener<org.dynmap.ClientUpdateEvent>() {
            @Override
            public void triggered(org.dynmap.ClientUpdateEvent e) {
                addBTASeasonInfo(e);
            }
        });
        Log.info("[DynmapPlugin] Registered BTA season info hook");
    }

    public void onServerStopping() {
        // The core is only disabled when it was enabled, so calling this again does nothing.
        if (enabled) {
            DynmapCommonAPIListener.apiTerminated();
            core.disableCore();
            enabled = false;
        }
    }

    private void installWaterColorMultiplier() {
        // This is called AFTER core is enabled
        try {
            // Create water color multiplier
            BTAWaterColorMultiplier waterColorMult = new BTAWaterColorMultiplier();

            // Get the HDBlockStateTextureMap fields
            java.lang.reflect.Field facesField = HDBlockStateTextureMap.class.getDeclaredField("faces");
            java.lang.reflect.Field layersField = HDBlockStateTextureMap.class.getDeclaredField("layers");
            java.lang.reflect.Field colorMultField = HDBlockStateTextureMap.class.getDeclaredField("colorMult");
            java.lang.reflect.Field stdrotateField = HDBlockStateTextureMap.class.getDeclaredField("stdrotate");
            java.lang.reflect.Field transField = HDBlockStateTextureMap.class.getDeclaredField("trans");
            java.lang.reflect.Field texmapsField = HDBlockStateTextureMap.class.getDeclaredField("texmaps");

            facesField.setAccessible(true);
            layersField.setAccessible(true);
            colorMultField.setAccessible(true);
            stdrotateField.setAccessible(true);
            transField.setAccessible(true);
            texmapsField.setAccessible(true);

            // Find water blocks and update their texture maps
            String[] waterBlockNames = {"minecraft:fluid.water.still", "minecraft:fluid.water.flowing"};

            for (String blockName : waterBlockNames) {
                // These names must match what convertBtaKeyToDynmap produces for the water blocks.
                // Otherwise no base state is found and that block is skipped.
                DynmapBlockState baseState = DynmapBlockState.getBaseStateByName(blockName);
                if (baseState == null || baseState.isAir()) {
                    Log.info("[DynmapPlugin] Water block not found: " + blockName);
                    continue;
                }

            // Update all state variants
            for (int i = 0; i < baseState.getStateCount(); i++) {
                DynmapBlockState state = baseState.getState(i);
                int gidx = state.globalStateIndex;

                // Get existing map for this block
                HDBlockStateTextureMap oldMap = HDBlockStateTextureMap.getByGlobalIndex(gidx);
                // States with no texture map, or the shared blank map, are left unchanged.
                if (oldMap == null || oldMap == HDBlockStateTextureMap.BLANK) {
                    continue;
                }

                // Get the private fields from old map using reflection
                int[] faces = (int[]) facesField.get(oldMap);
                byte[] layers = (byte[]) layersField.get(oldMap);
                int colorMult = colorMultField.getInt(oldMap);
                boolean stdrotate = stdrotateField.getBoolean(oldMap);
                org.dynmap.hdmap.TexturePack.BlockTransparency trans = (org.dynmap.hdmap.TexturePack.BlockTransparency) transField.get(oldMap);

                // Create new map with our custom colorMultiplier
                // Parameters: faces, layers, colorMult, colorMultHandler, rotHandler, stdrotate, blockkeys, trans
                HDBlockStateTextureMap newMap = new HDBlockStateTextureMap(faces, layers, colorMult, waterColorMult, null, stdrotate, null, trans);

                // Update the textureMap array
                HDBlockStateTextureMap[] texmaps = (HDBlockStateTextureMap[]) texmapsField.get(null);
                // texmaps is a static array, read with a null receiver, and is modified in place.
                // The new map replaces the old one for this global index.
                texmaps[gidx] = newMap;
            }

                Log.info("[DynmapPlugin] Installed BTA water color multiplier for: " + blockName);
            }
        } catch (Exception e) {
            Log.warning("[DynmapPlugin] Failed to install water color multiplier: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
