package net.minecraft.core.world.season;

/**
 * Stand-in for Better Than Adventure's season (the game is not served anywhere): its id, such as
 * "overworld.spring".
 */
public class Season {
    private final String id;

    public Season(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
