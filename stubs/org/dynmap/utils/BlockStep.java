package org.dynmap.utils;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): a step of one block along an axis.
 */
public enum BlockStep {
    X_PLUS,
    X_MINUS,
    Y_PLUS,
    Y_MINUS,
    Z_PLUS,
    Z_MINUS
}
