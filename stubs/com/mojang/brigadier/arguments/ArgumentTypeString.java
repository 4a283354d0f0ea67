package com.mojang.brigadier.arguments;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere): a greedy string takes
 * the whole rest of the input, spaces included.
 */
public class ArgumentTypeString implements ArgumentType<String> {

    private ArgumentTypeString() {
    }

    public static ArgumentTypeString greedyString() {
        return new ArgumentTypeString();
    }

    @Override
    public String parse(String input) {
        return input;
    }

    @Override
    public boolean isGreedy() {
        return true;
    }
}
