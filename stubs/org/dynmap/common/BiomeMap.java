package org.dynmap.common;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): the biomes Dynmap knows.
 */
public enum BiomeMap {
    NULL,
    PLAINS,
    FOREST,
    TAIGA,
    SWAMPLAND,
    JUNGLE,
    DESERT,
    ICE_PLAINS,
    HELL
}
