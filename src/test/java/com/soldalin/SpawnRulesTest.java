/*
 * Checks the spawn arithmetic without commands, on a manager built directly and never bound to a
 * server. It covers SoldalinLogic's weight multiplier and config probe, ContextCalculator's
 * reading of time and weather from a level, and the entity budget that gates spawns against a
 * running count.
 */
package com.soldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldalin.common.SoldalinLogic;
import com.soldalin.common.SpawnContext;
import com.soldalin.core.ContextCalculator;
import com.soldalin.core.SpawnBudgetManager;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class SpawnRulesTest extends ServerTestBase {
    private static final String SKELETON = "minecraft:skeleton";
    private static final String PLAINS = "minecraft:plains";
    private static final String OVERWORLD = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";

    private final SpawnBudgetManager manager = new SpawnBudgetManager();

    /**
     * Only entity, biome, dimension and weather are set; moon phase and day keep their defaults,
     * which the first test relies on.
     */
    private static SpawnContext context(String entity, String dimension) {
        SpawnContext ctx = new SpawnContext();
        ctx.entityId = entity;
        ctx.biomeId = PLAINS;
        ctx.dimensionId = dimension;
        ctx.weather = "clear";
        return ctx;
    }

    @Test
    void weightMultiplierMultipliesTheMatchingFactors() {
        manager.setEntityMultiplier(ZOMBIE, 2f);
        manager.setEntityMoonMultiplier(ZOMBIE, 0, 0.5f);
        manager.setEntityWeatherMultiplier(ZOMBIE, "rain", 1.5f);
        manager.setEntityDayRange(ZOMBIE, 5, 10, 4f);
        manager.setBiomeEntityMultiplier(PLAINS, ZOMBIE, 3f);
        SpawnContext ctx = context(ZOMBIE, OVERWORLD);
        ctx.weather = "rain";
        ctx.worldDay = 10;
        // 2 x 0.5 for moon phase 0 x 1.5 for rain x 4 for day 10 x 3 for the plains rule gives 18,
        // so the unset phase counts as 0 and the day range's end is inclusive.
        assertEquals(18f, SoldalinLogic.calculateWeightMultiplier(manager, ctx));

        // another moon phase, weather and a day past the range bring no factor of theirs
        ctx.moonPhase = 1;
        ctx.weather = "thunder";
        ctx.worldDay = 11;
        // Only the entity's 2 and the biome's 3 remain, giving 6; with no manager the factor is 1.
        assertEquals(6f, SoldalinLogic.calculateWeightMultiplier(manager, ctx));
        assertEquals(1f, SoldalinLogic.calculateWeightMultiplier(null, ctx));
    }

    @Test
    void weightMultiplierIsZeroForABlockedEntity() {
        manager.setEntityMultiplier(ZOMBIE, 0f);
        manager.getOrCreateEntityConfig(SKELETON).enabled = false;
        manager.setDimensionEntityAllowed(NETHER, "minecraft:creeper", false);
        manager.setEntityDimensionEnabled("minecraft:spider", NETHER, false);
        manager.setBiomeEntityMultiplier(PLAINS, "minecraft:husk", -2f);
        // Each of five blocks gives 0: entity multiplier 0, entity disabled, dimension disallowed,
        // the entity's own dimension switch off, and a negative biome multiplier, which ends at 0
        // rather than below it.
        for (String entity : List.of(ZOMBIE, SKELETON, "minecraft:creeper", "minecraft:spider", "minecraft:husk")) {
            assertEquals(0f, SoldalinLogic.calculateWeightMultiplier(manager, context(entity, NETHER)), entity);
        }
        // The creeper is blocked only in the nether, so in the overworld it keeps 1.
        assertEquals(1f, SoldalinLogic.calculateWeightMultiplier(manager, context("minecraft:creeper", OVERWORLD)));
    }

    @Test
    void hasConfigForAnyEntryOfTheEntityBiomeOrDimension() {
        // The probe turns true once any entry exists for the entity, the biome or the dimension,
        // even one about another entity, as the skeleton rules below show.
        assertFalse(SoldalinLogic.hasConfigFor(manager, ZOMBIE, PLAINS, OVERWORLD));
        manager.setBiomeEntityMultiplier(PLAINS, SKELETON, 2f);
        assertTrue(SoldalinLogic.hasConfigFor(manager, ZOMBIE, PLAINS, OVERWORLD));
        manager.resetBiome(PLAINS);
        manager.setDimensionEntityAllowed(OVERWORLD, SKELETON, true);
        assertTrue(SoldalinLogic.hasConfigFor(manager, ZOMBIE, PLAINS, OVERWORLD));
        // The skeleton's rule covers the overworld only, so the nether finds nothing until zombie
        // gets a rule of its own.
        assertFalse(SoldalinLogic.hasConfigFor(manager, ZOMBIE, PLAINS, NETHER));
        manager.setEntityMultiplier(ZOMBIE, 1f);
        assertTrue(SoldalinLogic.hasConfigFor(manager, ZOMBIE, PLAINS, NETHER));
        assertFalse(SoldalinLogic.hasConfigFor(null, ZOMBIE, PLAINS, NETHER));
    }

    @Test
    void buildContextReadsTheLevel() {
        ServerLevel level = level(Level.NETHER);
        // 231500 ticks make day 9 at tick 15500, and moon phase 9 mod 8 = 1.
        level.setDayTime(9 * 24000 + 15500);
        level.setWeatherParameters(0, 6000, true, false);
        ContextCalculator.SpawnContext ctx = ContextCalculator.buildContext(level, POS, ResourceLocation.parse(ZOMBIE), MobCategory.MONSTER);
        assertEquals(PLAINS, ctx.biomeId);
        assertEquals(NETHER, ctx.dimensionId);
        assertEquals(1, ctx.moonPhase);
        assertEquals(9, ctx.worldDay);
        assertEquals(15500, ctx.timeOfDay);
        assertTrue(ctx.isNight);
        assertEquals(0.5f, ctx.nightProgress);
        assertEquals("rain", ctx.weather);

        // 15500 and 20500 sit 2500 ticks either side of 18000, and both expect 0.5.
        level.setDayTime(20500);
        // Thundering wins over raining when both are set.
        level.setWeatherParameters(0, 6000, true, true);
        ctx = ContextCalculator.buildContext(level, POS, ResourceLocation.parse(ZOMBIE), MobCategory.MONSTER);
        assertEquals(0.5f, ctx.nightProgress);
        assertEquals("thunder", ctx.weather);

        level.setDayTime(6000);
        level.setWeatherParameters(6000, 0, false, false);
        ctx = ContextCalculator.buildContext(level, POS, ResourceLocation.parse(ZOMBIE), MobCategory.MONSTER);
        assertFalse(ctx.isNight);
        assertEquals(0f, ctx.nightProgress);
        assertEquals("clear", ctx.weather);
    }

    @Test
    void entityBudgetBoundsTheSpawnsAgainstTheCount() {
        ServerLevel level = level(Level.OVERWORLD);
        level.setDayTime(18000);
        ContextCalculator.SpawnContext ctx = ContextCalculator.buildContext(level, POS, ResourceLocation.parse(ZOMBIE), MobCategory.MONSTER);
        manager.setEntityMultiplier(ZOMBIE, 0.5f);
        // 10 x 0.5 gives 5, and midnight's monster bonus of x1.3 gives 6.5, truncated to 6
        assertEquals(6, ContextCalculator.calculateEntityBudget(manager, ctx, 10));
        // Six spawns fit the budget of 6 as the count rises after each one; the seventh is refused
        // until one is taken away.
        for (int spawned = 0; spawned < 6; spawned++) {
            assertTrue(ContextCalculator.shouldAllowSpawn(manager, ctx, 10));
            manager.incrementSpawnCount(ZOMBIE, MobCategory.MONSTER);
        }
        assertFalse(ContextCalculator.shouldAllowSpawn(manager, ctx, 10));
        manager.decrementSpawnCount(ZOMBIE, MobCategory.MONSTER);
        assertTrue(ContextCalculator.shouldAllowSpawn(manager, ctx, 10));
        // A dimension block refuses the spawn even with room left in the budget.
        manager.setDimensionEntityAllowed(OVERWORLD, ZOMBIE, false);
        assertFalse(ContextCalculator.shouldAllowSpawn(manager, ctx, 10));
    }
}
