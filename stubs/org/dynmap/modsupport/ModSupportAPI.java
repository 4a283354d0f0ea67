package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: where a mod gets its definitions.
 */
public abstract class ModSupportAPI {
    static ModSupportAPI api;

    public static ModSupportAPI getAPI() {
        return api;
    }

    public abstract ModTextureDefinition getModTextureDefinition(String modid, String version);
}
