/*
 * Forwards three server lifecycle points to DynmapPlugin.plugin: every tick, the end of startup
 * and the start of shutdown. Each hook is skipped while the plugin field is null.
 */
package com.bellevio.betterwithdynmap.mixin;

import com.bellevio.betterwithdynmap.DynmapPlugin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to hook into MinecraftServer lifecycle events
 */
@Mixin(value = MinecraftServer.class, remap = false)
public class MinecraftServerMixin {
    
    /**
     * Runs at the start of each doTick, before the server's own tick work.
     */
    @Inject(at = @At("HEAD"), method = "doTick")
    private void onServerTick(CallbackInfo ci) {
        if (DynmapPlugin.plugin != null) {
            DynmapPlugin.plugin.onServerTick();
        }
    }
    
    @Inject(at = @At("TAIL"), method = "startServer")
    private void onServerStarted(CallbackInfoReturnable<Boolean> cir) {
        if (DynmapPlugin.plugin != null) {
            // The startup result in cir is not read. The server is passed as this, cast through
            // Object because the mixin class itself is not declared as a MinecraftServer.
            DynmapPlugin.plugin.onServerStarted((MinecraftServer) (Object) this);
        }
    }
    
    @Inject(at = @At("HEAD"), method = "initiateShutdown")
    private void onServerStopping(CallbackInfo ci) {
        if (DynmapPlugin.plugin != null) {
            DynmapPlugin.plugin.onServerStopping();
        }
    }
}
