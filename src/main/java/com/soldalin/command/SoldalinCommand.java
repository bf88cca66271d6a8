/*
 * Builds the /soldalin command tree, open only to sources with permission level 2, through which
 * operators change spawn settings kept by SpawnBudgetManager. Each executable leaf calls a private
 * handler that reads its typed arguments, fetches the manager for the current server, and forwards
 * resource locations as strings along with the numbers or flags. Handlers return 1 once the call
 * is forwarded and 0 if the manager is null or a moon phase name is not recognised; they send no
 * chat feedback. The suggestion lists are hints only, since any word or resource location parses.
 * The order of MOON_PHASES also fixes the index sent for moon boosts.
 */
package com.soldalin.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.soldalin.core.SpawnBudgetManager;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only static members, and the sole state is the constant suggestion data, so command runs
 * share nothing else.
 */
public class SoldalinCommand {
    
    // Common entities for suggestions
    public static final List<String> COMMON_ENTITIES = Arrays.asList(
        "minecraft:zombie", "minecraft:skeleton", "minecraft:creeper", "minecraft:spider",
        "minecraft:enderman", "minecraft:witch", "minecraft:slime", "minecraft:phantom",
        "minecraft:drowned", "minecraft:husk", "minecraft:stray", "minecraft:zombie_villager",
        "minecraft:cave_spider", "minecraft:blaze", "minecraft:ghast", "minecraft:magma_cube",
        "minecraft:wither_skeleton", "minecraft:piglin", "minecraft:hoglin", "minecraft:warden"
    );
    
    // Moon phases for suggestions
    public static final String[] MOON_PHASES = {
        "full_moon", "waning_gibbous", "last_quarter", "waning_crescent",
        "new_moon", "waxing_crescent", "first_quarter", "waxing_gibbous"
    };
    
    // Weather types for suggestions
    public static final String[] WEATHER_TYPES = { "clear", "rain", "thunder" };
    
    // Common dimensions
    public static final String[] DIMENSIONS = {
        "minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"
    };
    
    // Valid categories
    public static final String[] CATEGORIES = {
        "monster", "creature", "ambient", "water_creature", "water_ambient",
        "underground_water_creature", "axolotls"
    };
    
    /**
     * Offers every category name on each request without reading the partial text held in the
     * builder, so the list is not narrowed by what has been typed; the providers below follow the
     * same pattern.
     */
    private static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS = 
        (context, builder) -> {
            for (String cat : CATEGORIES) builder.suggest(cat);
            // buildFuture returns an already completed future, so suggestions are computed
            // synchronously on the calling thread.
            return builder.buildFuture();
        };
    
    private static final SuggestionProvider<CommandSourceStack> ENTITY_SUGGESTIONS = 
        (context, builder) -> {
            // Only these twenty ids are proposed, but the entity argument accepts any resource
            // location, including entities not in the list.
            for (String entity : COMMON_ENTITIES) builder.suggest(entity);
            return builder.buildFuture();
        };
    
    private static final SuggestionProvider<CommandSourceStack> MOON_SUGGESTIONS = 
        (context, builder) -> {
            // Phase names are suggested in array order, and getMoonPhaseIndex uses the same order
            // to turn a name into a number.
            for (String phase : MOON_PHASES) builder.suggest(phase);
            return builder.buildFuture();
        };
    
    private static final SuggestionProvider<CommandSourceStack> WEATHER_SUGGESTIONS = 
        (context, builder) -> {
            // Weather words are suggested but never checked: the handler forwards whatever single
            // word was typed.
            for (String w : WEATHER_TYPES) builder.suggest(w);
            return builder.buildFuture();
        };
    
    private static final SuggestionProvider<CommandSourceStack> DIMENSION_SUGGESTIONS = 
        (context, builder) -> {
            // Only the three vanilla dimensions are offered, but other dimension ids still parse.
            for (String dim : DIMENSIONS) builder.suggest(dim);
            return builder.buildFuture();
        };
    
