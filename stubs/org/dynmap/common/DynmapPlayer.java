package org.dynmap.common;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.dynmap.DynmapLocation;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): a player as the platform hands it to Dynmap.
 */
public interface DynmapPlayer extends DynmapCommandSender {
    String getName();

    String getDisplayName();

    boolean isOnline();

    DynmapLocation getLocation();

    String getWorld();

    InetSocketAddress getAddress();

    boolean isSneaking();

    double getHealth();

    int getArmorPoints();

    DynmapLocation getBedSpawnLocation();

    long getLastLoginTime();

    long getFirstLoginTime();

    boolean isInvisible();

    int getSortWeight();

    void setSortWeight(int weight);

    UUID getUUID();

    String getSkinURL();
}
