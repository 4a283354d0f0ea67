package org.dynmap;

import org.json.simple.JSONObject;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): a world's client update while it is being built, before it is written.
 */
public class ClientUpdateEvent {
    public final DynmapWorld world;
    public final JSONObject update;

    public ClientUpdateEvent(DynmapWorld world, JSONObject update) {
        this.world = world;
        this.update = update;
    }
}
