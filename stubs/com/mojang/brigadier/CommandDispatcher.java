package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilderLiteral;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere). The input is read a
 * word at a time (words split on spaces) down the tree: a literal child matches its word, an
 * argument child parses the word, or the whole rest when greedy. A node the source may not use is
 * not there for it, and a node that redirects acts as its target.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true, null);

    public CommandNode<S> register(ArgumentBuilderLiteral<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        CommandNode<S> node = root;
        String rest = input.trim();
        while (!rest.isEmpty()) {
            node = follow(node);
            int space = rest.indexOf(' ');
            String word = space < 0 ? rest : rest.substring(0, space);
            String after = space < 0 ? "" : rest.substring(space + 1).trim();
            CommandNode<S> next = null;
            CommandSyntaxException failure = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    if (child.getName().equals(word)) {
                        next = child;
                        rest = after;
                        break;
                    }
                    continue;
                }
                try {
                    String text = child.getType().isGreedy() ? rest : word;
                    context.putArgument(child.getName(), child.getType().parse(text));
                    next = child;
                    rest = child.getType().isGreedy() ? "" : after;
                    break;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
            if (next == null) {
                if (failure != null) throw failure;
                throw new CommandSyntaxException(node == root ? "Unknown command: " + word : "Incorrect argument for command at '" + word + "'");
            }
            node = next;
        }
        node = follow(node);
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }

    private CommandNode<S> follow(CommandNode<S> node) {
        return node.getRedirect() != null ? node.getRedirect() : node;
    }
}
