package net.minecraft.core.block;

import net.minecraft.core.block.material.Material;

/**
 * Stand-in for Better Than Adventure's block (the game is not served anywhere): an id, a
 * "tile.&lt;name&gt;" key and a material.
 */
public class Block<T> {
    public final int id;
    private final String key;
    private final Material material;

    public Block(int id, String name, Material material) {
        this.id = id;
        this.key = "tile." + name;
        this.material = material;
    }

    public String getKey() {
        return key;
    }

    public Material getMaterial() {
        return material;
    }
}
