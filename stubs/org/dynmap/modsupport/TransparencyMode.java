package org.dynmap.modsupport;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere), mod-support API: how a block lets light and sight through.
 */
public enum TransparencyMode {
    TRANSPARENT
}
