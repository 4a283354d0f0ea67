package net.minecraft.core.entity.player;

import java.util.UUID;

import net.minecraft.core.world.World;

/**
 * Stand-in for Better Than Adventure's player (the game is not served anywhere): name, id, world
 * and position.
 */
public abstract class Player {
    public String username;
    public UUID uuid;
    public World world;
    public double x;
    public double y;
    public double z;

    public boolean isSneaking() {
        return false;
    }

    public abstract void sendMessage(String message);
}
