package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.tree.CommandNode;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere): a named argument node
 * parsed by its type.
 */
public class ArgumentBuilderRequired<S, T> extends ArgumentBuilder<S, ArgumentBuilderRequired<S, T>> {
    private final String name;
    private final ArgumentType<T> type;

    private ArgumentBuilderRequired(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public static <S, T> ArgumentBuilderRequired<S, T> argument(String name, ArgumentType<T> type) {
        return new ArgumentBuilderRequired<>(name, type);
    }

    @Override
    protected ArgumentBuilderRequired<S, T> getThis() {
        return this;
    }

    @Override
    public CommandNode<S> build() {
        return build(name, type);
    }
}
