package com.bellevio.betterwithdynmap;

import net.minecraft.core.entity.player.Player;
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
        return true; // All privileges for now
    }

    @Override
    public void sendMessage(String msg) {
        Log.info("[Dynmap] " + msg); // Always log to console
        if ((Object) player instanceof PlayerServer) {
            ((PlayerServer) (Object) player).sendMessage(msg); // Send to player if server-side
        }
    }

    @Override
    public boolean isConnected() {
        return player != null;
    }

    @Override
    public boolean isOp() {
        return true; // All players are ops for now
    }

    @Override
    public boolean hasPermissionNode(String node) {
        return true; // All permissions for now
    }
}
