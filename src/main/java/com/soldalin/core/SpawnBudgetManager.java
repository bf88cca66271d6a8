/*
 * Holds per-server spawn tuning (entity multipliers, biome factors, dimension allow lists and
 * category caps) plus live spawn counters, and persists the tuning to a compressed NBT file in the
 * world root. One static instance is tied to the current server: setCurrentServer loads it when a
 * new server arrives, and saves and drops it when passed null. Setters mark the instance dirty,
 * and save writes only while that flag is set. Spawn counts stay in memory and are not written by
 * writeNbt. Reading goes through reflective tag accessors that fall back to defaults when a key or
 * method is absent.
 */
package com.soldalin.core;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.storage.LevelResource;

public class SpawnBudgetManager {
	
	private static final String DATA_NAME = "soldalin_budget.dat";
	/**
	 * Shared instance for currentServer; replaced when a different server is set and cleared when
	 * null is set.
	 */
	private static SpawnBudgetManager INSTANCE = null;
	private static MinecraftServer currentServer = null;
	/**
	 * Set by the config setters and resets; save returns early while it is false, so a change made
	 * without markDirty is not written.
	 */
	private boolean dirty = false;
	
	/**
	 * Per-entity tuning; with the field defaults (factor 1, no map entries, all days, enabled),
	 * calculateWeightMultiplier yields 1 for any non-negative day.
	 */
	public static class EntityBudgetConfig {
		public float spawnMultiplier = 1.0f;
		public Map<String, Float> dimensionMultipliers = new HashMap<>();
		public Map<Integer, Float> moonPhaseMultipliers = new HashMap<>();
		public Map<String, Float> weatherMultipliers = new HashMap<>();
		public int dayThresholdStart = 0;
		public int dayThresholdEnd = Integer.MAX_VALUE;
		public float dayMultiplier = 1.0f;
		public boolean enabled = true;
		
		public CompoundTag toNbt() {
			CompoundTag nbt = new CompoundTag();
			nbt.putFloat("spawnMult", spawnMultiplier);
			nbt.putBoolean("enabled", enabled);
			nbt.putInt("dayStart", dayThresholdStart);
			nbt.putInt("dayEnd", dayThresholdEnd);
			nbt.putFloat("dayMult", dayMultiplier);
			
			CompoundTag dims = new CompoundTag();
			dimensionMultipliers.forEach(dims::putFloat);
			nbt.put("dimensions", dims);
			
			CompoundTag moons = new CompoundTag();
			// Tag keys must be strings, so moon phases are written as decimal text and parsed back
			// with Integer.parseInt in fromNbt.
			moonPhaseMultipliers.forEach((k, v) -> moons.putFloat(String.valueOf(k), v));
			nbt.put("moons", moons);
			
			CompoundTag weather = new CompoundTag();
			weatherMultipliers.forEach(weather::putFloat);
			nbt.put("weather", weather);
			
			return nbt;
		}
		
		public static EntityBudgetConfig fromNbt(CompoundTag nbt) {
			EntityBudgetConfig config = new EntityBudgetConfig();
			// Missing scalar keys fall back to the same values as the field initialisers, so a
			// partial tag still gives a usable config.
			config.spawnMultiplier = getFloat(nbt, "spawnMult", 1.0f);
			config.enabled = getBoolean(nbt, "enabled", true);
			config.dayThresholdStart = getInt(nbt, "dayStart", 0);
			config.dayThresholdEnd = getInt(nbt, "dayEnd", Integer.MAX_VALUE);
			config.dayMultiplier = getFloat(nbt, "dayMult", 1.0f);
			
			CompoundTag dims = getCompound(nbt, "dimensions");
			for (String key : getKeys(dims)) {
				config.dimensionMultipliers.put(key, getFloat(dims, key, 1.0f));
			}
			
			CompoundTag moons = getCompound(nbt, "moons");
			for (String key : getKeys(moons)) {
				// A moon key that is not an integer makes parseInt throw; nothing here catches it,
				// so it reaches load, which then returns an empty manager.
				config.moonPhaseMultipliers.put(Integer.parseInt(key), getFloat(moons, key, 1.0f));
			}
			
			CompoundTag weather = getCompound(nbt, "weather");
			for (String key : getKeys(weather)) {
				config.weatherMultipliers.put(key, getFloat(weather, key, 1.0f));
			}
			
			return config;
		}
	}
	
