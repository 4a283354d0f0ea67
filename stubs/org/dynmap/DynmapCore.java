package org.dynmap;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.dynmap.common.DynmapCommandSender;
import org.dynmap.common.DynmapListenerManager;
import org.dynmap.common.DynmapPlayer;
import org.dynmap.common.DynmapServerInterface;
import org.dynmap.hdmap.TexturePack;
import org.dynmap.storage.MapStorage;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere). It reads configuration.txt, builds the block states' texture maps from the render data,
 * renders queued tiles (MapManager), answers the /dynmap commands, and once a second writes
 * each world's client update to web/standalone/dynmap_&lt;world&gt;.json.
 */
public class DynmapCore {
    /** Blocks around the spawn that a full render covers. */
    private static final int FULLRENDER_RADIUS = 64;

    public final DynmapListenerManager listenerManager = new DynmapListenerManager();
    public final Events events = new Events();

    private File jarfile;
    private String pluginVersion;
    private String platformVersion;
    private String minecraftVersion;
    private File dataDirectory;
    private DynmapServerInterface server;
    private final Map<String, String> configuration = new HashMap<>();
    private MapStorage defaultStorage;
    private MapManager mapManager;
    private Timer updateTimer;
    private final Set<String> hiddenPlayers = ConcurrentHashMap.newKeySet();

    /** Start-up callbacks of the platform; none are needed here. */
    public interface EnableCoreCallbacks {
    }

    /**
     * Nothing in this stub sets defaultStorage, so getDefaultStorage (and any tile write in
     * MapManager) gets null, unlike Dynmap, which returns the map storage that its configuration
     * picks.
     */
    public void setPluginJarFile(File jarfile) {
        this.jarfile = jarfile;
    }

    public void setPluginVersion(String pluginVersion, String platformVersion) {
        this.pluginVersion = pluginVersion;
        this.platformVersion = platformVersion;
    }

    public void setMinecraftVersion(String minecraftVersion) {
        this.minecraftVersion = minecraftVersion;
    }

