/*
 * Replaces vanilla natural-spawn mob selection whenever any entry in the biome's pool for the
 * category has Soldalin config. Unconfigured entries keep their vanilla weight. Configured ones
 * are scaled by a multiplier computed from a SpawnContext of entity, category, biome, dimension,
 * moon phase, world day and weather, and a non-positive result drops the entry. A weighted random
 * pick over the remaining entries becomes the return value, or an empty Optional if none remain.
 * With no configured entry, or on any exception, no value is set and vanilla selection runs.
 */
package com.soldalin.mixin;

import com.soldalin.common.SpawnContext;
import com.soldalin.common.SoldalinLogic;
import com.soldalin.core.SpawnBudgetManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin - modify entity spawn weights during selection
 */
@Mixin(NaturalSpawner.class)
public abstract class SpawnSelectionMixin {

    /**
     * This is a cancellable HEAD injection. Setting a return value on cir skips vanilla
     * getRandomSpawnMobAt, while returning without one leaves the vanilla logic in charge.
     */
    @Inject(
        method = "getRandomSpawnMobAt",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void soldalin$onGetRandomSpawnMobAt(
            ServerLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            MobCategory category,
            RandomSource random,
            BlockPos pos,
            CallbackInfoReturnable<Optional<MobSpawnSettings.SpawnerData>> cir
    ) {
        try {
            SpawnBudgetManager manager = SpawnBudgetManager.getInstance();
            if (manager == null) {
                return;
            }

            Holder<Biome> biomeHolder = level.getBiome(pos);
            // A biome without a registry key is looked up in config under the plains id.
            String biomeId = biomeHolder.unwrapKey()
                .map(key -> key.location().toString())
                .orElse("minecraft:plains");
            String dimensionId = level.dimension().location().toString();

            WeightedList<MobSpawnSettings.SpawnerData> pool = biomeHolder.value().getMobSettings().getMobs(category);
            if (pool == null || pool.isEmpty()) {
                return;
            }

            List<Weighted<MobSpawnSettings.SpawnerData>> weightedEntries = pool.unwrap();
            if (weightedEntries.isEmpty()) {
                return;
            }

            int moonPhase = level.getMoonPhase();
            // Counts whole days at 24000 ticks each, so a day time of 50000 gives day 2.
            int worldDay = (int) (level.getDayTime() / 24000);
            // Thunder is tested first, so a thundering world reports "thunder" rather than "rain".
            String weather = level.isThundering() ? "thunder" : (level.isRaining() ? "rain" : "clear");

            List<MobSpawnSettings.SpawnerData> validEntries = new ArrayList<>();
            List<Float> weights = new ArrayList<>();
            float totalWeight = 0f;

            boolean hasModifications = false;

            for (Weighted<MobSpawnSettings.SpawnerData> weighted : weightedEntries) {
                MobSpawnSettings.SpawnerData entry = weighted.value();
                int originalWeight = weighted.weight();

                ResourceLocation entityRL = BuiltInRegistries.ENTITY_TYPE.getKey(entry.type());
                // An entity type with no registry key is left out of the adjusted pool.
                if (entityRL == null) continue;

                String entityId = entityRL.toString();

                // Unconfigured entries keep their vanilla weight, so they still compete with the
                // scaled ones in the same roll.
                if (!SoldalinLogic.hasConfigFor(manager, entityId, biomeId, dimensionId)) {
                    validEntries.add(entry);
                    weights.add((float) originalWeight);
                    totalWeight += originalWeight;
                    continue;
                }

                hasModifications = true;

                SpawnContext ctx = new SpawnContext();
                ctx.entityId = entityId;
                ctx.categoryName = category.getName();
                ctx.biomeId = biomeId;
                ctx.dimensionId = dimensionId;
                ctx.moonPhase = moonPhase;
                ctx.worldDay = worldDay;
                ctx.weather = weather;

                float multiplier = SoldalinLogic.calculateWeightMultiplier(
                        manager,
                        ctx
                );

                // A zero or negative multiplier removes the entity from this selection entirely.
                if (multiplier <= 0) {
                    continue;
                }

                float weight = originalWeight * multiplier;
                if (weight > 0) {
                    validEntries.add(entry);
                    weights.add(weight);
                    totalWeight += weight;
                }
            }

            // No configured entity in this pool: leave the vanilla selection
            if (!hasModifications) {
                return;
            }

            // If every entry was dropped, or the weights sum to zero, this spawn attempt yields
            // nothing instead of deferring to vanilla.
            if (validEntries.isEmpty() || totalWeight <= 0) {
                cir.setReturnValue(Optional.empty());
                return;
            }

            // Weighted random pick over the adjusted entries
            float roll = random.nextFloat() * totalWeight;
            float cumulative = 0f;

            for (int i = 0; i < validEntries.size(); i++) {
                cumulative += weights.get(i);
                if (roll < cumulative) {
                    cir.setReturnValue(Optional.of(validEntries.get(i)));
                    return;
                }
            }

            // Float rounding can leave the final cumulative sum just below the roll. In that case
            // the last entry is returned as the fallback.
            cir.setReturnValue(Optional.of(validEntries.get(validEntries.size() - 1)));

        } catch (Exception e) {
        }
    }
}
