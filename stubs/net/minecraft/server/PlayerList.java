package net.minecraft.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.entity.player.PlayerServer;

/**
 * Stand-in for Better Than Adventure's list of logged-in players (the game is not served anywhere).
 */
public class PlayerList {
    public final List<PlayerServer> playerEntities = new CopyOnWriteArrayList<>();

    public PlayerServer getPlayer(String name) {
        for (PlayerServer player : playerEntities) {
            if (player.username.equals(name)) return player;
        }
        return null;
    }
}
