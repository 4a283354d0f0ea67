package net.minecraft.core.world.chunk;

import net.minecraft.core.world.World;

/**
 * Stand-in for Better Than Adventure's chunk (the game is not served anywhere): 16 x 256 x 16
 * block ids and metadata, local coordinates 0 to 15.
 */
public class Chunk {
    public int xPosition;
    public int zPosition;
    public World world;

    private final short[] blocks = new short[16 * 256 * 16];
    private final byte[] metadata = new byte[16 * 256 * 16];

    public Chunk(World world, int xPosition, int zPosition) {
        this.world = world;
        this.xPosition = xPosition;
        this.zPosition = zPosition;
    }

    private static int index(int x, int y, int z) {
        return (x << 12) | (z << 8) | y;
    }

    public int getBlockID(int x, int y, int z) {
        return blocks[index(x, y, z)];
    }

    public int getBlockMetadata(int x, int y, int z) {
        return metadata[index(x, y, z)] & 0xFF;
    }

    /** Sets a block as the game does; true when the id or metadata changed. */
    public boolean setBlockIDWithMetadata(int x, int y, int z, int id, int data) {
        int i = index(x, y, z);
        if (blocks[i] == id && (metadata[i] & 0xFF) == data) {
            return false;
        }
        blocks[i] = (short) id;
        metadata[i] = (byte) data;
        return true;
    }

    /** Used by the world generator only, so that making terrain is not a block change. */
    public void setBlockRaw(int x, int y, int z, int id, int data) {
        blocks[index(x, y, z)] = (short) id;
        metadata[index(x, y, z)] = (byte) data;
    }
}
