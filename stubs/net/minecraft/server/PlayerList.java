package net.minecraft.server;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.entity.player.PlayerServer;

/**
 * Stand-in for Better Than Adventure's list of logged-in players and of the operators' names (the
 * game is not served anywhere).
 */
public class PlayerList {
    public final List<PlayerServer> playerEntities = new CopyOnWriteArrayList<>();
    public final Set<String> ops = ConcurrentHashMap.newKeySet();

    public PlayerServer getPlayer(String name) {
        for (PlayerServer player : playerEntities) {
            if (player.username.equals(name)) return player;
        }
        return null;
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }
}
