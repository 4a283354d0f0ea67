package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentTypeString;
import com.mojang.brigadier.builder.ArgumentBuilderLiteral;
import com.mojang.brigadier.builder.ArgumentBuilderRequired;

import net.minecraft.core.net.command.CommandManager;
import net.minecraft.core.net.command.CommandSource;
import net.minecraft.core.world.World;
import net.minecraft.core.world.chunk.Chunk;
import net.minecraft.core.world.weather.Weathers;
import net.minecraft.server.entity.player.PlayerServer;
import net.minecraft.server.net.handler.PacketHandlerServer;

/**
 * The stand-in server's own console commands, registered like any other command: join, quit, as,
 * op, setblock, time, weather and stop. Each takes the rest of the line and splits it on spaces.
 */
public class ServerCommands implements CommandManager.CommandRegistry {
    private final MinecraftServer server;

    public ServerCommands(MinecraftServer server) {
        this.server = server;
    }

    private interface Handler {
        void run(CommandSource source, String[] args);
    }

    private void command(CommandDispatcher<CommandSource> dispatcher, String name, String usage, Handler handler) {
        dispatcher.register(ArgumentBuilderLiteral.<CommandSource>literal(name)
            .requires(CommandSource::hasAdmin)
            .executes(context -> {
                context.getSource().sendMessage("Usage: " + name + " " + usage);
                return 0;
            })
            .then(ArgumentBuilderRequired.<CommandSource, String>argument("args", ArgumentTypeString.greedyString())
                .executes(context -> {
                    try {
                        handler.run(context.getSource(), context.getArgument("args", String.class).trim().split(" +"));
                    } catch (RuntimeException e) {
                        context.getSource().sendMessage("Usage: " + name + " " + usage + " (" + e.getMessage() + ")");
                    }
                    return 1;
                })));
    }

    @Override
    public void register(CommandDispatcher<CommandSource> dispatcher) {
        // Puts a player into a world from the console with no client behind it, where in the game
        // a player appears only by logging in over the network.
        command(dispatcher, "join", "<name> [x y z] [dim]", (source, a) -> {
            World world = server.getDimensionWorld(a.length > 4 ? Integer.parseInt(a[4]) : 0);
            int x = a.length > 3 ? Integer.parseInt(a[1]) : world.getLevelData().getSpawnX();
            int z = a.length > 3 ? Integer.parseInt(a[3]) : world.getLevelData().getSpawnZ();
            int y = a.length > 3 ? Integer.parseInt(a[2]) : world.getHeightValue(x, z);
            PlayerServer player = new PlayerServer(a[0], world, x + 0.5, y, z + 0.5);
            server.playerList.playerEntities.add(player);
            server.connections.put(player.username, new PacketHandlerServer(server, player));
            System.out.println(player.username + " joined the game at " + x + " " + y + " " + z);
        });
        command(dispatcher, "quit", "<name>", (source, a) -> {
            PacketHandlerServer connection = server.connections.get(a[0]);
            if (connection == null) {
                source.sendMessage("No such player: " + a[0]);
            } else {
                connection.handleErrorMessage("disconnect.endOfStream", new Object[0]);
            }
        });
        command(dispatcher, "as", "<name> <command>", (source, a) -> {
            PlayerServer player = server.playerList.getPlayer(a[0]);
            if (player == null) {
                source.sendMessage("No such player: " + a[0]);
            } else {
                String line = String.join(" ", java.util.Arrays.copyOfRange(a, 1, a.length));
                server.executeCommand(line, new CommandSource(player, server.playerList.isOp(player.username)));
            }
        });
        command(dispatcher, "op", "<name>", (source, a) -> {
            server.playerList.ops.add(a[0]);
            source.sendMessage("Opped " + a[0]);
        });
        command(dispatcher, "setblock", "<x> <y> <z> <id> [meta] [dim]", (source, a) -> {
            int x = Integer.parseInt(a[0]);
            int y = Integer.parseInt(a[1]);
            int z = Integer.parseInt(a[2]);
            World world = server.getDimensionWorld(a.length > 5 ? Integer.parseInt(a[5]) : 0);
            Chunk chunk = world.getChunkFromBlockCoords(x, z);
            // Writes to the chunk directly, so no neighbouring block is updated and no client is
            // told, unlike placing a block through the game's world.
            boolean changed = chunk.setBlockIDWithMetadata(x & 15, y, z & 15, Integer.parseInt(a[3]),
                a.length > 4 ? Integer.parseInt(a[4]) : 0);
            source.sendMessage(changed ? "Block set" : "Nothing changed");
        });
        command(dispatcher, "time", "<ticks>", (source, a) -> {
            for (int dim = 0; server.getDimensionWorld(dim) != null; dim++) {
                server.getDimensionWorld(dim).setWorldTime(Long.parseLong(a[0]));
            }
            source.sendMessage("Time set to " + a[0]);
        });
        command(dispatcher, "weather", "<clear|rain|storm>", (source, a) -> {
            World world = server.getDimensionWorld(0);
            world.setCurrentWeather(a[0].equals("storm") ? Weathers.OVERWORLD_STORM
                : a[0].equals("rain") ? Weathers.OVERWORLD_RAIN : Weathers.OVERWORLD_CLEAR);
            source.sendMessage("Weather set to " + a[0]);
        });
        dispatcher.register(ArgumentBuilderLiteral.<CommandSource>literal("stop")
            .requires(CommandSource::hasAdmin)
            .executes(context -> {
                server.initiateShutdown();
                return 1;
            }));
    }
}
