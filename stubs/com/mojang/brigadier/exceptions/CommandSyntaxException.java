package com.mojang.brigadier.exceptions;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere): input that does not
 * parse, with the reason as its message.
 */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