    /**
     * The biome array is created inside the lambda, so a new array is allocated on every
     * suggestion request. The same provider serves both the biome setter and reset biome.
     */
    private static final SuggestionProvider<CommandSourceStack> BIOME_SUGGESTIONS = 
        (context, builder) -> {
            // Common biomes
            String[] biomes = {"minecraft:plains", "minecraft:desert", "minecraft:forest", 
                "minecraft:swamp", "minecraft:jungle", "minecraft:taiga", "minecraft:snowy_plains",
                "minecraft:badlands", "minecraft:the_end", "minecraft:nether_wastes",
                "minecraft:crimson_forest", "minecraft:warped_forest"};
            // Here minecraft:the_end names the biome, which shares its id with the dimension of
            // the same name in DIMENSIONS.
            for (String b : biomes) builder.suggest(b);
            return builder.buildFuture();
        };
    
    /**
     * Registers the whole tree as one literal, so the requires check on the root guards every
     * subcommand. The argument names given here must match the names the handlers read back, and
     * renaming only one side makes Brigadier throw IllegalArgumentException when the command runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                                CommandBuildContext context) {
        // Brigadier rejects out-of-range numbers while parsing, before any handler runs. Caps must
        // lie in 0..10000, every multiplier in 0.0..10.0, and day numbers must be at least 0, with
        // no requirement that startDay be at most endDay. Category, phase and weather are parsed
        // with StringArgumentType.word, so they cannot contain spaces.
        dispatcher.register(Commands.literal("soldalin")
            .requires(source -> source.hasPermission(2))
            // ═══════════════════════════════════════════════════════════════
            // CATEGORY COMMANDS
            // ═══════════════════════════════════════════════════════════════
            .then(Commands.literal("category")
                .then(Commands.argument("category", StringArgumentType.word())
                    .suggests(CATEGORY_SUGGESTIONS)
                    .then(Commands.literal("cap")
                        .then(Commands.argument("amount", IntegerArgumentType.integer(0, 10000))
                            .executes(SoldalinCommand::setCategoryCap)))))
            
            // ═══════════════════════════════════════════════════════════════
            // ENTITY COMMANDS
            // ═══════════════════════════════════════════════════════════════
            .then(Commands.literal("entity")
                .then(Commands.argument("entity", ResourceLocationArgument.id())
                    .suggests(ENTITY_SUGGESTIONS)
                    
                    // entity multiplier <value>
                    .then(Commands.literal("multiplier")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0.0f, 10.0f))
                            .executes(SoldalinCommand::setEntityMultiplier)))
                    
                    // entity dimension <dim> enable/disable
                    .then(Commands.literal("dimension")
                        .then(Commands.argument("dimension", ResourceLocationArgument.id())
                            .suggests(DIMENSION_SUGGESTIONS)
                            .then(Commands.literal("enable")
                                .executes(ctx -> setEntityDimension(ctx, true)))
                            .then(Commands.literal("disable")
                                .executes(ctx -> setEntityDimension(ctx, false)))))
                    
                    // entity moon <phase> boost <value>
                    .then(Commands.literal("moon")
                        .then(Commands.argument("phase", StringArgumentType.word())
                            .suggests(MOON_SUGGESTIONS)
                            .then(Commands.literal("boost")
                                .then(Commands.argument("multiplier", FloatArgumentType.floatArg(0.0f, 10.0f))
                                    .executes(SoldalinCommand::setEntityMoon)))))
                    
                    // entity weather <weather> boost <value>
                    .then(Commands.literal("weather")
                        .then(Commands.argument("weather", StringArgumentType.word())
                            .suggests(WEATHER_SUGGESTIONS)
                            .then(Commands.literal("boost")
                                .then(Commands.argument("multiplier", FloatArgumentType.floatArg(0.0f, 10.0f))
                                    .executes(SoldalinCommand::setEntityWeather)))))
                    
                    // entity days <start> <end> boost <value>
                    .then(Commands.literal("days")
                        .then(Commands.argument("startDay", IntegerArgumentType.integer(0))
                            .then(Commands.argument("endDay", IntegerArgumentType.integer(0))
                                .then(Commands.literal("boost")
                                    .then(Commands.argument("multiplier", FloatArgumentType.floatArg(0.0f, 10.0f))
                                        .executes(SoldalinCommand::setEntityDays))))))))
            
            // ═══════════════════════════════════════════════════════════════
            // BIOME COMMANDS
            // ═══════════════════════════════════════════════════════════════
            .then(Commands.literal("biome")
                .then(Commands.argument("biome", ResourceLocationArgument.id())
                    .suggests(BIOME_SUGGESTIONS)
                    .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .suggests(ENTITY_SUGGESTIONS)
                        .then(Commands.literal("priority")
                            .then(Commands.argument("multiplier", FloatArgumentType.floatArg(0.0f, 10.0f))
                                .executes(SoldalinCommand::setBiomeEntity))))))
            
            // ═══════════════════════════════════════════════════════════════
            // RESET COMMANDS
            // ═══════════════════════════════════════════════════════════════
            .then(Commands.literal("reset")
                .then(Commands.literal("entity")
                    .then(Commands.argument("entity", ResourceLocationArgument.id())
                        .suggests(ENTITY_SUGGESTIONS)
                        .executes(SoldalinCommand::resetEntity)))
                .then(Commands.literal("biome")
                    .then(Commands.argument("biome", ResourceLocationArgument.id())
                        .suggests(BIOME_SUGGESTIONS)
                        .executes(SoldalinCommand::resetBiome)))
                .then(Commands.literal("dimension")
                    .then(Commands.argument("dimension", ResourceLocationArgument.id())
                        .suggests(DIMENSION_SUGGESTIONS)
                        .executes(SoldalinCommand::resetDimension)))
                .then(Commands.literal("category")
                    .then(Commands.argument("category", StringArgumentType.word())
                        .suggests(CATEGORY_SUGGESTIONS)
                        .executes(SoldalinCommand::resetCategory))))
        );
    }
    
    /**
     * Handles entity <id> multiplier <value>, the only entity branch whose float argument is named
     * value rather than multiplier. Example: typing zombie parses to minecraft:zombie because the
     * default namespace is added, so a value of 2.5 makes the manager receive ("minecraft:zombie",
     * 2.5).
     */
    private static int setEntityMultiplier(CommandContext<CommandSourceStack> context) {
        ResourceLocation entityId = ResourceLocationArgument.getId(context, "entity");
        float multiplier = FloatArgumentType.getFloat(context, "value");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        // With no manager the command reports 0 as its result and prints nothing to the player.
        // Every handler below repeats this check before touching the manager.
        if (manager == null) return 0;
        
        manager.setEntityMultiplier(entityId.toString(), multiplier);
        return 1;
    }
    
