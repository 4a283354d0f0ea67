package org.dynmap.common;

import java.util.ArrayList;
import java.util.List;

import org.dynmap.Log;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): player events from the platform, kept until the next client update takes them.
 */
public class DynmapListenerManager {
    public enum EventType {
        PLAYER_JOIN,
        PLAYER_QUIT
    }

    private final List<String[]> playerEvents = new ArrayList<>();

    public synchronized void processPlayerEvent(EventType type, DynmapPlayer player) {
        Log.info("Player event " + type + ": " + player.getName());
        playerEvents.add(new String[]{type == EventType.PLAYER_JOIN ? "playerjoin" : "playerquit", player.getName()});
    }

    /** The events since the last call, as {type, player name}. */
    public synchronized List<String[]> takePlayerEvents() {
        List<String[]> events = new ArrayList<>(playerEvents);
        playerEvents.clear();
        return events;
    }
}
