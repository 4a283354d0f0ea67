package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere): what a command node runs.
 */
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
