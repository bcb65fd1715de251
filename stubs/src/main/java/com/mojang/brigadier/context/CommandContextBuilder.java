// Stand-in for Brigadier's CommandContextBuilder: the source and the nodes a parse went through.
package com.mojang.brigadier.context;

import java.util.List;

public class CommandContextBuilder<S> {
    private final S source;
    private final List<ParsedCommandNode<S>> nodes;

    public CommandContextBuilder(S source, List<ParsedCommandNode<S>> nodes) {
        this.source = source;
        this.nodes = nodes;
    }

    public S getSource() { return source; }

    public List<ParsedCommandNode<S>> getNodes() { return nodes; }
}