	/**
	 * Entity id to factor for one biome; getBiomeMultiplier gives 1.0 for entities absent from the
	 * map.
	 */
	public static class BiomeModifier {
		public Map<String, Float> entityMultipliers = new HashMap<>();
		
		public CompoundTag toNbt() {
			CompoundTag nbt = new CompoundTag();
			entityMultipliers.forEach(nbt::putFloat);
			return nbt;
		}
		
		public static BiomeModifier fromNbt(CompoundTag nbt) {
			BiomeModifier mod = new BiomeModifier();
			for (String key : getKeys(nbt)) {
				mod.entityMultipliers.put(key, getFloat(nbt, key, 1.0f));
			}
			return mod;
		}
	}
	
	/**
	 * Entity id to allow flag for one dimension; isDimensionEntityAllowed treats unlisted entities
	 * as allowed.
	 */
	public static class DimensionConfig {
		public Map<String, Boolean> allowedEntities = new HashMap<>();
		
		public CompoundTag toNbt() {
			CompoundTag nbt = new CompoundTag();
			allowedEntities.forEach(nbt::putBoolean);
			return nbt;
		}
		
		public static DimensionConfig fromNbt(CompoundTag nbt) {
			DimensionConfig config = new DimensionConfig();
			for (String key : getKeys(nbt)) {
				config.allowedEntities.put(key, getBoolean(nbt, key, true));
			}
			return config;
		}
	}
	
	// NBT accessors go through reflection so both plain and Optional-returning tag APIs are supported
	private static Set<String> getKeys(CompoundTag nbt) {
		// Tries keySet first (1.21.5+), then getAllKeys; if neither exists the tag is treated as
		// empty rather than failing.
		try {
			return (Set<String>) nbt.getClass().getMethod("keySet").invoke(nbt);
		} catch (Exception e) {
			try {
				return (Set<String>) nbt.getClass().getMethod("getAllKeys").invoke(nbt);
			} catch (Exception e2) {
				return Set.of();
			}
		}
	}
	
	/**
	 * Handles both a tag API returning the value directly and one returning an Optional; any
	 * exception, including a missing method, and any other result type yield def. getInt and
	 * getBoolean follow the same pattern.
	 */
	private static float getFloat(CompoundTag nbt, String key, float def) {
		try {
			Object result = nbt.getClass().getMethod("getFloat", String.class).invoke(nbt, key);
			if (result instanceof Float) return (Float) result;
			if (result instanceof Optional) return ((Optional<Float>) result).orElse(def);
			return def;
		} catch (Exception e) {
			return def;
		}
	}
	
	private static int getInt(CompoundTag nbt, String key, int def) {
		try {
			Object result = nbt.getClass().getMethod("getInt", String.class).invoke(nbt, key);
			if (result instanceof Integer) return (Integer) result;
			if (result instanceof Optional) return ((Optional<Integer>) result).orElse(def);
			return def;
		} catch (Exception e) {
			return def;
		}
	}
	
	private static boolean getBoolean(CompoundTag nbt, String key, boolean def) {
		try {
			Object result = nbt.getClass().getMethod("getBoolean", String.class).invoke(nbt, key);
			if (result instanceof Boolean) return (Boolean) result;
			if (result instanceof Optional) return ((Optional<Boolean>) result).orElse(def);
			return def;
		} catch (Exception e) {
			return def;
		}
	}
	
	/**
	 * A missing or unreadable compound yields a fresh empty tag rather than null, so callers can
	 * iterate its keys without checks.
	 */
	private static CompoundTag getCompound(CompoundTag nbt, String key) {
		try {
			Object result = nbt.getClass().getMethod("getCompound", String.class).invoke(nbt, key);
			if (result instanceof CompoundTag) return (CompoundTag) result;
			if (result instanceof Optional) return ((Optional<CompoundTag>) result).orElse(new CompoundTag());
		} catch (Exception e) {}
		return new CompoundTag();
	}
	
