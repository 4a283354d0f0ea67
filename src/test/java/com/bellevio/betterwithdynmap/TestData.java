package com.bellevio.betterwithdynmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.IntBinaryOperator;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;

import net.minecraft.server.MinecraftServer;

/**
 * Test input made by the tests: jars of placeholder PNGs and colormap PNGs, and a plugin started
 * in this JVM (working folder target/test-run).
 */
final class TestData {
    static final String BLOCKS = "assets/minecraft/textures/block/";
    static final String COLORMAPS = "assets/minecraft/textures/colormap/";
    /** A texture for each block of the stand-in world. */
    static final String[] TEXTURES = {
        "stone", "grass/top", "grass/side", "grass/side_overlay", "dirt", "cobbled_stone", "planks/oak",
        "planks/white", "planks/red", "bedrock", "water_still", "lava_still", "lava_flowing", "sand", "gravel",
        "log/oak_side", "log/oak_top", "leaves/oak", "tallgrass", "flower_yellow", "block_snow", "ice", "netherrack",
        "trapdoor/planks/top"
    };
    static final int GRASS = 0x2080FF;
    static final int GRASS_WINTER = 0xF0F0F0;
    static final int OAK = 0x10A010;

    private static MinecraftServer server;
    private static DynmapPlugin plugin;

    private TestData() {
    }

    /** A size x size PNG whose pixel x, y has the colour f(x, y), fully opaque unless f says. */
    static byte[] png(int size, IntBinaryOperator f) throws IOException {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                int c = f.applyAsInt(x, y);
                image.setRGB(x, y, (c >>> 24) == 0 ? 0xFF000000 | c : c);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void write(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    /** A jar of grey block textures under the prefix, with the given extra entries (name, bytes). */
    static void jar(Path file, String prefix, String[] textures, Object... extra) throws IOException {
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file); JarOutputStream jar = new JarOutputStream(out)) {
            for (String texture : textures) {
                jar.putNextEntry(new ZipEntry(prefix + texture + ".png"));
                jar.write(png(16, (x, y) -> 0x808080));
            }
            for (int i = 0; i < extra.length; i += 2) {
                jar.putNextEntry(new ZipEntry((String) extra[i]));
                jar.write((byte[]) extra[i + 1]);
            }
        }
    }

    /**
     * The BTA client jar of the tests: the block textures, a water colormap whose pixel x, y is
     * (x, y, 128), uniform grass (default and winter) and oak colormaps.
     */
    static void clientJar(Path file) throws IOException {
        jar(file, BLOCKS, TEXTURES,
            COLORMAPS + "water/default.png", png(256, (x, y) -> (x << 16) | (y << 8) | 128),
            COLORMAPS + "grass/default.png", png(1, (x, y) -> GRASS),
            COLORMAPS + "grass/overworld_winter.png", png(1, (x, y) -> GRASS_WINTER),
            COLORMAPS + "oak/default.png", png(1, (x, y) -> OAK));
    }

    /** The plugin started in this JVM as the server start does, without the mixins. */
    static synchronized DynmapPlugin startPlugin() throws IOException {
        if (plugin == null) {
            clientJar(Paths.get("dynmap/cache/bta-client-7.3.jar"));
            server = new MinecraftServer();
            server.startServer();
            plugin = new DynmapPlugin();
            plugin.onServerStarted(server);
        }
        return plugin;
    }
}