    public void setDataFolder(File dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public File getDataFolder() {
        return dataDirectory;
    }

    public void setServer(DynmapServerInterface server) {
        this.server = server;
    }

    public DynmapServerInterface getServer() {
        return server;
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    MapStorage getDefaultStorage() {
        return defaultStorage;
    }

    /** Reads the "key: value" lines of configuration.txt; false when it is missing. */
    public boolean initConfiguration(EnableCoreCallbacks cb) {
        // Dynmap parses configuration.txt as YAML with nested sections; this stub keeps only flat
        // "key: value" lines, so an indented key is stored under its own name without its parent
        // section.
        File file = new File(dataDirectory, "configuration.txt");
        if (!file.isFile()) {
            Log.severe("configuration.txt not found in " + dataDirectory);
            return false;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon > 0 && !line.trim().startsWith("#")) {
                    configuration.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        } catch (IOException e) {
            Log.severe("configuration.txt unreadable", e);
            return false;
        }
        return true;
    }

    public boolean enableCore(EnableCoreCallbacks cb) {
        File[] textureFiles = new File(dataDirectory, "renderdata").listFiles((dir, name) -> name.endsWith("-texture.txt"));
        if (textureFiles != null) {
            for (File file : textureFiles) {
                try {
                    TexturePack.loadTextureFile(file);
                } catch (IOException | RuntimeException e) {
                    Log.severe("Bad render data in " + file.getName(), e);
                }
            }
        }
        String texturePack = configuration.get("texturepack");
        mapManager = new MapManager(this, texturePack != null ? new File(dataDirectory, "texturepacks/" + texturePack) : null);
        server.scheduleServerTask(mapManager, 1);
        updateTimer = new Timer("Dynmap client updates", true);
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                writeClientUpdates();
            }
        }, 1000, 1000);
        Log.info("Dynmap core " + pluginVersion + " enabled on " + platformVersion + " (" + minecraftVersion + ")");
        return true;
    }

    public void disableCore() {
        updateTimer.cancel();
        mapManager.stop();
        Log.info("Dynmap core disabled");
    }

    public void processWorldLoad(DynmapWorld world) {
        mapManager.addWorld(world);
    }

    private void writeClientUpdates() {
        DynmapPlayer[] players;
        try {
            players = server.callSyncMethod(server::getOnlinePlayers).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return;
        }
        List<String[]> playerEvents = listenerManager.takePlayerEvents();
        long now = System.currentTimeMillis();
        for (DynmapWorld world : mapManager.worlds.values()) {
            JSONObject update = new JSONObject();
            update.put("timestamp", now);
            update.put("servertime", world.getTime());
            update.put("hasStorm", world.hasStorm());
            update.put("isThundering", world.isThundering());
            JSONArray playerList = new JSONArray();
            for (DynmapPlayer player : players) {
                if (hiddenPlayers.contains(player.getName())) continue;
                DynmapLocation location = player.getLocation();
                JSONObject p = new JSONObject();
                p.put("name", player.getName());
                p.put("world", player.getWorld());
                p.put("x", location.x);
                p.put("y", location.y);
                p.put("z", location.z);
                playerList.add(p);
            }
            update.put("players", playerList);
            JSONArray updates = new JSONArray();
            for (String tile : mapManager.takeRenderedTiles(world.getName())) {
                JSONObject u = new JSONObject();
                u.put("type", "tile");
                u.put("name", tile);
                updates.add(u);
            }
            for (String[] event : playerEvents) {
                JSONObject u = new JSONObject();
                u.put("type", event[0]);
                u.put("playerName", event[1]);
                updates.add(u);
            }
            update.put("updates", updates);
            events.trigger("buildclientupdate", new ClientUpdateEvent(world, update));
            File out = new File(dataDirectory, "web/standalone/dynmap_" + world.getName() + ".json");
            File tmp = new File(out.getPath() + ".tmp");
            out.getParentFile().mkdirs();
            try (Writer w = Files.newBufferedWriter(tmp.toPath(), StandardCharsets.UTF_8)) {
                w.write(update.toJSONString());
            } catch (IOException e) {
                Log.warning("Client update of " + world.getName() + " not written: " + e.getMessage());
                continue;
            }
            try {
                Files.move(tmp.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                Log.warning("Client update of " + world.getName() + " not written: " + e.getMessage());
            }
        }
    }

    /** Runs "/dynmap &lt;args&gt;"; args[0] is the subcommand. Every answer goes to the sender. */
    public boolean processCommand(DynmapCommandSender sender, String cmd, String commandLabel, String[] args) {
        // No subcommand here checks the sender's privileges, unlike Dynmap, which refuses a
        // /dynmap command that the sender has no permission for.
        String sub = args.length > 0 ? args[0] : "";
        switch (sub) {
            case "fullrender":
            case "cancelrender":
            case "radiusrender": {
                if (args.length < (sub.equals("radiusrender") ? 5 : 2)) {
                    sender.sendMessage(sub.equals("radiusrender") ? "Usage: radiusrender <world> <x> <z> <radius>" : "Usage: " + sub + " <world>");
                    return true;
                }
                DynmapWorld world = mapManager.worlds.get(args[1]);
                if (world == null) {
                    sender.sendMessage("World '" + args[1] + "' not found");
                } else if (sub.equals("cancelrender")) {
                    sender.sendMessage("Render of '" + args[1] + "' cancelled: " + mapManager.cancelRender(world) + " tiles dropped");
                } else if (sub.equals("fullrender")) {
                    DynmapLocation spawn = world.getSpawnLocation();
                    int queued = mapManager.renderRadius(world, (int) Math.floor(spawn.x), (int) Math.floor(spawn.z), FULLRENDER_RADIUS);
                    sender.sendMessage("Full render of '" + args[1] + "' started: " + queued + " tiles queued");
                } else {
                    try {
                        int queued = mapManager.renderRadius(world, Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
                        sender.sendMessage("Radius render of '" + args[1] + "' started: " + queued + " tiles queued");
                    } catch (NumberFormatException e) {
                        sender.sendMessage("Usage: radiusrender <world> <x> <z> <radius>");
                    }
                }
                return true;
            }
            case "pause":
                sender.sendMessage(mapManager.togglePause() ? "Rendering paused" : "Rendering resumed");
                return true;
            case "stats":
                for (String name : mapManager.worlds.keySet()) {
                    sender.sendMessage(mapManager.stats(name));
                }
                return true;
            case "hide":
            case "show": {
                DynmapPlayer player = args.length > 1 ? server.getPlayer(args[1]) : null;
                if (args.length < 2) {
                    sender.sendMessage("A player is needed: " + sub + " <player>");
                } else if (player == null) {
                    sender.sendMessage("Player '" + args[1] + "' not found");
                } else if (sub.equals("hide")) {
                    hiddenPlayers.add(player.getName());
                    sender.sendMessage("Player '" + player.getName() + "' is now hidden on the map");
                } else {
                    hiddenPlayers.remove(player.getName());
                    sender.sendMessage("Player '" + player.getName() + "' is now visible on the map");
                }
                return true;
            }
            default:
                sender.sendMessage("Unknown command: " + cmd + " " + sub);
                return false;
        }
    }
}
