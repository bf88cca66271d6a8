// Stand-in for Minecraft's MobSpawnSettings: a biome's weighted spawn lists, one for each category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, List<Weighted<SpawnerData>>> spawners;

    private MobSpawnSettings(Map<MobCategory, List<Weighted<SpawnerData>>> spawners) {
        this.spawners = spawners;
    }

    public WeightedList<SpawnerData> getMobs(MobCategory category) {
        return new WeightedList<>(spawners.getOrDefault(category, List.of()));
    }

    public record SpawnerData(EntityType<?> type, int minCount, int maxCount) {
    }

    public static class Builder {
        private final Map<MobCategory, List<Weighted<SpawnerData>>> spawners = new EnumMap<>(MobCategory.class);

        public Builder addSpawn(MobCategory category, int weight, SpawnerData data) {
            spawners.computeIfAbsent(category, key -> new ArrayList<>()).add(new Weighted<>(data, weight));
            return this;
        }

        public MobSpawnSettings build() {
            // Shares the builder's map, so later addSpawn calls change built settings, where
            // Minecraft builds an immutable copy.
            return new MobSpawnSettings(spawners);
        }
    }
}
