/*
 * Registers the /dynmap command tree and a /dmap alias with the game's Brigadier dispatcher, and
 * turns each subcommand into a call on the Dynmap core. Each executor takes the sending player
 * from the command source and passes it to a private handler. The render, pause, stats, hide and
 * show handlers look up the core from DynmapPlugin.plugin on every call, wrap the player in a
 * BTACommandSender, and hand the core a command name plus an args array whose first element
 * repeats the subcommand. When the core is null those handlers reply with a not-enabled message
 * instead, and every handler returns 1 whatever happened.
 */
package com.bellevio.betterwithdynmap.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentTypeInteger;
import com.mojang.brigadier.arguments.ArgumentTypeString;
import com.mojang.brigadier.builder.ArgumentBuilderLiteral;
import com.mojang.brigadier.builder.ArgumentBuilderRequired;
import com.bellevio.betterwithdynmap.BTACommandSender;
import com.bellevio.betterwithdynmap.DynmapPlugin;

import net.minecraft.core.entity.player.Player;
import net.minecraft.core.net.command.CommandManager;
import net.minecraft.core.net.command.CommandSource;
import net.minecraft.server.entity.player.PlayerServer;

import org.dynmap.DynmapCore;

/**
 * /dynmap command handler for Brigadier
 */
public class DynmapCommand implements CommandManager.CommandRegistry {

    @Override
    public void register(CommandDispatcher<CommandSource> dispatcher) {
        // The dynmap literal must be registered before the dmap alias, because the alias looks up
        // this node through getRoot().getChild("dynmap") both to copy its bare command and to
        // redirect to it; in the other order that lookup would find no node.
        dispatcher.register(
            ArgumentBuilderLiteral.<CommandSource>literal("dynmap")
                .executes(context -> {
                    // The bare /dynmap has no requirement, so any source can see the help.
                    Player sender = context.getSource().getSender();
                    sendHelp(sender);
                    // Brigadier reports this int as the command's result; every path in this class
                    // returns 1.
                    return 1;
                })
                .then(ArgumentBuilderLiteral.<CommandSource>literal("reload")
                    .requires(CommandSource::hasAdmin)
                    .executes(context -> {
                        // reload, fullrender, cancelrender, radiusrender and pause each sit behind
                        // requires(hasAdmin), so a source without admin cannot reach those nodes,
                        // while stats, hide and show have no requirement.
                        Player sender = context.getSource().getSender();
                        return reloadConfig(sender);
                    }))
                .then(ArgumentBuilderLiteral.<CommandSource>literal("fullrender")
                    .requires(CommandSource::hasAdmin)
                    .executes(context -> {
                        Player sender = context.getSource().getSender();
                        // With no world argument, null tells fullRender to derive the world from
                        // the player's dimension.
                        return fullRender(sender, null);
                    })
                    .then(ArgumentBuilderRequired.<CommandSource, String>argument("world", ArgumentTypeString.greedyString())
                        .executes(context -> {
                            Player sender = context.getSource().getSender();
                            // greedyString takes the rest of the input with its spaces, so
                            // "/dynmap fullrender my world" yields "my world".
                            String world = context.getArgument("world", String.class);
                            return fullRender(sender, world);
                        })))
                .then(ArgumentBuilderLiteral.<CommandSource>literal("cancelrender")
                    .requires(CommandSource::hasAdmin)
                    .executes(context -> {
                        Player sender = context.getSource().getSender();
                        // As with fullrender, null makes cancelRender derive the world from the
                        // sender's dimension.
                        return cancelRender(sender, null);
                    })
                    .then(ArgumentBuilderRequired.<CommandSource, String>argument("world", ArgumentTypeString.greedyString())
                        .executes(context -> {
                            Player sender = context.getSource().getSender();
                            String world = context.getArgument("world", String.class);
                            return cancelRender(sender, world);
                        })))
                .then(ArgumentBuilderLiteral.<CommandSource>literal("radiusrender")
                    .requires(CommandSource::hasAdmin)
                    .then(ArgumentBuilderRequired.<CommandSource, Integer>argument("radius", ArgumentTypeInteger.integer(1, 1000))
                        .executes(context -> {
                            Player sender = context.getSource().getSender();
                            // The integer argument only parses values from 1 to 1000, so
                            // radiusRender never sees 0, a negative or a larger radius; a bare
                            // "/dynmap radiusrender" has no executor of its own and fails to
                            // parse.
                            int radius = context.getArgument("radius", Integer.class);
                            return radiusRender(sender, radius);
                        })))
                .then(ArgumentBuilderLiteral.<CommandSource>literal("pause")
                    .requires(CommandSource::hasAdmin)
                    .executes(context -> {
                        Player sender = context.getSource().getSender();
                        return pauseRender(sender);
                    }))
                .then(ArgumentBuilderLiteral.<CommandSource>literal("stats")
                    .executes(context -> {
                        Player sender = context.getSource().getSender();
                        return showStats(sender);
                    }))
                .then(ArgumentBuilderLiteral.<CommandSource>literal("hide")
                    .executes(context -> {
                        Player sender = context.getSource().getSender();
                        return hidePlayer(sender);
                    }))
                .then(ArgumentBuilderLiteral.<CommandSource>literal("show")
                    .executes(context -> {
                        Player sender = context.getSource().getSender();
                        return showPlayer(sender);
                    }))
        );
        
        // Register alias; bare, it runs /dynmap's help
        dispatcher.register(ArgumentBuilderLiteral.<CommandSource>literal("dmap")
            .executes(dispatcher.getRoot().getChild("dynmap").getCommand())
            .redirect(dispatcher.getRoot().getChild("dynmap")));
    }

