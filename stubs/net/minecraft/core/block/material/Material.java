package net.minecraft.core.block.material;

/**
 * Stand-in for Better Than Adventure's block material (the game is not served anywhere): a name.
 */
public class Material {
    public static final Material STONE = new Material("stone");
    public static final Material GRASS = new Material("grass");
    public static final Material DIRT = new Material("dirt");
    public static final Material WOOD = new Material("wood");
    public static final Material WATER = new Material("water");
    public static final Material LAVA = new Material("lava");
    public static final Material SAND = new Material("sand");
    public static final Material LEAVES = new Material("leaves");
    public static final Material PLANT = new Material("plant");
    public static final Material SNOW = new Material("snow");
    public static final Material ICE = new Material("ice");

    /**
     * Only a name here; the game's materials also tell whether they are solid or liquid.
     */
    private final String name;

    public Material(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
