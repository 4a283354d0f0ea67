package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: the textures of one block.
 */
public interface BlockTextureRecord {
    void setTransparencyMode(TransparencyMode mode);

    void setPatchTexture(String texture, TextureModifier modifier, int patch);

    void setSideTexture(String texture, TextureModifier modifier, BlockSide side);

    void setSideTexture(String texture, BlockSide side);
}
