package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

/**
 * Small working replacement for BTA's Brigadier fork (not served anywhere): a node matched by its
 * word.
 */
public class ArgumentBuilderLiteral<S> extends ArgumentBuilder<S, ArgumentBuilderLiteral<S>> {
    private final String literal;

    private ArgumentBuilderLiteral(String literal) {
        this.literal = literal;
    }

    public static <S> ArgumentBuilderLiteral<S> literal(String name) {
        return new ArgumentBuilderLiteral<>(name);
    }

    @Override
    protected ArgumentBuilderLiteral<S> getThis() {
        return this;
    }

    @Override
    public CommandNode<S> build() {
        return build(literal, null);
    }
}