	/**
	 * Keys are the category name, a pipe and the entity id, for example MONSTER|minecraft:zombie,
	 * so one map holds counts for every category.
	 */
	private final ConcurrentHashMap<String, Integer> currentSpawnCounts = new ConcurrentHashMap<>();
	/**
	 * Keys are lower-cased in setCategoryCap, getCategoryCap and resetCategory.
	 */
	private final ConcurrentHashMap<String, Integer> categoryCaps = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, EntityBudgetConfig> entityConfigs = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, BiomeModifier> biomeModifiers = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, DimensionConfig> dimensionConfigs = new ConcurrentHashMap<>();
	
	/**
	 * A non-null server different from the current one installs a manager loaded from that
	 * server's file; the previous instance is replaced without a save call. Null saves the
	 * instance if it is dirty and clears both statics. Passing the same server again does nothing.
	 */
	public static void setCurrentServer(MinecraftServer server) {
		if (server != null && currentServer != server) {
			currentServer = server;
			INSTANCE = load(server);
		} else if (server == null) {
			if (INSTANCE != null && currentServer != null) {
				INSTANCE.save(currentServer);
			}
			currentServer = null;
			INSTANCE = null;
		}
	}
	
	public static MinecraftServer getCurrentServer() {
		return currentServer;
	}
	
	/**
	 * Reloads from the current server's file if the instance was cleared; returns null when no
	 * server is set.
	 */
	public static SpawnBudgetManager getInstance() {
		if (INSTANCE == null && currentServer != null) {
			INSTANCE = load(currentServer);
		}
		return INSTANCE;
	}
	
	/**
	 * Loads from the given server only when no instance exists; an existing instance is returned
	 * whichever server it came from, and currentServer is left unchanged.
	 */
	public static SpawnBudgetManager get(MinecraftServer server) {
		if (server == null) return null;
		if (INSTANCE == null) {
			INSTANCE = load(server);
		}
		return INSTANCE;
	}
	
	public void markDirty() {
		dirty = true;
	}
	
	private static File getDataFile(MinecraftServer server) {
		return server.getWorldPath(LevelResource.ROOT).resolve(DATA_NAME).toFile();
	}
	
	/**
	 * A missing file, or any read or parse failure, gives an empty manager; failures are printed
	 * to standard error.
	 */
	private static SpawnBudgetManager load(MinecraftServer server) {
		try {
			File file = getDataFile(server);
			if (file.exists()) {
				CompoundTag nbt = NbtIo.readCompressed(file.toPath(), NbtAccounter.unlimitedHeap());
				return fromNbt(nbt);
			}
		} catch (Exception e) {
			System.err.println("[Soldalin] Failed to load data: " + e.getMessage());
		}
		return new SpawnBudgetManager();
	}
	
	/**
	 * Rewrites the whole file from writeNbt; dirty is cleared only after a successful write, so a
	 * failed save is tried again on the next call.
	 */
	public void save(MinecraftServer server) {
		if (!dirty) return;
		try {
			File file = getDataFile(server);
			CompoundTag nbt = new CompoundTag();
			writeNbt(nbt);
			NbtIo.writeCompressed(nbt, file.toPath());
			dirty = false;
		} catch (Exception e) {
			System.err.println("[Soldalin] Failed to save data: " + e.getMessage());
		}
	}
	
	public void incrementSpawnCount(String entityId, MobCategory category) {
		String key = category.name() + "|" + entityId;
		currentSpawnCounts.merge(key, 1, Integer::sum);
	}
	
	public void decrementSpawnCount(String entityId, MobCategory category) {
		String key = category.name() + "|" + entityId;
		// Absent keys stay absent, and a count of 0 stays at 0 instead of going negative; the
		// entry is kept rather than removed.
		currentSpawnCounts.computeIfPresent(key, (k, v) -> v > 0 ? v - 1 : 0);
	}
	
