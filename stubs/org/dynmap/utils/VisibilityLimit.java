package org.dynmap.utils;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): an area of a world that is shown or hidden.
 */
public class VisibilityLimit {
}
