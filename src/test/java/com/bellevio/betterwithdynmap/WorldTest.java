/*
 * Tests the plugin's Dynmap-facing layer against a started test plugin: BTAWorld's chunk cache,
 * map iterator and height scan, world naming by dimension, BTAMapStorage writing tiles as PNG
 * files, and BTAServer and BTACommandSender for player lookup, messages, operator-based rights,
 * block reads and deferred calls. The player test edits the shared MinecraftServer instance's
 * online list and ops list, so it undoes both in a finally block to keep the other tests from
 * seeing them.
 */
package com.bellevio.betterwithdynmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import com.bellevio.betterwithdynmap.storage.BTAMapStorage;

import net.minecraft.core.world.World;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.entity.player.PlayerServer;

import org.dynmap.DynmapChunk;
import org.dynmap.DynmapLocation;
import org.dynmap.common.DynmapPlayer;
import org.dynmap.utils.MapChunkCache;
import org.dynmap.utils.MapIterator;
import org.junit.jupiter.api.Test;

/**
 * The worlds, server, players and tile storage that the plugin hands Dynmap.
 */
class WorldTest {

    private static void setBlock(World world, int x, int y, int z, int id) {
        // x & 15 and z & 15 turn world coordinates into the chunk-local column 0..15, which also
        // works for negatives: -3 & 15 is 13, where -3 % 16 would give -3. The metadata is always
        // 0.
        world.getChunkFromBlockCoords(x, z).setBlockIDWithMetadata(x & 15, y, z & 15, id, 0);
    }

    @Test
    void job10ChunkCacheAndHighestBlockReadTheWorld() throws Exception {
        BTAWorld btaWorld = TestData.startPlugin().getWorld("world");
        World world = btaWorld.getWorld();
        // The test expects getHighestBlockYAt to be one above the topmost block, so top is that
        // block itself and a step up from it lands in air.
        int top = btaWorld.getHighestBlockYAt(5, 7) - 1;
        // Chunk (0, 0) starts at block (0, 0), so world coordinates 5 and 7 are also the local
        // ones; this places block id 3 with metadata 4.
        world.getChunkFromBlockCoords(5, 7).setBlockIDWithMetadata(5, top, 7, 3, 4);
        MapChunkCache cache = btaWorld.getChunkCache(Collections.singletonList(new DynmapChunk(0, 0)));
        // One chunk is requested, so even with a limit of 10 only 1 is expected to load.
        assertEquals(1, cache.loadChunks(10));
        assertTrue(cache.isDoneLoading());
        MapIterator it = cache.getIterator(5, top, 7);
        // stateByID is indexed by (id << 8) | metadata; for id 3 and metadata 4 that is 768 + 4 =
        // 772.
        assertSame(DynmapPlugin.stateByID[(3 << 8) | 4], it.getBlockType());
        it.stepPosition(org.dynmap.utils.BlockStep.Y_PLUS);
        assertTrue(it.getBlockType().isAir());
        // a look at a neighbour keeps the last step
        assertSame(DynmapPlugin.stateByID[(3 << 8) | 4], it.getBlockTypeAt(org.dynmap.utils.BlockStep.Y_MINUS));
        // Undoing returns the step being undone and restores Y, showing the neighbour look did not
        // count as a step.
        assertSame(org.dynmap.utils.BlockStep.Y_PLUS, it.unstepPosition());
        assertEquals(top, it.getY());
    }

    @Test
    void netherScanSkipsBedrockAndStopsAt128() throws Exception {
        BTAWorld nether = TestData.startPlugin().getWorld("DIM1");
        World world = nether.getWorld();
        assertTrue(nether.isNether());
        // With nothing placed, the scan is expected to report 128.
        assertEquals(128, nether.getHighestBlockYAt(40, 40));
        setBlock(world, 40, 250, 40, 7);
        setBlock(world, 40, 200, 40, 87);
        // Bedrock (id 7) at 250 is passed over and the block at 200 is the one found.
        assertEquals(200, nether.getHighestBlockYAt(40, 40));
        setBlock(world, 40, 251, 40, 87);
        // A block at 251, directly above the bedrock, is expected not to change the answer.
        assertEquals(200, nether.getHighestBlockYAt(40, 40));
    }

