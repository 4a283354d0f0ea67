/*
 * Adapts a server-side player object to the map plugin's player interface by reading name,
 * position, world, sneaking state and UUID straight from the wrapped player on each call. A null
 * player is tolerated: these getters fall back to an empty string, null or false. Operator status
 * in the server's player list decides both privilege and permission checks, whatever name is
 * passed.
 */
package com.bellevio.betterwithdynmap;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

import org.dynmap.DynmapLocation;
import org.dynmap.common.DynmapPlayer;

/**
 * BTA implementation of DynmapPlayer
 */
public class BTAPlayer implements DynmapPlayer {
    private final PlayerServer player;

    public BTAPlayer(PlayerServer player) {
        this.player = player;
    }

    @Override
    public boolean isConnected() {
        // Connection is judged only by the wrapped reference being non-null, and isOnline reuses
        // this same test.
        return player != null;
    }

    @Override
    public String getName() {
        return player != null ? player.username : "";
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public boolean isOnline() {
        return isConnected();
    }

    @Override
    public DynmapLocation getLocation() {
        if (player != null) {
            // The world name comes from BTAWorld.getWorldName, the same lookup getWorld uses, so
            // both report the same name for one player.
            String worldName = BTAWorld.getWorldName(player.world);
            return new DynmapLocation(worldName, player.x, player.y, player.z);
        }
        return null;
    }

    @Override
    public String getWorld() {
        if (player != null) {
            return BTAWorld.getWorldName(player.world);
        }
        return "";
    }

    @Override
    public InetSocketAddress getAddress() {
        return null;
    }

    @Override
    public boolean isSneaking() {
        return player != null && player.isSneaking();
    }

    public boolean isSpectator() {
        return false;
    }

    @Override
    public double getHealth() {
        return 20.0; // Placeholder
    }

    @Override
    public int getArmorPoints() {
        return 0;
    }

    @Override
    public DynmapLocation getBedSpawnLocation() {
        return null;
    }

    @Override
    public long getLastLoginTime() {
        // Each call returns the current clock reading rather than a stored timestamp, so two calls
        // give different values.
        return System.currentTimeMillis();
    }

    @Override
    public long getFirstLoginTime() {
        return System.currentTimeMillis();
    }

    @Override
    public boolean hasPrivilege(String privilege) {
        return isOp(); // Privileges follow operator status
    }

    @Override
    public boolean isOp() {
        // Operator status is looked up by username in the server's player list on every call, with
        // nothing cached here.
        return player != null && MinecraftServer.getInstance().playerList.isOp(player.username);
    }

    @Override
    public boolean hasPermissionNode(String node) {
        return isOp(); // Permissions follow operator status
    }

    @Override
    public void sendMessage(String msg) {
        if (player != null) {
            player.sendMessage(msg);
        }
    }

    @Override
    public boolean isInvisible() {
        return false; 
    }

    @Override
    public int getSortWeight() {
        return 0;
    }

    @Override
    public void setSortWeight(int weight) {
        // Not supported
    }

    @Override
    public UUID getUUID() {
        return player != null ? player.uuid : null;
    }

    @Override
    public String getSkinURL() {
        if (player != null && player.username != null) {
            // The username is appended unencoded to the fixed prefix.
            return "https://minotar.net/skin/" + player.username;
        }
        return null;
    }
}
