/*
 * Checks three hooks of the mod into vanilla code on a server from ServerTestBase. The server is
 * handed to SpawnBudgetManager at its first tick and dropped at stop. MobCategory's per-chunk cap
 * follows the cap that commands set. NaturalSpawner's monster pick follows entity rules. Each test
 * ticks once before it types rules, and picks are compared with the biome's own weighted list from
 * level().
 */
package com.soldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldalin.core.SpawnBudgetManager;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData;

import org.junit.jupiter.api.Test;

class MixinTest extends ServerTestBase {
    private static Optional<SpawnerData> pick(ServerLevel level, RandomSource random) {
        return NaturalSpawner.getRandomSpawnMobAt(level, null, null, MobCategory.MONSTER, random, POS);
    }

    @Test
    void serverMixinRegistersTheServerAtItsFirstTickAndClearsItOnStop() {
        // Before the first tick no server is registered, and 70, the vanilla monster cap, still
        // holds.
        assertNull(SpawnBudgetManager.getCurrentServer());
        assertEquals(70, MobCategory.MONSTER.getMaxInstancesPerChunk());
        tick();
        assertSame(server, SpawnBudgetManager.getCurrentServer());
        server.stopServer();
        assertNull(SpawnBudgetManager.getCurrentServer());
    }

    @Test
    void categoryMixinAnswersTheCapSet() {
        tick();
        type("soldalin category monster cap 5");
        assertEquals(5, MobCategory.MONSTER.getMaxInstancesPerChunk());
        // A cap of 0 is stored and answered as 0, not treated as unset; only the reset brings back
        // vanilla's 70.
        type("soldalin category monster cap 0");
        assertEquals(0, MobCategory.MONSTER.getMaxInstancesPerChunk());
        type("soldalin reset category monster");
        assertEquals(70, MobCategory.MONSTER.getMaxInstancesPerChunk());
    }

    @Test
    void spawnSelectionMixinReweightsThePick() {
        tick();
        ServerLevel level = level(Level.OVERWORLD);
        // With no rules, each of 20 seeds must give the same entry as the biome's own weighted
        // draw with that seed, so the hook changes nothing until a rule exists.
        for (long seed = 0; seed < 20; seed++) {
            Optional<SpawnerData> vanilla = level.getBiome(POS).value().getMobSettings().getMobs(MobCategory.MONSTER)
                    .getRandom(RandomSource.create(seed));
            assertEquals(vanilla, pick(level, RandomSource.create(seed)));
        }
        // One generator serves the rest of the test, so successive picks differ.
        RandomSource random = RandomSource.create(1);
        // Multiplier 0 takes zombie out, leaving skeleton as the only entry in all 50 picks.
        type("soldalin entity minecraft:zombie multiplier 0");
        for (int i = 0; i < 50; i++) {
            assertSame(EntityType.SKELETON, pick(level, random).orElseThrow().type());
        }

        type("soldalin entity minecraft:zombie multiplier 1",
                "soldalin entity minecraft:zombie dimension minecraft:overworld disable",
                "soldalin entity minecraft:skeleton dimension minecraft:overworld disable");
        assertEquals(Optional.empty(), pick(level, random));

        // zombie 3 to skeleton 1: about 300 of 400 picks
        type("soldalin reset entity minecraft:skeleton",
                "soldalin reset entity minecraft:zombie",
                "soldalin entity minecraft:zombie multiplier 3");
        long zombies = Stream.generate(() -> pick(level, random).orElseThrow().type()).limit(400)
                .filter(type -> type == EntityType.ZOMBIE).count();
        // The zombie count follows 400 draws at 0.75, whose spread is about 8.7, so 260 to 340
        // allows roughly 4.6 spreads either side of 300.
        assertTrue(zombies > 260 && zombies < 340, zombies + " zombies");
    }
}