	public int getCurrentCount(String entityId, MobCategory category) {
		String key = category.name() + "|" + entityId;
		return currentSpawnCounts.getOrDefault(key, 0);
	}
	
	/**
	 * Sums every entry whose key starts with the category name and the pipe; the pipe keeps one
	 * category name from matching a longer name that merely begins with it.
	 */
	public int getTotalCategoryCount(MobCategory category) {
		String prefix = category.name() + "|";
		return currentSpawnCounts.entrySet().stream()
				.filter(e -> e.getKey().startsWith(prefix))
				.mapToInt(Map.Entry::getValue)
				.sum();
	}
	
	/**
	 * markDirty runs only when a new default config is inserted, so fetching an existing entry
	 * does not cause a save.
	 */
	public EntityBudgetConfig getOrCreateEntityConfig(String entityId) {
		return entityConfigs.computeIfAbsent(entityId, k -> {
			markDirty();
			return new EntityBudgetConfig();
		});
	}
	
	/**
	 * Returns null for entities with no config; calculateWeightMultiplier then skips all entity
	 * factors.
	 */
	public EntityBudgetConfig getEntityConfig(String entityId) {
		return entityConfigs.get(entityId);
	}
	
	public void setEntityMultiplier(String entityId, float multiplier) {
		EntityBudgetConfig config = getOrCreateEntityConfig(entityId);
		config.spawnMultiplier = multiplier;
		markDirty();
	}
	
	public void setEntityDimensionEnabled(String entityId, String dimension, boolean enabled) {
		EntityBudgetConfig config = getOrCreateEntityConfig(entityId);
		// Stored as a dimension factor of 1.0 or 0.0 rather than a flag, so disabling zeroes the
		// weight through the multiplication in calculateWeightMultiplier.
		config.dimensionMultipliers.put(dimension, enabled ? 1.0f : 0.0f);
		markDirty();
	}
	
	public void setEntityMoonMultiplier(String entityId, int moonPhase, float multiplier) {
		EntityBudgetConfig config = getOrCreateEntityConfig(entityId);
		config.moonPhaseMultipliers.put(moonPhase, multiplier);
		markDirty();
	}
	
	public void setEntityWeatherMultiplier(String entityId, String weather, float multiplier) {
		EntityBudgetConfig config = getOrCreateEntityConfig(entityId);
		config.weatherMultipliers.put(weather, multiplier);
		markDirty();
	}
	
	/**
	 * If startDay is greater than endDay, the inclusive test in calculateWeightMultiplier matches
	 * no day, so dayMultiplier is never applied.
	 */
	public void setEntityDayRange(String entityId, int startDay, int endDay, float multiplier) {
		EntityBudgetConfig config = getOrCreateEntityConfig(entityId);
		config.dayThresholdStart = startDay;
		config.dayThresholdEnd = endDay;
		config.dayMultiplier = multiplier;
		markDirty();
	}
	
	public void setBiomeEntityMultiplier(String biomeId, String entityId, float multiplier) {
		BiomeModifier mod = biomeModifiers.computeIfAbsent(biomeId, k -> new BiomeModifier());
		mod.entityMultipliers.put(entityId, multiplier);
		markDirty();
	}
	
	public float getBiomeMultiplier(String biomeId, String entityId) {
		BiomeModifier mod = biomeModifiers.get(biomeId);
		if (mod == null) return 1.0f;
		return mod.entityMultipliers.getOrDefault(entityId, 1.0f);
	}
	
	/**
	 * Largest factor set for any entity in the biome, or 1.0 when none is set; factors 0.5 and 2
	 * give 2, and factors 0.3 and 0.5 give 0.5.
	 */
	public float getMaxBiomePriority(String biomeId) {
		BiomeModifier mod = biomeModifiers.get(biomeId);
		if (mod == null || mod.entityMultipliers.isEmpty()) return 1.0f;
		return mod.entityMultipliers.values().stream().max(Float::compare).orElse(1.0f);
	}
	
	public boolean hasBiomeConfig(String biomeId) {
		// A biome entry with an empty map counts as unconfigured, so calculateWeightMultiplier
		// skips the biome lookup for it.
		return biomeModifiers.containsKey(biomeId) && !biomeModifiers.get(biomeId).entityMultipliers.isEmpty();
	}

