package com.bellevio.betterwithdynmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

import org.dynmap.DynmapChunk;
import org.dynmap.DynmapWorld;
import org.dynmap.common.DynmapListenerManager;
import org.dynmap.common.DynmapPlayer;
import org.dynmap.common.DynmapServerInterface;
import org.dynmap.utils.MapChunkCache;

/**
 * Server interface for BTA (BetterWithDynmap)
 */
public class BTAServer extends DynmapServerInterface {
    private final DynmapPlugin plugin;
    
    public BTAServer(DynmapPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Schedule task/update to be run on main server thread.
     */
    @Override
    public void scheduleServerTask(Runnable run, long delay) {
        if (delay <= 0) {
            plugin.scheduleTask(run);
        } else {
            plugin.scheduleDelayedTask(run, delay);
        }
    }

    @Override
    public DynmapPlayer[] getOnlinePlayers() {
        MinecraftServer server = MinecraftServer.getInstance();
        if (server == null || server.playerList == null) return new DynmapPlayer[0];
        
        List<DynmapPlayer> players = new ArrayList<DynmapPlayer>();
        List<?> playerEntities = server.playerList.playerEntities;
        if (playerEntities != null) {
            for (Object obj : playerEntities) {
                PlayerServer player = (PlayerServer) obj;
                if (player != null) {
                    players.add(new BTAPlayer(player));
                }
            }
        }
        return players.toArray(new DynmapPlayer[0]);
    }

    @Override
    public void reload() {
    }

    @Override
    public DynmapPlayer getPlayer(String name) {
        MinecraftServer server = MinecraftServer.getInstance();
        if (server != null && server.playerList != null) {
            for (Object obj : server.playerList.playerEntities) {
                PlayerServer player = (PlayerServer) obj;
                if (player.username.equals(name)) {
                    return new BTAPlayer(player);
                }
            }
        }
        return null;
    }

    @Override
    public DynmapPlayer getOfflinePlayer(String name) {
        return null;
    }

    @Override
    public Set<String> getIPBans() {
        return Collections.emptySet();
    }

    @Override
    public <T> Future<T> callSyncMethod(Callable<T> task) {
        FutureTask<T> ft = new FutureTask<T>(task);
        plugin.scheduleTask(ft);
        return ft;
    }

    @Override
    public String getServerName() {
        return "BTA Server";
    }

    @Override
    public boolean isPlayerBanned(String pid) {
        return false;
    }

    @Override
    public String stripChatColor(String s) {
        return s;
    }

    @Override
    public boolean requestEventNotification(DynmapListenerManager.EventType type) {
        return true;
    }

    @Override
    public boolean sendWebChatEvent(String source, String name, String msg) {
        return true;
    }

    @Override
    public void broadcastMessage(String msg) {
    }

    @Override
    public String[] getBiomeIDs() {
        return new String[0];
    }

    @Override
    public double getCacheHitRate() {
        return 0.0;
    }

    @Override
    public void resetCacheStats() {
    }

    @Override
    public DynmapWorld getWorldByName(String wname) {
        return plugin.getWorld(wname);
    }

    @Override
    public Set<String> checkPlayerPermissions(String player, Set<String> perms) {
        Set<String> held = new HashSet<String>();
        for (String perm : perms) {
            if (checkPlayerPermission(player, perm)) held.add(perm);
        }
        return held;
    }

    @Override
    public boolean checkPlayerPermission(String player, String perm) {
        MinecraftServer server = MinecraftServer.getInstance();
        return server != null && server.playerList.isOp(player); // Permissions follow operator status
    }

    /**
     * Creates a map chunk cache for the chunks represented in the provided list.
     *
     * @param w DynmapWorld instance for the target world
     * @param chunks List of chunks to include in the cache
     * @param blockdata true if block data should be loaded (not used in current implementation)
     * @param highesty true if height information is needed (not used in current implementation)
     * @param biome true if biome data is needed (not used in current implementation)
     * @param rawbiome true if raw biome data is needed (not used in current implementation)
     * @return BTAMapChunkCache, or null if the world is null
     */
    @Override
    public MapChunkCache createMapChunkCache(DynmapWorld w, List<DynmapChunk> chunks,
                                             boolean blockdata, boolean highesty, boolean biome, boolean rawbiome) {
        BTAWorld btaWorld = (BTAWorld) w;
        if (btaWorld == null) {
            return null;
        }

        BTAMapChunkCache cache = new BTAMapChunkCache(plugin);
        cache.setChunks(btaWorld, chunks);
        return cache;
    }

    @Override
    public int getMaxPlayers() {
        return 20;
    }

    @Override
    public int getCurrentPlayers() {
        MinecraftServer server = MinecraftServer.getInstance();
        if (server != null && server.playerList != null && server.playerList.playerEntities != null) {
            return server.playerList.playerEntities.size();
        }
        return 0;
    }

    @Override
    public int getBlockIDAt(String wname, int x, int y, int z) {
        MinecraftServer server = MinecraftServer.getInstance();
        if (server != null) {
            BTAWorld btaWorld = plugin.getWorld(wname);
            if (btaWorld != null && btaWorld.getWorld() != null) {
                return btaWorld.getWorld().getBlockId(x, y, z);
            }
        }
        return 0;
    }

    @Override
    public int isSignAt(String wname, int x, int y, int z) {
        return 0; // Sign detection not supported
    }

    @Override
    public double getServerTPS() {
        return 20.0;
    }

    @Override
    public String getServerIP() {
        return "";
    }
}
