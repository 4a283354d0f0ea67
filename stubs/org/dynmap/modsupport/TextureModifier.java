package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: how a texture is tinted, with the modifier number written for it.
 */
public enum TextureModifier {
    NONE(0),
    GRASSTONED(1000),
    FOLIAGETONED(2000);

    public final int modifier;

    TextureModifier(int modifier) {
        this.modifier = modifier;
    }
}
