/*
 * Runs BTADynmapAPI on jars of grey placeholder textures and checks the block and model lines it
 * writes to the renderdata files. It also checks that a client jar download is kept in the cache
 * only when it arrives whole. A URL handler installed once for https serves the bytes in served,
 * then either ends the stream or throws a reset, so a download can be cut off part way. renderData
 * puts the jar at the cache path before initialize runs.
 */
package com.bellevio.betterwithdynmap;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * BTADynmapAPI's generators on small texture sets: the block lines and models it writes for the
 * stand-in world's blocks.
 */
class DynmapAPITest {
    /**
     * An instance field, so JUnit gives each test a fresh folder.
     */
    @TempDir
    Path dir;
    /** What the client jar's host sends, and whether the connection drops after it. */
    static byte[] served;
    static boolean drops;

    @BeforeAll
    static void hostTheClientJar() {
        // The stream handler factory can be set only once per JVM (a second call throws an Error),
        // so it is installed once for the class. Returning null for other protocols keeps their
        // default handlers.
        URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) {
                return new URLConnection(url) {
                    @Override
                    public void connect() {
                    }

                    @Override
                    public InputStream getInputStream() {
                        // After served runs out, the next read either throws a reset (drops) or
                        // reports end of stream. With half the jar served and drops set, the
                        // reader hits the reset midway through.
                        return new SequenceInputStream(new ByteArrayInputStream(served), new InputStream() {
                            @Override
                            public int read() throws IOException {
                                if (drops) throw new IOException("Connection reset");
                                return -1;
                            }
                        });
                    }
                };
            }
        });
    }

    private String renderData(String... textures) throws Exception {
        // Writes the jar at the cache path that the download test checks, before initialize runs.
        TestData.jar(dir.resolve("cache/bta-client-7.3.jar"), TestData.BLOCKS, textures);
        // The mods folder is under the temp folder, and no jars are written there in these tests.
        new BTADynmapAPI(dir.toFile(), new File(dir.toFile(), "mods")).initialize();
        return new String(Files.readAllBytes(dir.resolve("renderdata/bta-texture.txt")), StandardCharsets.UTF_8);
    }

    @Test
    void generatorsForEachKindOfBlock() throws Exception {
        String data = renderData(TestData.TEXTURES);
        String[] lines = {
            "block:id=minecraft:stone,allfaces=0:stone,stdrot=true",
            "block:id=minecraft:cobble.stone,allfaces=0:cobbled_stone,stdrot=true",
            "block:id=minecraft:grass,allsides=1000:grass/side_overlay,top=1000:grass/top,bottom=0:dirt,patch6=0:grass/side,layer0=6,layer2-3=6,layer5=6,stdrot=true",
            "block:id=minecraft:fluid.water.still,allfaces=21000:water_still,stdrot=true,transparency=TRANSPARENT",
            "block:id=minecraft:fluid.lava.flowing,patch0=0:lava_flowing,transparency=SEMITRANSPARENT",
            "block:id=minecraft:log.oak,allsides=0:log/oak_side,topbottom=0:log/oak_top,stdrot=true",
            "block:id=minecraft:leaves.oak,allfaces=2000:leaves/oak,stdrot=true,transparency=LEAVES",
            "block:id=minecraft:tallgrass,patch0-1=1000:tallgrass,transparency=TRANSPARENT",
            "block:id=minecraft:flower.yellow,patch0-1=0:flower_yellow,transparency=TRANSPARENT",
            "patchblock:id=minecraft:tallgrass,patch0=VertX1Z0ToX0Z1,patch1=VertX1Z0ToX0Z1@90",
            "block:id=minecraft:layer.snow,allfaces=0:block_snow,stdrot=true,transparency=TRANSPARENT",
            "boxblock:id=minecraft:layer.snow,data=7,ymax=1.0",
            "block:id=minecraft:ice,allfaces=0:ice,stdrot=true,transparency=TRANSPARENT",
            "block:id=minecraft:planks.oak.painted,data=0,allfaces=0:planks/white,stdrot=true",
            "block:id=minecraft:planks.oak.painted,data=14,allfaces=0:planks/red,stdrot=true",
            "texture:id=water_still,material=WATER",
        };
        for (String line : lines) {
            // Each expected line must appear whole, followed by a newline, so a longer line with
            // the same beginning does not pass.
            assertTrue(data.contains(line + "\n"), line + " in\n" + data);
        }
        // painted colours without a texture get no line
        assertFalse(data.contains("id=minecraft:planks.oak.painted,data=1,"), data);
        // closed painted trapdoors get a box in either half
        String models = new String(Files.readAllBytes(dir.resolve("renderdata/bta-models.txt")), StandardCharsets.UTF_8);
        // The second set of data values is the first set plus 8, one set for each half.
        assertTrue(models.contains("trapdoor.planks.oak.painted,data=0,data=1,data=2,data=3,data=16,"), models);
        assertTrue(models.contains("trapdoor.planks.oak.painted,data=8,data=9,data=10,data=11,data=24,"), models);
    }

    @Test
    void singleTexturesAndBlocksWithoutTextures() throws Exception {
        String data = renderData("log/oak");
        // With only log/oak present, the log gets one texture on all faces instead of separate
        // sides and top.
        assertTrue(data.contains("block:id=minecraft:log.oak,allfaces=0:log/oak,stdrot=true\n"), data);
        // Stone has no texture in this jar, so it gets no block line.
        assertFalse(data.contains("block:id=minecraft:stone"), data);
    }

    @Test
    void clientJarDownloadIsCachedOnlyWhole() throws Exception {
        Path jar = dir.resolve("host/client.jar");
        TestData.jar(jar, TestData.BLOCKS, new String[]{"stone"});
        byte[] whole = Files.readAllBytes(jar);
        Path cached = dir.resolve("cache/bta-client-7.3.jar");
        // Both entry points go through the same cut-off-then-whole sequence.
        for (Runnable start : new Runnable[]{
                () -> new BTADynmapAPI(dir.toFile(), new File(dir.toFile(), "mods")).initialize(),
                () -> new BTATextureSystem(dir.toFile(), new File(dir.toFile(), "mods")).initialize()}) {
            // Half the jar followed by a reset must leave nothing at the cache path.
            served = java.util.Arrays.copyOf(whole, whole.length / 2);
            drops = true;
            start.run();
            assertFalse(Files.exists(cached), "a dropped download is not cached");
            // A whole download is cached at its full length, and stone.png is extracted from it.
            served = whole;
            drops = false;
            start.run();
            assertTrue(Files.exists(cached) && Files.size(cached) == whole.length);
            assertTrue(Files.exists(dir.resolve("texturepacks/bta/assets/minecraft/textures/block/stone.png")));
            // Both files are removed so that the second entry point downloads and extracts again.
            Files.delete(cached);
            Files.delete(dir.resolve("texturepacks/bta/assets/minecraft/textures/block/stone.png"));
        }
    }
}
