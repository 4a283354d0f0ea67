package net.minecraft.core.world.save;

/**
 * Stand-in for Better Than Adventure's level data (the game is not served anywhere): the spawn point.
 */
public class LevelData {
    private final int spawnX;
    private final int spawnY;
    private final int spawnZ;

    public LevelData(int spawnX, int spawnY, int spawnZ) {
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.spawnZ = spawnZ;
    }

    public int getSpawnX() {
        return spawnX;
    }

    public int getSpawnY() {
        return spawnY;
    }

    public int getSpawnZ() {
        return spawnZ;
    }
}
