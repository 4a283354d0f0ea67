package org.dynmap.renderer;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): makes the patches of custom block models.
 */
public interface RenderPatchFactory {
}
