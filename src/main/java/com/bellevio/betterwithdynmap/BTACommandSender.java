package com.bellevio.betterwithdynmap;

import net.minecraft.core.entity.player.Player;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

import org.dynmap.Log;
import org.dynmap.common.DynmapCommandSender;

public class BTACommandSender implements DynmapCommandSender {

    private final Player player;

    public BTACommandSender(Player player) {
        this.player = player;
    }

    @Override
    public boolean hasPrivilege(String privilege) {
        return isOp(); // Privileges follow operator status
    }

    @Override
    public void sendMessage(String msg) {
        Log.info("[Dynmap] " + msg); // Always log to console
        if (player instanceof PlayerServer) {
            ((PlayerServer) player).sendMessage(msg); // Send to player if server-side
        }
    }

    @Override
    public boolean isConnected() {
        return player != null;
    }

    @Override
    public boolean isOp() {
        return player == null || MinecraftServer.getInstance().playerList.isOp(player.username); // The console (no player) is op
    }

    @Override
    public boolean hasPermissionNode(String node) {
        return isOp(); // Permissions follow operator status
    }
}
