package com.bellevio.betterwithdynmap.mixin;

import com.bellevio.betterwithdynmap.BTAWorld;
import com.bellevio.betterwithdynmap.DynmapPlugin;

import net.minecraft.core.world.World;
import net.minecraft.core.world.chunk.Chunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to hook into Chunk class for block changes
 * Triggers Dynmap rendering when blocks are changed
 */
@Mixin(value = Chunk.class, remap = false)
public class ChunkMixin {
    
    @Shadow public int xPosition;
    @Shadow public int zPosition;
    @Shadow public World world;
    
    @Inject(at = @At("TAIL"), method = "setBlockIDWithMetadata")
    private void onBlockChanged(int x, int y, int z, int id, int data, CallbackInfoReturnable<Boolean> cir) {
        // Runs after setBlockIDWithMetadata returns. It reports only when the plugin exists and
        // the call returned true; a false result is never passed on.
        if (DynmapPlugin.plugin != null && cir.getReturnValue()) {
            // Calculate world coordinates
            int worldX = (xPosition << 4) + x;
            // A chunk spans 16 blocks, so <<4 multiplies by 16. For example, chunk -2 with local x
            // 5 gives -32 + 5 = -27. y is already absolute.
            int worldZ = (zPosition << 4) + z;
            
            // Get world name from world instance
            String worldName = BTAWorld.getWorldName(world);
            
            // Notify Dynmap of block change
            DynmapPlugin.plugin.onBlockChange(worldName, worldX, y, worldZ);
        }
    }
}
