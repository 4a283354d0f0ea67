package net.fabricmc.api;

/**
 * Stand-in for the Fabric loader's API (the loader is not served anywhere): a mod's main
 * entrypoint, called once when the mod is loaded.
 */
public interface ModInitializer {
    void onInitialize();
}
