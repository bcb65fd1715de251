// Stand-in for Brigadier's ParsedCommandNode: a node the typed line went through.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class ParsedCommandNode<S> {
    private final CommandNode<S> node;

    public ParsedCommandNode(CommandNode<S> node) { this.node = node; }

    public CommandNode<S> getNode() { return node; }
}
