// Stand-in for Brigadier's ParseResults: the typed line and its source, run later by CommandDispatcher.execute.
package com.mojang.brigadier;

import java.util.List;

import com.mojang.brigadier.context.CommandContextBuilder;

/**
 * Holds no reader or parse exceptions, unlike Brigadier's; errors surface only at execute.
 */
public class ParseResults<S> {
    private final String input;
    private final S source;
    private final CommandContextBuilder<S> context;

    public ParseResults(String input, S source) { this(input, source, new CommandContextBuilder<>(source, List.of())); }

    public ParseResults(String input, S source, CommandContextBuilder<S> context) {
        this.input = input;
        this.source = source;
        this.context = context;
    }

    public CommandContextBuilder<S> getContext() { return context; }

    public String getInput() { return input; }

    public S getSource() { return source; }
}
