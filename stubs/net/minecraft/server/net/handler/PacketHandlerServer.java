package net.minecraft.server.net.handler;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

/**
 * Stand-in for Better Than Adventure's connection handler of a player (the game is not served
 * anywhere). It is made when the player logs in; an error on the connection drops the player.
 */
public class PacketHandlerServer {
    private final MinecraftServer server;
    private PlayerServer playerEntity;

    public PacketHandlerServer(MinecraftServer server, PlayerServer player) {
        this.server = server;
        this.playerEntity = player;
    }

    public void handleErrorMessage(String reason, Object[] args) {
        System.out.println(playerEntity.username + " lost connection: " + reason);
        server.playerList.playerEntities.remove(playerEntity);
        server.connections.remove(playerEntity.username);
    }
}
