/*
 * Turns a SpawnContext into a spawn-weight factor using the settings in SpawnBudgetManager, and
 * tells whether any entity, biome or dimension setting exists for a spawn.
 */
package com.soldalin.common;

import com.soldalin.core.SpawnBudgetManager;

public class SoldalinLogic {
	public static float calculateWeightMultiplier(SpawnBudgetManager manager, SpawnContext ctx) {
		if (manager == null) return 1.0f;
		
		// A dimension deny entry returns 0 before any entity or biome factor is read.
		if (!manager.isDimensionEntityAllowed(ctx.dimensionId, ctx.entityId)) {
			return 0.0f;
		}
		
		float multiplier = 1.0f;
		SpawnBudgetManager.EntityBudgetConfig config = manager.getEntityConfig(ctx.entityId);
		if (config != null) {
			// Factors multiply from the base: base 2, dimension 0.5, moon 1.5 gives 1.5; absent
			// map keys change nothing.
			if (!config.enabled || config.spawnMultiplier <= 0) return 0.0f;
			multiplier = config.spawnMultiplier;
			Float dimMult = config.dimensionMultipliers.get(ctx.dimensionId);
			if (dimMult != null) multiplier *= dimMult;
			Float moonMult = config.moonPhaseMultipliers.get(ctx.moonPhase);
			if (moonMult != null) multiplier *= moonMult;
			Float weatherMult = config.weatherMultipliers.get(ctx.weather);
			if (weatherMult != null) multiplier *= weatherMult;
			if (ctx.worldDay >= config.dayThresholdStart && ctx.worldDay <= config.dayThresholdEnd) {
				multiplier *= config.dayMultiplier;
			}
		}
		if (manager.hasBiomeConfig(ctx.biomeId)) {
			multiplier *= manager.getBiomeMultiplier(ctx.biomeId, ctx.entityId);
		}
		// Negative factors could push the product below zero, so it is clamped at 0.
		return Math.max(0, multiplier);
	}
	public static boolean hasConfigFor(SpawnBudgetManager manager, String entityId, String biomeId, String dimensionId) {
		if (manager == null) return false;
		if (manager.getEntityConfig(entityId) != null) return true;
		if (manager.hasBiomeConfig(biomeId)) return true;
		if (manager.hasDimensionConfig(dimensionId)) return true;
		return false;
	}
}
