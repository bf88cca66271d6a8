// Stand-in for Brigadier's FloatArgumentType: a decimal number within bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    /**
     * Digits, '.' and '-' only, as Brigadier reads numbers, so NaN, Infinity and 1e3 are refused.
     */
    @Override
    public Float parse(String word) throws CommandSyntaxException {
        try {
            if (word.matches("[0-9.-]+")) {
                return ArgumentType.inBounds("Float", Float.parseFloat(word), minimum, maximum);
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal below
        }
        throw new CommandSyntaxException("Invalid float '" + word + "'");
    }
}
