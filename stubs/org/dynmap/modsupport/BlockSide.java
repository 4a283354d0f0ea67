package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: the faces a texture is put on.
 */
public enum BlockSide {
    ALLFACES,
    ALLSIDES,
    TOP,
    BOTTOM
}
