package net.minecraft.core.world.type;

/**
 * Stand-in for Better Than Adventure's world type (the game is not served anywhere): its language key.
 */
public class WorldType {
    private final String languageKey;

    public WorldType(String languageKey) {
        this.languageKey = languageKey;
    }

    public String getLanguageKey() {
        return languageKey;
    }
}
