// Stand-in for Brigadier's CommandDispatcher: parses, runs and completes typed lines against the registered tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /**
     * Matches the line word by word, among the nodes that the source can use: a literal of that name
     * first, else the first argument whose type takes the word.
     */
    public ParseResults<S> parse(String command, S source) {
        String[] words = command.split(" ", -1);
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> path = new ArrayList<>(List.of(root));
        for (String word : words) {
            Collection<ArgumentBuilder<S, ?>> children = path.get(path.size() - 1).getArguments().stream()
                    .filter(child -> child.canUse(source)).toList();
            ArgumentBuilder<S, ?> next = children.stream()
                    .filter(child -> child instanceof LiteralArgumentBuilder && child.getName().equals(word))
                    .findFirst().orElse(null);
            CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
            // The first argument type that accepts the word wins and is never revisited, whereas
            // Brigadier parses the rest of the line under each candidate and keeps the best
            // result.
            for (ArgumentBuilder<S, ?> child : children) {
                if (next == null && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    try {
                        context.putArgument(argument.getName(), argument.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
            }
            if (next == null) {
                return new ParseResults<>(context, path, words, error);
            }
            path.add(next);
        }
        return new ParseResults<>(context, path, words, null);
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(command, source);
        if (parse.error() != null) {
            throw parse.error();
        }
        Command<S> run = parse.path().get(parse.path().size() - 1).getCommand();
        if (run == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + command);
        }
        return run.run(parse.context());
    }

    /**
     * Suggests for the last word, being typed, from the children of the node that the words before it
     * reached.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        int last = parse.words().length - 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(parse.words()[last]);
        if (parse.path().size() > last) {
            for (ArgumentBuilder<S, ?> child : parse.path().get(last).getArguments()) {
                if (child.canUse(parse.context().getSource())) {
                    child.listSuggestions(parse.context(), builder);
                }
            }
        }
        return builder.buildFuture();
    }
}
