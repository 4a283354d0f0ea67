package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: a mod's block textures.
 */
public interface ModTextureDefinition {
    ModModelDefinition getModelDefinition();

    void setTexturePath(String path);

    BlockTextureRecord addBlockTextureRecord(String blockName);

    boolean publishDefinition();
}