    /**
     * The enabled flag comes from which literal matched, enable or disable, so one handler serves
     * both leaves. Both ids are passed as namespaced strings.
     */
    private static int setEntityDimension(CommandContext<CommandSourceStack> context, boolean enabled) {
        ResourceLocation entityId = ResourceLocationArgument.getId(context, "entity");
        ResourceLocation dimension = ResourceLocationArgument.getId(context, "dimension");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.setEntityDimensionEnabled(entityId.toString(), dimension.toString(), enabled);
        return 1;
    }
    
    private static int setEntityMoon(CommandContext<CommandSourceStack> context) {
        ResourceLocation entityId = ResourceLocationArgument.getId(context, "entity");
        String phaseName = StringArgumentType.getString(context, "phase");
        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
        
        // The phase is resolved before the manager lookup, so an unknown name returns 0 without
        // fetching the manager. Example: Full_Moon maps to 0 and new_moon to 4, because the match
        // ignores case and uses the position in MOON_PHASES.
        int moonPhase = getMoonPhaseIndex(phaseName);
        if (moonPhase == -1) return 0;
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.setEntityMoonMultiplier(entityId.toString(), moonPhase, multiplier);
        return 1;
    }
    
    /**
     * Unlike the moon phase, the weather word is not matched against WEATHER_TYPES or
     * case-normalised here. It reaches the manager exactly as typed, so Rain and rain arrive as
     * different strings.
     */
    private static int setEntityWeather(CommandContext<CommandSourceStack> context) {
        ResourceLocation entityId = ResourceLocationArgument.getId(context, "entity");
        String weather = StringArgumentType.getString(context, "weather");
        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.setEntityWeatherMultiplier(entityId.toString(), weather, multiplier);
        return 1;
    }
    