	public void setDimensionEntityAllowed(String dimension, String entityId, boolean allowed) {
		DimensionConfig config = dimensionConfigs.computeIfAbsent(dimension, k -> new DimensionConfig());
		config.allowedEntities.put(entityId, allowed);
		markDirty();
	}
	
	public boolean isDimensionEntityAllowed(String dimension, String entityId) {
		DimensionConfig config = dimensionConfigs.get(dimension);
		if (config == null) return true;
		// An unknown dimension or unlisted entity means allowed; only an explicit false entry
		// blocks a spawn.
		return config.allowedEntities.getOrDefault(entityId, true);
	}
	
	public boolean hasDimensionConfig(String dimension) {
		return dimensionConfigs.containsKey(dimension) && !dimensionConfigs.get(dimension).allowedEntities.isEmpty();
	}
	
	/**
	 * With the entry gone, getEntityConfig returns null and the entity gets no entity factors.
	 */
	public void resetEntity(String entityId) {
		entityConfigs.remove(entityId);
		markDirty();
	}
	
	public void resetBiome(String biomeId) {
		biomeModifiers.remove(biomeId);
		markDirty();
	}
	
	public void resetDimension(String dimension) {
		dimensionConfigs.remove(dimension);
		markDirty();
	}
	
	public void setCategoryCap(String category, int cap) {
		categoryCaps.put(category.toLowerCase(), cap);
		markDirty();
	}
	
	public int getCategoryCap(String category) {
		// Returns -1 when no cap is stored for the category.
		return categoryCaps.getOrDefault(category.toLowerCase(), -1);
	}
	
	public void resetCategory(String category) {
		categoryCaps.remove(category.toLowerCase());
		markDirty();
	}
	
	/**
	 * Fills and returns the caller's tag with four named child tags of settings; spawn counts are
	 * not included.
	 */
	public CompoundTag writeNbt(CompoundTag nbt) {
		CompoundTag entities = new CompoundTag();
		entityConfigs.forEach((id, config) -> entities.put(id, config.toNbt()));
		nbt.put("entityConfigs", entities);
		
		CompoundTag biomes = new CompoundTag();
		biomeModifiers.forEach((id, mod) -> biomes.put(id, mod.toNbt()));
		nbt.put("biomeModifiers", biomes);
		
		CompoundTag dimensions = new CompoundTag();
		dimensionConfigs.forEach((id, config) -> dimensions.put(id, config.toNbt()));
		nbt.put("dimensionConfigs", dimensions);
		
		CompoundTag cats = new CompoundTag();
		categoryCaps.forEach(cats::putInt);
		nbt.put("categoryCaps", cats);
		
		return nbt;
	}
	
	/**
	 * Builds a new manager with dirty false, so loading alone never triggers a save; missing
	 * sections read as empty tags and add nothing. Category keys are stored as found, with 0 for
	 * unreadable values.
	 */
	public static SpawnBudgetManager fromNbt(CompoundTag nbt) {
		SpawnBudgetManager manager = new SpawnBudgetManager();
		
		CompoundTag entities = getCompound(nbt, "entityConfigs");
		for (String key : getKeys(entities)) {
			manager.entityConfigs.put(key, EntityBudgetConfig.fromNbt(getCompound(entities, key)));
		}
		
		CompoundTag biomes = getCompound(nbt, "biomeModifiers");
		for (String key : getKeys(biomes)) {
			manager.biomeModifiers.put(key, BiomeModifier.fromNbt(getCompound(biomes, key)));
		}
		
		CompoundTag dimensions = getCompound(nbt, "dimensionConfigs");
		for (String key : getKeys(dimensions)) {
			manager.dimensionConfigs.put(key, DimensionConfig.fromNbt(getCompound(dimensions, key)));
		}
		
		CompoundTag cats = getCompound(nbt, "categoryCaps");
		for (String key : getKeys(cats)) {
			manager.categoryCaps.put(key, getInt(cats, key, 0));
		}
		
		return manager;
	}
}
