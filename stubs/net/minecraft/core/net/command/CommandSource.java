package net.minecraft.core.net.command;

import net.minecraft.core.entity.player.Player;

/**
 * Stand-in for Better Than Adventure's command source (the game is not served anywhere): who runs
 * a command, a player or the console (no player), and whether it may run admin commands.
 */
public class CommandSource {
    private final Player sender;
    private final boolean admin;

    public CommandSource(Player sender, boolean admin) {
        this.sender = sender;
        this.admin = admin;
    }

    public Player getSender() {
        return sender;
    }

    public boolean hasAdmin() {
        return admin;
    }

    /** A reply goes to the player, or to the console. */
    public void sendMessage(String message) {
        if (sender != null) {
            sender.sendMessage(message);
        } else {
            System.out.println(message);
        }
    }
}
