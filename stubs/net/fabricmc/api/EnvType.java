package net.fabricmc.api;

/**
 * Stand-in for the Fabric loader's API (the loader is not served anywhere): which side runs.
 */
public enum EnvType {
    CLIENT,
    SERVER
}
