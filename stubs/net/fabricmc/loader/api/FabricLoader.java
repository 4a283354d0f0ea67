package net.fabricmc.loader.api;

import net.fabricmc.api.EnvType;

/**
 * Stand-in for the Fabric loader's API (the loader is not served anywhere): the stand-in launcher
 * only runs the server.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() {
        return EnvType.SERVER;
    }
}
