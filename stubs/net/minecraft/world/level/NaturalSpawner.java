// Stand-in for Minecraft's NaturalSpawner: the pick of a mob to spawn, which SpawnSelectionMixin hooks.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /**
     * Vanilla's pick by weight from the biome's list for the category; private in the host, open here
     * to its callers.
     */
    public static Optional<MobSpawnSettings.SpawnerData> getRandomSpawnMobAt(ServerLevel level,
            StructureManager structureManager, ChunkGenerator generator, MobCategory category, RandomSource random,
            BlockPos pos) {
        // Only the biome's list; Minecraft's also checks structures' spawn lists.
        return level.getBiome(pos).value().getMobSettings().getMobs(category).getRandom(random);
    }
}
