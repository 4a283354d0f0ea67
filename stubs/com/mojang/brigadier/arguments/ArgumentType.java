package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere): parses an argument
 * from one word, or from the whole rest of the input when greedy.
 */
public interface ArgumentType<T> {
    T parse(String input) throws CommandSyntaxException;

    default boolean isGreedy() {
        return false;
    }
}
