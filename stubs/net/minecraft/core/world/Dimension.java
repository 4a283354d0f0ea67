package net.minecraft.core.world;

/**
 * Stand-in for Better Than Adventure's dimension (the game is not served anywhere): its id, 0 for
 * the overworld and 1 for the nether.
 */
public class Dimension {
    public final int id;

    public Dimension(int id) {
        this.id = id;
    }
}
