/*
 * Checks DynmapPlugin's block-state table, indexed by (block id << 8) | meta, and its tick queue,
 * where at most ten queued tasks run per tick and a delayed task waits for its tick.
 */
package com.bellevio.betterwithdynmap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.dynmap.renderer.DynmapBlockState;
import org.junit.jupiter.api.Test;

/**
 * DynmapPlugin's block states and its server-tick task queue.
 */
class DynmapPluginTest {

    @Test
    void blockStatesByIdAndMetaUnderDynmapNames() throws Exception {
        TestData.startPlugin();
        // (3 << 8) | 5 = 773 is block id 3 with meta 5.
        DynmapBlockState dirt5 = DynmapPlugin.stateByID[(3 << 8) | 5];
        assertEquals("minecraft:dirt", dirt5.blockName);
        assertEquals(5, dirt5.stateIndex);
        assertEquals(-1, dirt5.legacyBlockID);
        assertEquals(3, dirt5.baseState.legacyBlockID);
        // Each block has 256 states, one for each low 8-bit meta value.
        assertEquals(256, dirt5.getStateCount());
        assertTrue(DynmapPlugin.stateByID[1 << 8].isSolid());
        assertFalse(DynmapPlugin.stateByID[9 << 8].isSolid());
        // "tile.fluid.water.still" is found under the name the water multiplier looks for
        assertSame(DynmapBlockState.getBaseStateByName("minecraft:fluid.water.still"), DynmapPlugin.stateByID[9 << 8]);
        // ids without a block stay air
        assertTrue(DynmapPlugin.stateByID[(6 << 8) | 2].isAir());
    }

    @Test
    void tenTasksATickAndDelayedTasksOnTheirTick() throws Exception {
        DynmapPlugin plugin = TestData.startPlugin();
        for (int i = 0; i < 5; i++) {
            plugin.onServerTick(); // runs what the core queued before
        }
        AtomicInteger ran = new AtomicInteger();
        AtomicInteger delayed = new AtomicInteger();
        for (int i = 0; i < 15; i++) {
            plugin.scheduleTask(ran::incrementAndGet);
        }
        plugin.scheduleDelayedTask(delayed::incrementAndGet, 3);
        // Fifteen tasks are queued: this tick runs 10, and the next tick runs the other 5.
        plugin.onServerTick();
        assertEquals(10, ran.get());
        plugin.onServerTick();
        assertEquals(15, ran.get());
        assertEquals(0, delayed.get());
        // The delay of 3 is counted from scheduling: the task has not run after the first two
        // ticks and runs on the third.
        plugin.onServerTick();
        assertEquals(1, delayed.get());
    }
}
