// Working replacement for Brigadier's CommandDispatcher: walks a typed line through the literal and
// argument nodes the source may use, collects the parsed arguments and runs the command, or throws a
// syntax error naming where parsing stopped.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parsing is done when the result is executed, so a bad line throws from execute. */
    /** parse: the nodes the line goes through, as far as it parses; running it is left to execute. */
    public ParseResults<S> parse(String input, S source) {
        List<ParsedCommandNode<S>> nodes = new ArrayList<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = root;
        try {
            while (true) {
                reader.skipWhitespace();
                if (!reader.canRead()) break;
                // A fresh map is passed each time, so parsed argument values are dropped and the
                // results hold only nodes, unlike Brigadier, whose context keeps the arguments.
                CommandNode<S> next = parseChild(node, reader, source, new HashMap<>());
                if (next == null) break;
                nodes.add(new ParsedCommandNode<>(next));
                node = next.getRedirect() != null && reader.canRead() ? next.getRedirect() : next;
            }
        } catch (CommandSyntaxException e) {
            // parsing stops here; execute reports the error
        }
        return new ParseResults<>(input, source, new CommandContextBuilder<>(source, nodes));
    }

    /**
     * Reparses the stored text instead of running the parsed context as Brigadier does, so errors
     * swallowed by parse are thrown here.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException { return execute(parse.getInput(), parse.getSource()); }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = root;
        while (true) {
            reader.skipWhitespace();
            if (!reader.canRead()) break;
            CommandNode<S> next = parseChild(node, reader, source, args);
            if (next == null) {
                throw CommandSyntaxException.error(node == root ? "Unknown command" : "Incorrect argument for command", reader);
            }
            // A redirect is followed only when more input remains; forks and source modifiers are
            // not handled, unlike in Brigadier.
            node = next.getRedirect() != null && reader.canRead() ? next.getRedirect() : next;
        }
        if (node == root || node.getCommand() == null) {
            throw CommandSyntaxException.error("Unknown or incomplete command", reader);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && child.canUse(source)) {
                int end = start + literal.getLiteral().length();
                if (reader.getString().startsWith(literal.getLiteral(), start)
                        && (end == reader.getString().length() || reader.getString().charAt(end) == ' ')) {
                    reader.setCursor(end);
                    return child;
                }
            }
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            // The first argument child that parses wins; Brigadier tries every candidate and picks
            // the best result.
            if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw CommandSyntaxException.error("Expected whitespace to end one argument, but found trailing data", reader);
                    }
                    args.put(argument.getName(), value);
                    return child;
                } catch (CommandSyntaxException e) {
                    failure = e;
                    reader.setCursor(start);
                }
            }
        }
        if (failure != null) throw failure;
        return null;
    }
}
