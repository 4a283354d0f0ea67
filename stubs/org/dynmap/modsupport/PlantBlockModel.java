package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: a block drawn as two crossed patches.
 */
public interface PlantBlockModel {
}
