package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere): a whole number
 * between two bounds, both included.
 */
public class ArgumentTypeInteger implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private ArgumentTypeInteger(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static ArgumentTypeInteger integer(int min, int max) {
        return new ArgumentTypeInteger(min, max);
    }

    @Override
    public Integer parse(String input) throws CommandSyntaxException {
        int value;
        try {
            // Integer.parseInt also takes a leading plus sign, as in "+5", which Brigadier's own
            // integer reader rejects.
            value = Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer, found '" + input + "'");
        }
        if (value < minimum) {
            throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + value);
        }
        if (value > maximum) {
            throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