    /**
     * Both day bounds and the multiplier are passed on unchanged. For example, days 10 5 boost 2
     * sends start 10 and end 5, since the parser only requires each to be non-negative.
     */
    private static int setEntityDays(CommandContext<CommandSourceStack> context) {
        ResourceLocation entityId = ResourceLocationArgument.getId(context, "entity");
        int startDay = IntegerArgumentType.getInteger(context, "startDay");
        int endDay = IntegerArgumentType.getInteger(context, "endDay");
        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.setEntityDayRange(entityId.toString(), startDay, endDay, multiplier);
        return 1;
    }
    
    /**
     * In the command the biome comes first, then the entity, and the manager call keeps that
     * order: biome forest zombie priority 1.5 sends ("minecraft:forest", "minecraft:zombie", 1.5).
     */
    private static int setBiomeEntity(CommandContext<CommandSourceStack> context) {
        ResourceLocation biomeId = ResourceLocationArgument.getId(context, "biome");
        ResourceLocation entityId = ResourceLocationArgument.getId(context, "entity");
        float multiplier = FloatArgumentType.getFloat(context, "multiplier");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.setBiomeEntityMultiplier(biomeId.toString(), entityId.toString(), multiplier);
        return 1;
    }
    
    /**
     * resetEntity, resetBiome and resetDimension each take one resource location and forward its
     * string form. What a reset clears is decided inside the manager, not here.
     */
    private static int resetEntity(CommandContext<CommandSourceStack> context) {
        ResourceLocation entityId = ResourceLocationArgument.getId(context, "entity");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.resetEntity(entityId.toString());
        return 1;
    }
    
    private static int resetBiome(CommandContext<CommandSourceStack> context) {
        ResourceLocation biomeId = ResourceLocationArgument.getId(context, "biome");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.resetBiome(biomeId.toString());
        return 1;
    }
    
    private static int resetDimension(CommandContext<CommandSourceStack> context) {
        ResourceLocation dimension = ResourceLocationArgument.getId(context, "dimension");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.resetDimension(dimension.toString());
        return 1;
    }
    
    /**
     * Passes the category word exactly as typed. The argument range permits a cap of 0, and names
     * outside CATEGORIES are forwarded too.
     */
    private static int setCategoryCap(CommandContext<CommandSourceStack> context) {
        String categoryName = StringArgumentType.getString(context, "category");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.setCategoryCap(categoryName, amount);
        return 1;
    }
    
    /**
     * Reads the same category argument name as the set branch, so the same suggestion provider and
     * single-word parsing apply.
     */
    private static int resetCategory(CommandContext<CommandSourceStack> context) {
        String categoryName = StringArgumentType.getString(context, "category");
        
        SpawnBudgetManager manager = SpawnBudgetManager.get(context.getSource().getServer());
        if (manager == null) return 0;
        
        manager.resetCategory(categoryName);
        return 1;
    }
    
    /**
     * Scans the eight phase names in order, ignoring case, and returns the matching position, or
     * -1 if none matches. Reordering MOON_PHASES therefore changes which number each name sends to
     * the manager.
     */
    private static int getMoonPhaseIndex(String name) {
        for (int i = 0; i < MOON_PHASES.length; i++) {
            if (MOON_PHASES[i].equalsIgnoreCase(name)) return i;
        }
        return -1;
    }
}
