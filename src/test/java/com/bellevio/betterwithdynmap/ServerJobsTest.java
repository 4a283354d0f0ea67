/*
 * Runs the whole mod in a child server process and drives it through its console. The tests run in
 * a fixed order, and each one relies on server state that earlier tests left behind, such as
 * rendered tiles and joined players. @BeforeAll writes the client jar into the cache and two mod
 * jars, then waits for the server's ready line. Checks read the server's output lines and files
 * the server writes under dynmap/, such as tile PNGs and each world's JSON update, which are
 * polled until they show the expected content.
 */
package com.bellevio.betterwithdynmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that start at a mixin, run from the README's start: the stand-in loader applies the
 * mixins and runs the stand-in server, and the tests type on its console.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServerJobsTest {
    /**
     * Static, so one folder, and the server running in it, lasts across every test in the class.
     */
    @TempDir
    static Path dir;
    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        TestData.clientJar(dir.resolve("dynmap/cache/bta-client-7.3.jar"));
        // Mod textures under their own namespaces, which job3 expects to be extracted into the
        // texture pack.
        TestData.jar(dir.resolve("mods/better-with-aether-1.0.jar"), "assets/aether/textures/block/", new String[]{"holystone"});
        TestData.jar(dir.resolve("mods/stardew-1.0.jar"), "assets/stardew/textures/block/", new String[]{"crops_rice/stage4"});
        server = new StandInServer(dir);
        server.await("Done! Type a command");
    }

    @AfterAll
    static void kill() {
        // Forcibly ends the process in case the stop test did not run or the server did not exit.
        server.process().destroyForcibly();
    }

    private static File file(String path) {
        return dir.resolve("dynmap/" + path).toFile();
    }

    /**
     * Returns an empty string while the file is missing or unreadable, so the polling awaits
     * simply try again.
     */
    private static String update(String world) {
        try {
            return new String(Files.readAllBytes(file("web/standalone/dynmap_" + world + ".json").toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 0 when the tile file is missing or unreadable. getRGB returns ARGB, so an opaque
     * pixel has 0xFF in the top byte.
     */
    private static int pixel(String tile, int x, int z) {
        try {
            BufferedImage image = ImageIO.read(file("web/tiles/world/flat/" + tile));
            return image == null ? 0 : image.getRGB(x, z);
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    @Order(1)
    void job1ModLoadsWithDynmapLogRouted() {
        // Counts of exactly 1 also check that nothing is logged twice.
        assertEquals(1, server.count("Better With Dynmap initialized!"));
        assertTrue(server.count("INFO better_with_dynmap - Dynmap core") > 0, "Dynmap's Log goes through BTALogger");
        assertEquals(0, server.count("Failed to get jar path"));
    }

    @Test
    @Order(2)
    void job2ServerStartWiresDynmap() {
        assertEquals(1, server.count("Dynmap fully initialized!"));
        for (String path : new String[]{"configuration.txt", "worlds.txt", "renderdata/bta-texture.txt", "renderdata/bta-models.txt",
                "renderdata/colorschemes/default.txt", "custom-shaders.txt", "custom-perspectives.txt", "templates/normal-hires.txt",
                "web/js/btaclock.js", "web/images/block_aether_flat.png", "web/images/block_aether_surface.png"}) {
            assertTrue(file(path).isFile(), path);
        }
        assertEquals(1, server.count("BTAMapStorage installed successfully!"));
        assertEquals(1, server.count("Installed BTA water color multiplier for: minecraft:fluid.water.still"));
        assertEquals(1, server.count("Loaded world: world (dimension 0)"));
        assertEquals(1, server.count("Loaded world: DIM1 (dimension 1)"));
    }

    @Test
    @Order(3)
    void job3TexturesExtractedAndRenderDataWritten() throws Exception {
        assertTrue(file("texturepacks/bta/assets/minecraft/textures/block/log/oak_side.png").isFile());
        assertTrue(file("texturepacks/bta/assets/aether/textures/block/holystone.png").isFile());
        assertTrue(file("texturepacks/bta/assets/stardew/textures/block/crops_rice/stage4.png").isFile());
        String texture = new String(Files.readAllBytes(file("renderdata/bta-texture.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(texture.contains("block:id=minecraft:stone,allfaces=0:stone,stdrot=true\n"), texture);
        assertTrue(texture.contains("block:id=minecraft:log.oak,allsides=0:log/oak_side,topbottom=0:log/oak_top,stdrot=true\n"), texture);
    }

    @Test
    @Order(4)
    void job4TicksRunScheduledAndDelayedTasks() throws Exception {
        server.type("dynmap fullrender world");
        server.await("Full render of 'world' started: 81 tiles queued");
        File tiles = file("web/tiles/world/flat");
        // Polls until the flat map folder holds exactly 81 files, one for each tile queued above.
        server.await("81 tiles", () -> tiles.list() != null && tiles.list().length == 81);
        server.await("a client update", () -> update("world").contains("\"servertime\""));
    }

    @Test
    @Order(5)
    void job5BlockChangeRerendersItsTile() throws Exception {
        // The changed block's tile is polled until pixel 9, 9 of tile -1_-1 turns 0xFF6F3634.
        server.type("setblock -7 120 -7 87");
        server.await("the tile showing netherrack", () -> pixel("-1_-1.png", 9, 9) == 0xFF6F3634);
        server.type("dynmap stats");
        // 82 is the 81 tiles of the full render plus the one tile rendered again after the block
        // change.
        server.await("world: 82 tiles rendered, 0 queued, 1 touches");
    }

    @Test
    @Order(6)
    void job6PlayerJoinReachesDynmap() throws Exception {
        server.type("join alice 8 70 8");
        server.await("Player event PLAYER_JOIN: alice");
        server.await("alice in the update", () -> update("world").contains("\"name\":\"alice\""));
    }

    @Test
    @Order(7)
    void job9CommandsWithPermissionAndTheSendersWorld() throws Exception {
        server.type("as alice dynmap");
        server.await("[to alice] /dynmap show - Show yourself on map");
        // alice is not an operator, so she can see the help but pause is refused.
        server.type("as alice dynmap pause");
        server.await("[to alice] Incorrect argument for command at 'pause'");
        // The fifth join argument places bob so that his commands act on DIM1, as the cancelrender
        // reply shows.
        server.type("join bob 0 70 0 1");
        server.type("op bob");
        server.type("as bob dmap cancelrender");
        server.await("[to bob] Render of 'DIM1' cancelled: 0 tiles dropped");
        server.type("as bob dynmap radiusrender 20");
        server.await("[to bob] Radius render of 'DIM1' started: 16 tiles queued");
        server.type("dynmap stats");
        // Only checks that stats prints a line for DIM1.
        server.await("DIM1: ");
    }

    @Test
    @Order(8)
    void job9HideAndShowThePlayer() throws Exception {
        server.type("as alice dynmap hide");
        server.await("[to alice] Player 'alice' is now hidden on the map");
        // Requires a players list without alice, so an update with no players list at all does not
        // count.
        server.await("alice gone from the update", () -> update("world").contains("\"players\"") && !update("world").contains("alice"));
        server.type("as alice dynmap show");
        server.await("alice back in the update", () -> update("world").contains("\"name\":\"alice\""));
    }

    @Test
    @Order(9)
    void job13SeasonInfoInClientUpdates() throws Exception {
        // 200000 ticks is 8.33 days, which is 1.33 days into the second 7-day season, and 1.33 / 7
        // = 0.19 for seasonProgress.
        server.type("time 200000");
        server.await("summer in the update", () -> update("world").contains("\"seasonName\":\"Summer\""));
        String update = update("world");
        assertTrue(update.contains("\"season\":\"overworld_summer\""), update);
        assertTrue(update.contains("\"dayInSeason\":9"), update);
        assertTrue(update.contains("\"seasonProgress\":0.19"), update);
        // DIM1 has no season, so its update reports "No Season".
        assertTrue(update("DIM1").contains("\"seasonName\":\"No Season\""));
    }

    @Test
    @Order(10)
    void job7PlayerQuitReachesDynmap() throws Exception {
        server.type("quit alice");
        server.await("Player event PLAYER_QUIT: alice");
    }

    @Test
    @Order(11)
    void job8ServerStopDisablesTheCoreOnce() throws Exception {
        server.type("stop");
        // Stop must end the process within 30 seconds with exit code 0.
        assertTrue(server.process().waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, server.process().exitValue());
        assertEquals(1, server.count("Dynmap API terminated"));
        // The API termination and the core disable must each be logged exactly once.
        assertEquals(1, server.count("Dynmap core disabled"));
    }
}
