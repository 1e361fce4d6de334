// Stand-in for Brigadier's CommandDispatcher: the command tree, its parser, execution and suggestions.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>(null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** One way of reading the input: the nodes matched, their arguments, where reading stopped, and
     *  the errors of the children that failed there. */
    private record Parse<S>(List<CommandNode<S>> nodes, Map<String, Object> arguments, StringReader reader,
                            Map<CommandNode<S>, CommandSyntaxException> errors) {}

    /** Children to try at the reader: the literal named by the next word if there is one, else the
     *  argument children in the order they were added. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int space = rest.indexOf(' ');
        String word = space < 0 ? rest : rest.substring(0, space);
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().equals(word)) return List.of(child);
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private Parse<S> parseNodes(CommandNode<S> node, StringReader original, List<CommandNode<S>> nodes,
                                Map<String, Object> arguments, S source) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<Parse<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : relevantChildren(node, original)) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(original.getString());
            reader.setCursor(cursor);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            List<CommandNode<S>> childNodes = new ArrayList<>(nodes);
            childNodes.add(child);
            // Brigadier also follows redirects, and for those it needs only one more character;
            // this stub has no redirects and always needs two, a space plus more input.
            if (reader.canRead(2)) {
                reader.skip();
                potentials.add(parseNodes(child, reader, childNodes, childArguments, source));
            } else {
                potentials.add(new Parse<>(childNodes, childArguments, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // Prefer a reading that used all the input, then one without errors (stable otherwise).
            potentials.sort((a, b) -> {
                if (!a.reader().canRead() && b.reader().canRead()) return -1;
                if (a.reader().canRead() && !b.reader().canRead()) return 1;
                if (a.errors().isEmpty() && !b.errors().isEmpty()) return -1;
                if (!a.errors().isEmpty() && b.errors().isEmpty()) return 1;
                return 0;
            });
            return potentials.get(0);
        }
        StringReader stopped = new StringReader(original.getString());
        stopped.setCursor(cursor);
        return new Parse<>(nodes, arguments, stopped, errors);
    }

    private Parse<S> parse(String input, S source) {
        return parseNodes(root, new StringReader(input), List.of(), Map.of(), source);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(input, source);
        if (parse.reader().canRead()) {
            if (parse.errors().size() == 1) throw parse.errors().values().iterator().next();
            if (parse.nodes().isEmpty()) {
                throw parse.reader().error("Unknown or incomplete command, see below for error");
            }
            throw parse.reader().error("Incorrect argument for command");
        }
        // Brigadier's execute also forks through redirect modifiers and can run a command once per
        // source; here only the last matched node's command runs, once.
        Command<S> command = parse.nodes().isEmpty() ? null : parse.nodes().get(parse.nodes().size() - 1).getCommand();
        if (command == null) throw parse.reader().error("Unknown or incomplete command, see below for error");
        return command.run(new CommandContext<>(source, parse.arguments()));
    }

    /** The suggestions for the last (partly typed) word of the input. */
    public List<String> suggest(String input, S source) {
        // Brigadier has no such method: it completes through getCompletionSuggestions on
        // ParseResults and returns Suggestions with ranges, not a sorted list of strings.
        int lastSpace = input.lastIndexOf(' ');
        CommandNode<S> node = root;
        Map<String, Object> arguments = Map.of();
        if (lastSpace > 0) {
            Parse<S> parse = parse(input.substring(0, lastSpace), source);
            if (parse.reader().canRead() || parse.nodes().isEmpty()) return List.of();
            node = parse.nodes().get(parse.nodes().size() - 1);
            arguments = parse.arguments();
        }
        CommandContext<S> context = new CommandContext<>(source, arguments);
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            try {
                for (String text : child.listSuggestions(context, new SuggestionsBuilder(input, lastSpace + 1)).join().getList()) {
                    if (!result.contains(text)) result.add(text);
                }
            } catch (Exception e) {
                // a failing provider gives no suggestions
            }
        }
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }
}
