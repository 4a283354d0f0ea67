package net.minecraft.core.block;

import net.minecraft.core.block.material.Material;

/**
 * Stand-in for Better Than Adventure's block registry (the game is not served anywhere): the few
 * blocks the stand-in world is made of, under the classic ids and BTA-style keys.
 */
public final class Blocks {
    /**
     * Only the blocks below are registered, so any other id up to 255 gives null in this list and
     * false in solid, where the game registers many more blocks.
     */
    public static final Block<?>[] blocksList = new Block<?>[256];
    public static final boolean[] solid = new boolean[256];
    public static int highestBlockId = 0;

    public static final Block<?> STONE = register(1, "stone", Material.STONE, true);
    public static final Block<?> GRASS = register(2, "grass", Material.GRASS, true);
    public static final Block<?> DIRT = register(3, "dirt", Material.DIRT, true);
    public static final Block<?> COBBLE_STONE = register(4, "cobble.stone", Material.STONE, true);
    public static final Block<?> PLANKS_OAK = register(5, "planks.oak", Material.WOOD, true);
    public static final Block<?> BEDROCK = register(7, "bedrock", Material.STONE, true);
    public static final Block<?> FLUID_WATER_FLOWING = register(8, "fluid.water.flowing", Material.WATER, false);
    public static final Block<?> FLUID_WATER_STILL = register(9, "fluid.water.still", Material.WATER, false);
    public static final Block<?> FLUID_LAVA_FLOWING = register(10, "fluid.lava.flowing", Material.LAVA, false);
    public static final Block<?> FLUID_LAVA_STILL = register(11, "fluid.lava.still", Material.LAVA, false);
    public static final Block<?> SAND = register(12, "sand", Material.SAND, true);
    public static final Block<?> GRAVEL = register(13, "gravel", Material.SAND, true);
    public static final Block<?> LOG_OAK = register(17, "log.oak", Material.WOOD, true);
    public static final Block<?> LEAVES_OAK = register(18, "leaves.oak", Material.LEAVES, true);
    public static final Block<?> TALLGRASS = register(31, "tallgrass", Material.PLANT, false);
    public static final Block<?> FLOWER_YELLOW = register(37, "flower.yellow", Material.PLANT, false);
    public static final Block<?> LAYER_SNOW = register(78, "layer.snow", Material.SNOW, false);
    public static final Block<?> ICE = register(79, "ice", Material.ICE, true);
    public static final Block<?> NETHERRACK = register(87, "netherrack", Material.STONE, true);
    public static final Block<?> PLANKS_OAK_PAINTED = register(96, "planks.oak.painted", Material.WOOD, true);
    public static final Block<?> TRAPDOOR_PLANKS_OAK_PAINTED = register(97, "trapdoor.planks.oak.painted", Material.WOOD, false);

    private Blocks() {
    }

    private static Block<?> register(int id, String name, Material material, boolean isSolid) {
        Block<?> block = new Block<Object>(id, name, material);
        blocksList[id] = block;
        solid[id] = isSolid;
        highestBlockId = Math.max(highestBlockId, id);
        return block;
    }
}