    /**
     * sendMessage drops each of these lines unless the sender is a PlayerServer, so a non-player
     * source sees no help.
     */
    private void sendHelp(Player sender) {
        sendMessage(sender, "Dynmap Commands:");
        sendMessage(sender, "/dynmap reload - Reload configuration");
        sendMessage(sender, "/dynmap fullrender [world] - Start full map render");
        sendMessage(sender, "/dynmap cancelrender [world] - Cancel render");
        sendMessage(sender, "/dynmap radiusrender <radius> - Render around you");
        sendMessage(sender, "/dynmap pause - Pause/resume rendering");
        sendMessage(sender, "/dynmap stats - Show render stats");
        sendMessage(sender, "/dynmap hide - Hide yourself on map");
        sendMessage(sender, "/dynmap show - Show yourself on map");
    }

    /**
     * Answers with text only: the core is looked up just to choose between the two replies, and no
     * command is passed to it.
     */
    private int reloadConfig(Player sender) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        if (core != null) {
            sendMessage(sender, "Reloading Dynmap configuration...");
            sendMessage(sender, "Note: Full reload requires server restart. Use /dynmap pause to toggle rendering.");
        } else {
            sendMessage(sender, "Dynmap is not enabled.");
        }
        return 1;
    }

    private int fullRender(Player sender, String worldName) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        if (core != null) {
            // Dimension id 0 maps to "world" and any other id n to "DIM" followed by n; for
            // example, id 1 gives "DIM1" and id -1 gives "DIM-1".
            if (worldName == null && sender instanceof PlayerServer) {
                // Get world name from player
                worldName = ((PlayerServer) sender).world.dimension.id == 0 ? "world" : "DIM" + ((PlayerServer) sender).world.dimension.id;
            }
            // With no argument and a sender that is not a PlayerServer, the name stays null, so
            // nothing reaches the core and no reply is written.
            if (worldName != null) {
                BTACommandSender cmdSender = new BTACommandSender(sender);
                // The args array holds the subcommand and then the world name, e.g. {"fullrender",
                // "DIM1"}.
                core.processCommand(cmdSender, "dynmap", "fullrender", new String[]{"fullrender", worldName});
            }
        } else {
            sendMessage(sender, "Dynmap is not enabled.");
        }
        return 1;
    }

    private int cancelRender(Player sender, String worldName) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        if (core != null) {
            // Uses the same world derivation and the same silent null case as fullRender.
            if (worldName == null && sender instanceof PlayerServer) {
                // Get world name from player
                worldName = ((PlayerServer) sender).world.dimension.id == 0 ? "world" : "DIM" + ((PlayerServer) sender).world.dimension.id;
            }
            if (worldName != null) {
                BTACommandSender cmdSender = new BTACommandSender(sender);
                core.processCommand(cmdSender, "dynmap", "cancelrender", new String[]{"cancelrender", worldName});
            }
        } else {
            sendMessage(sender, "Dynmap is not enabled.");
        }
        return 1;
    }

    private int radiusRender(Player sender, int radius) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        // A PlayerServer is required because the centre of the render comes from the player's
        // position; a missing core and a non-player sender get the same reply.
        if (core != null && sender instanceof PlayerServer) {
            PlayerServer ps = (PlayerServer) sender;
            String worldName = ps.world.dimension.id == 0 ? "world" : "DIM" + ps.world.dimension.id;
            BTACommandSender cmdSender = new BTACommandSender(sender);
            // Coordinates are floored before the int cast so negatives round down: x = -3.5
            // becomes -4, where a bare cast would give -3. A player at (10.7, -3.5) in dimension 0
            // with radius 50 sends {"radiusrender", "world", "10", "-4", "50"}.
            core.processCommand(cmdSender, "dynmap", "radiusrender", new String[]{"radiusrender", worldName,
                String.valueOf((int) Math.floor(ps.x)), String.valueOf((int) Math.floor(ps.z)), String.valueOf(radius)});
        } else {
            sendMessage(sender, "Dynmap is not enabled or you must be a player.");
        }
        return 1;
    }

    /**
     * pause and stats pass a one-word args array to the core; hide and show add the player's name
     * when the sender is a player. The core writes any reply to the sender.
     */
    private int pauseRender(Player sender) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        if (core != null) {
            BTACommandSender cmdSender = new BTACommandSender(sender);
            core.processCommand(cmdSender, "dynmap", "pause", new String[]{"pause"});
        } else {
            sendMessage(sender, "Dynmap is not enabled.");
        }
        return 1;
    }

    private int showStats(Player sender) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        if (core != null) {
            BTACommandSender cmdSender = new BTACommandSender(sender);
            core.processCommand(cmdSender, "dynmap", "stats", new String[]{"stats"});
        } else {
            sendMessage(sender, "Dynmap is not enabled.");
        }
        return 1;
    }

    private int hidePlayer(Player sender) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        if (core != null) {
            BTACommandSender cmdSender = new BTACommandSender(sender);
            // The username is read only after the instanceof check, so the cast cannot fail for
            // other sender types.
            core.processCommand(cmdSender, "dynmap", "hide", sender instanceof PlayerServer
                ? new String[]{"hide", ((PlayerServer) sender).username} : new String[]{"hide"});
        } else {
            sendMessage(sender, "Dynmap is not enabled.");
        }
        return 1;
    }

    private int showPlayer(Player sender) {
        DynmapCore core = DynmapPlugin.plugin.getCore();
        if (core != null) {
            BTACommandSender cmdSender = new BTACommandSender(sender);
            core.processCommand(cmdSender, "dynmap", "show", sender instanceof PlayerServer
                ? new String[]{"show", ((PlayerServer) sender).username} : new String[]{"show"});
        } else {
            sendMessage(sender, "Dynmap is not enabled.");
        }
        return 1;
    }

    /**
     * Only PlayerServer instances can be messaged; any other sender, or a null one since
     * instanceof is false for null, is skipped without error.
     */
    private void sendMessage(Player player, String message) {
        if (player instanceof PlayerServer) {
            ((PlayerServer) player).sendMessage(message);
        }
    }
}
