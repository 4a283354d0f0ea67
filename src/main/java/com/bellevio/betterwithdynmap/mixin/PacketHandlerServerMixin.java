package com.bellevio.betterwithdynmap.mixin;

import com.bellevio.betterwithdynmap.DynmapPlugin;

import net.minecraft.server.entity.player.PlayerServer;
import net.minecraft.server.net.handler.PacketHandlerServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to hook into player join and quit events via PacketHandlerServer
 */
@Mixin(value = PacketHandlerServer.class, remap = false)
public class PacketHandlerServerMixin {
    
    @Shadow private PlayerServer playerEntity;
    
    /**
     * A handler is made for each player that logs in, so the end of its constructor counts as the
     * player joining.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    void onPlayerJoin(CallbackInfo ci) {
        if (DynmapPlugin.plugin != null && playerEntity != null) {
            DynmapPlugin.plugin.onPlayerJoin(playerEntity);
        }
    }
    
    /**
     * Every handleErrorMessage call counts as this handler's player leaving. The arguments are
     * ignored.
     */
    @Inject(method = "handleErrorMessage", at = @At("HEAD"))
    void onPlayerQuit(String reason, Object[] args, CallbackInfo ci) {
        // Skipped when no player is attached to this handler yet.
        if (DynmapPlugin.plugin != null && playerEntity != null) {
            DynmapPlugin.plugin.onPlayerQuit(playerEntity);
        }
    }
}