    @Test
    void worldNamesFromDimensions() {
        // The first constructor argument picks the name: 0 gives "world", and any other value
        // gives "DIM" followed by the number, sign included.
        assertEquals("world", BTAWorld.getWorldName(new World(0, 1)));
        assertEquals("DIM1", BTAWorld.getWorldName(new World(1, 1)));
        assertEquals("DIM-1", BTAWorld.getWorldName(new World(-1, 1)));
    }

    @Test
    void job15TilesStoredAsPng() throws Exception {
        DynmapPlugin plugin = TestData.startPlugin();
        BTAMapStorage storage = new BTAMapStorage();
        assertTrue(storage.init(plugin.getCore()));
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(3, 4, 0xFF123456);
        // The tile path is built from the world name, map name and "x_y.png" under web/tiles in
        // the data folder, as the read below shows for x 3 and y -2.
        assertTrue(storage.getTile(plugin.getWorld("DIM1"), "flat", 3, -2).write(image));
        BufferedImage read = ImageIO.read(new File(plugin.getCore().getDataFolder(), "web/tiles/DIM1/flat/3_-2.png"));
        // Reading back the exact ARGB value shows that the pixel, alpha included, survives the PNG
        // round trip.
        assertEquals(0xFF123456, read.getRGB(3, 4));
    }

    @Test
    void job16ServerPlayersAndCommandSenders() throws Exception {
        DynmapPlugin plugin = TestData.startPlugin();
        BTAServer server = new BTAServer(plugin);
        List<String> messages = new ArrayList<>();
        // The anonymous subclass records every message, so both the DynmapPlayer and the command
        // sender paths can be checked in order.
        PlayerServer dana = new PlayerServer("dana", plugin.getWorld("DIM1").getWorld(), 1.5, 70, -2.5) {
            @Override
            public void sendMessage(String message) {
                messages.add(message);
            }
        };
        // Adding to the server's own player list is what makes the player online for BTAServer.
        List<PlayerServer> online = MinecraftServer.getInstance().playerList.playerEntities;
        online.add(dana);
        try {
            assertEquals(1, server.getCurrentPlayers());
            assertEquals("dana", server.getOnlinePlayers()[0].getName());
            DynmapPlayer player = server.getPlayer("dana");
            DynmapLocation location = player.getLocation();
            assertEquals("DIM1", location.world);
            assertEquals(1.5, location.x);
            assertEquals(-2.5, location.z);
            assertEquals("DIM1", player.getWorld());
            assertEquals(dana.uuid, player.getUUID());
            // An unknown name gives null, not an exception.
            assertNull(server.getPlayer("nobody"));
            player.sendMessage("to the player");
            new BTACommandSender(dana).sendMessage("to the sender");
            assertEquals(java.util.Arrays.asList("to the player", "to the sender"), messages);
            // rights follow operator status; the console holds them all
            Set<String> perms = new HashSet<>(java.util.Arrays.asList("fullrender", "hide.self"));
            assertFalse(player.isOp() || player.hasPrivilege("fullrender") || player.hasPermissionNode("dynmap.fullrender"));
            assertFalse(new BTACommandSender(dana).isOp() || new BTACommandSender(dana).hasPrivilege("fullrender"));
            assertFalse(server.checkPlayerPermission("dana", "fullrender"));
            assertEquals(Collections.emptySet(), server.checkPlayerPermissions("dana", perms));
            // A sender with no player acts as the console and holds every right.
            assertTrue(new BTACommandSender(null).hasPrivilege("fullrender"));
            // Making the player an operator grants the rights that were refused above, with or
            // without the "dynmap." prefix.
            MinecraftServer.getInstance().playerList.ops.add("dana");
            assertTrue(player.hasPrivilege("fullrender") && new BTACommandSender(dana).hasPermissionNode("dynmap.fullrender"));
            assertEquals(perms, server.checkPlayerPermissions("dana", perms));
            assertSame(plugin.getWorld("DIM1"), server.getWorldByName("DIM1"));
            World world = plugin.getWorld("world").getWorld();
            assertEquals(world.getBlockId(2, 60, 3), server.getBlockIDAt("world", 2, 60, 3));
            // The call is only queued here; it is expected to run during onServerTick, which the
            // test drives by hand before get().
            Future<String> future = server.callSyncMethod(() -> "on the server thread");
            plugin.onServerTick();
            assertEquals("on the server thread", future.get());
        } finally {
            online.remove(dana);
            MinecraftServer.getInstance().playerList.ops.remove("dana");
        }
    }
}
