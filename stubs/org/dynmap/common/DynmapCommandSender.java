package org.dynmap.common;

/**
 * Stand-in for Dynmap core (the map renderer; not served anywhere): whoever sends Dynmap a command.
 */
public interface DynmapCommandSender {
    boolean hasPrivilege(String privilege);

    void sendMessage(String msg);

    boolean isConnected();

    boolean isOp();

    boolean hasPermissionNode(String node);
}
