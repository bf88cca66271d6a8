// Stand-in for Brigadier's ParseResults: how far a typed line got through the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

/**
 * path holds the root, then the node each word matched; error is why the next word matched none.
 */
public record ParseResults<S>(CommandContext<S> context, List<ArgumentBuilder<S, ?>> path, String[] words,
        CommandSyntaxException error) {
}
