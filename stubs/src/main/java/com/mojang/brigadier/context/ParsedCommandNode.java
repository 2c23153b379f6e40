// Stand-in for Brigadier's com.mojang.brigadier.context.ParsedCommandNode, used only by this headless build.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node the parse went through, with the part of the input it read. */
public class ParsedCommandNode<S> {
    private final CommandNode<S> node;
    private final int end;

    public ParsedCommandNode(CommandNode<S> node, int start, int end) {
        this.node = node;
        this.end = end;
    }

    public CommandNode<S> getNode() {
        return node;
    }

    public int getEnd() {
        return end;
    }
}
