/*
 * Injects at the start of CommandManager.init so the /dynmap commands enter the registry before
 * init runs, and only when Fabric reports a server environment.
 */
package com.bellevio.betterwithdynmap.mixin;

import com.bellevio.betterwithdynmap.command.DynmapCommand;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.net.command.CommandManager;

import org.dynmap.Log;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to hook into CommandManager and register /dynmap commands
 */
@Mixin(value = CommandManager.class, remap = false)
public class CommandManagerMixin {
    
    /**
     * Because this flag is static, every CommandManager instance shares it; once it is set, later
     * init calls skip registration, so the command tree is never added twice.
     */
    private static boolean commandsRegistered = false;
    
    @Inject(at = @At("HEAD"), method = "init")
    public void initInject(CallbackInfo ci) {
        if (!commandsRegistered && FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER) {
            Log.info("Registering Dynmap commands...");
            CommandManager.registerCommand(new DynmapCommand());
            Log.info("Dynmap commands registered!");
            commandsRegistered = true;
        }
    }
}
