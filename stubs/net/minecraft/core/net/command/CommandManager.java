package net.minecraft.core.net.command;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Stand-in for Better Than Adventure's command manager (the game is not served anywhere): the
 * registered commands are put into a Brigadier dispatcher by init(), and a typed line runs there
 * for a source.
 */
public class CommandManager {
    private static final List<CommandRegistry> registries = new ArrayList<>();
    private CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

    public interface CommandRegistry {
        void register(CommandDispatcher<CommandSource> dispatcher);
    }

    public static void registerCommand(CommandRegistry registry) {
        registries.add(registry);
    }

    public void init() {
        dispatcher = new CommandDispatcher<>();
        for (CommandRegistry registry : registries) {
            registry.register(dispatcher);
        }
    }

    public void execute(String line, CommandSource source) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendMessage(e.getMessage());
        }
    }
}
