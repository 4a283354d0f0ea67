/*
 * Declares, with no bodies, what a platform's server must supply to Dynmap: task scheduling and
 * synchronous calls, player lookup, bans and permissions, chat, world and block queries, chunk
 * caches for rendering, and server statistics.
 */
package org.dynmap.common;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.dynmap.DynmapChunk;
import org.dynmap.DynmapWorld;
import org.dynmap.utils.MapChunkCache;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): what Dynmap asks of the platform's server.
 */
public abstract class DynmapServerInterface {
    public abstract void scheduleServerTask(Runnable run, long delay);

    public abstract DynmapPlayer[] getOnlinePlayers();

    public abstract void reload();

    public abstract DynmapPlayer getPlayer(String name);

    public abstract DynmapPlayer getOfflinePlayer(String name);

    public abstract Set<String> getIPBans();

    public abstract <T> Future<T> callSyncMethod(Callable<T> task);

    public abstract String getServerName();

    public abstract boolean isPlayerBanned(String pid);

    public abstract String stripChatColor(String s);

    public abstract boolean requestEventNotification(DynmapListenerManager.EventType type);

    public abstract boolean sendWebChatEvent(String source, String name, String msg);

    public abstract void broadcastMessage(String msg);

    public abstract String[] getBiomeIDs();

    public abstract double getCacheHitRate();

    public abstract void resetCacheStats();

    public abstract DynmapWorld getWorldByName(String wname);

    public abstract Set<String> checkPlayerPermissions(String player, Set<String> perms);

    public abstract boolean checkPlayerPermission(String player, String perm);

    public abstract MapChunkCache createMapChunkCache(DynmapWorld w, List<DynmapChunk> chunks,
        boolean blockdata, boolean highesty, boolean biome, boolean rawbiome);

    public abstract int getMaxPlayers();

    public abstract int getCurrentPlayers();

    public abstract int getBlockIDAt(String wname, int x, int y, int z);

    public abstract int isSignAt(String wname, int x, int y, int z);

    public abstract double getServerTPS();

    public abstract String getServerIP();
}
