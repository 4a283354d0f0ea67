package net.minecraft.server.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.entity.player.Player;
import net.minecraft.core.world.World;

/**
 * Stand-in for Better Than Adventure's server-side player (the game is not served anywhere). A
 * message to the player is printed on the console with the player's name.
 */
public class PlayerServer extends Player {

    public PlayerServer(String username, World world, double x, double y, double z) {
        this.username = username;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + username + "] " + message);
    }
}
