/*
 * Turns world conditions at a spawn position into a per-entity spawn budget and a yes/no spawn
 * decision. buildContext snapshots the entity, biome, dimension, time, moon phase and weather into
 * a SpawnContext. calculateBudgetMultiplier multiplies the entity's configured factors, the biome
 * factor and a monster night bonus from the manager's settings. calculateEntityBudget scales the
 * category capacity by that result, and shouldAllowSpawn combines it with a biome probability roll
 * and the manager's current count.
 */
package com.soldalin.core;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;

/**
 * 上下文计算器 - 根据世界条件计算生成预算
 */
public class ContextCalculator {
    
    /**
     * 生成上下文数据
     */
    public static class SpawnContext {
        /**
         * Holds the string form of the entity's ResourceLocation, which is the key passed to every
         * manager lookup.
         */
        public String entityId;
        public MobCategory mobCategory;
        public String biomeId;
        public String dimensionId;
        public int moonPhase;
        public int worldDay;
        public long timeOfDay;
        public String weather;
        public boolean isNight;
        /**
         * Rises from 0 at tick 13000 to 1 at 18000, then falls back to 0 at 23000; outside the
         * night window it stays 0.
         */
        public float nightProgress; // 夜晚进度（0.0-1.0）
    }
    
    /**
     * 构建生成上下文
     */
    public static SpawnContext buildContext(
        ServerLevel world, 
        BlockPos pos, 
        ResourceLocation entityId,
        MobCategory category
    ) {
        SpawnContext ctx = new SpawnContext();
        ctx.entityId = entityId.toString();
        ctx.mobCategory = category;
        
        // 获取生物群系
        ctx.biomeId = world.getBiome(pos).unwrapKey()
            .map(key -> key.location().toString())
            .orElse("minecraft:plains");
        
        // 获取维度
        ctx.dimensionId = world.dimension().location().toString();
        
        // 获取世界时间和天数
        long worldTime = world.getDayTime();
        ctx.moonPhase = world.getMoonPhase(); // 使用 getMoonPhase() 返回 0-7
        // Example: day time 50000 gives day 2 and time of day 2000; the cast to int truncates the
        // long.
        ctx.worldDay = (int)(worldTime / 24000L);
        ctx.timeOfDay = worldTime % 24000L;
        
        // 判断是否夜晚
        ctx.isNight = ctx.timeOfDay >= 13000L && ctx.timeOfDay <= 23000L;
        
        // 计算夜晚进度（黄昏和黎明为 0.0，午夜 18000 为 1.0）
        if (ctx.isNight) {
            // Example: 15500 gives (15500-13000)/5000 = 0.5, and 20500 gives 1 - 2500/5000 = 0.5,
            // so the curve is symmetric around midnight.
            if (ctx.timeOfDay < 18000L) {
                // 前半夜（13000-18000）
                ctx.nightProgress = (ctx.timeOfDay - 13000) / 5000.0f;
            } else {
                // 后半夜（18000-23000）
                ctx.nightProgress = 1.0f - (ctx.timeOfDay - 18000) / 5000.0f;
            }
        } else {
            ctx.nightProgress = 0.0f;
        }
        
        // 获取天气
        if (world.isThundering()) {
            // Thunder is tested before rain, so a world reporting both gets "thunder".
            ctx.weather = "thunder";
        } else if (world.isRaining()) {
            ctx.weather = "rain";
        } else {
            ctx.weather = "clear";
        }
        
        return ctx;
    }
    
    /**
     * 计算综合预算倍率
     */
    public static float calculateBudgetMultiplier(SpawnBudgetManager manager, SpawnContext ctx) {
        float multiplier = 1.0f;
        
        // 1. 维度倍率
        SpawnBudgetManager.EntityBudgetConfig config = manager.getEntityConfig(ctx.entityId);
        // Without an entity config the four config factors are skipped and the multiplier stays
        // 1.0 until the biome factor.
        if (config != null) {
            if (!config.enabled) {
                return 0.0f; // 实体被禁用
            }
            
            Float dimMult = config.dimensionMultipliers.get(ctx.dimensionId);
            if (dimMult != null) {
                multiplier *= dimMult;
            }
            
            // 2. 月相倍率
            Float moonMult = config.moonPhaseMultipliers.get(ctx.moonPhase);
            if (moonMult != null) {
                multiplier *= moonMult;
            }
            
            // 3. 天气倍率
            Float weatherMult = config.weatherMultipliers.get(ctx.weather);
            if (weatherMult != null) {
                multiplier *= weatherMult;
            }
            
            // 4. 天数倍率
            if (ctx.worldDay >= config.dayThresholdStart && ctx.worldDay <= config.dayThresholdEnd) {
                multiplier *= config.dayMultiplier;
            }
        }
        
        // 5. 生物群系倍率
        float biomeMult = manager.getBiomeMultiplier(ctx.biomeId, ctx.entityId);
        multiplier *= biomeMult;
        
        // 6. 维度白名单检查（硬限制）
        if (!manager.isDimensionEntityAllowed(ctx.dimensionId, ctx.entityId)) {
            return 0.0f;
        }
        
        // 7. 夜晚加成（仅MONSTER类型，基于夜晚进度动态计算）
        if (ctx.isNight && ctx.mobCategory == MobCategory.MONSTER) {
            // Example: nightProgress 0.5 multiplies by 1.15, and midnight by 1.3.
            multiplier *= 1.0f + ctx.nightProgress * 0.3f; // 最高+30%
        }
        
        // Clamps a negative product, which only a negative configured factor can produce, to 0.
        return Math.max(0.0f, multiplier);
    }
    
    /**
     * 计算实体预算
     * 结合类别容量和实体优先级（spawnMultiplier）
     */
    public static int calculateEntityBudget(SpawnBudgetManager manager, SpawnContext ctx, int categoryCapacity) {
        SpawnBudgetManager.EntityBudgetConfig config = manager.getEntityConfig(ctx.entityId);
        
        // 获取实体优先级（相对优先级，不是绝对上限）
        float spawnMultiplier = config != null ? config.spawnMultiplier : 1.0f;
        
        // 计算综合倍率（包含环境和生物群系）
        float multiplier = calculateBudgetMultiplier(manager, ctx);
        
        // 计算配额：基于类别总预算，按实体优先级分配
        int baseBudget = (int)(categoryCapacity * spawnMultiplier);
        
        // Both casts truncate. Example: capacity 70 and spawnMultiplier 0.5 give 35; a multiplier
        // of 1.15 gives 40.25, returned as 40.
        return Math.max(0, (int)(baseBudget * multiplier));
    }
    
    /**
     * 检查是否允许生成
     * 同时考虑综合倍率、群系概率和实体配额
     */
    public static boolean shouldAllowSpawn(SpawnBudgetManager manager, SpawnContext ctx, int categoryCapacity) {
        // 首先检查综合倍率是否为0（维度禁用、实体禁用等）
        float multiplier = calculateBudgetMultiplier(manager, ctx);
        // A zero multiplier rejects the spawn before any random roll, so a disabled entity or a
        // blocked dimension never consumes randomness.
        if (multiplier <= 0.0f) {
            return false;
        }
        
        // 检查该群系是否有配置
        // 如果有配置，使用概率判断（而不是硬停止）
        if (manager.hasBiomeConfig(ctx.biomeId)) {
            // 使用概率：entityMultiplier / maxMultiplier
            float entityPriority = manager.getBiomeMultiplier(ctx.biomeId, ctx.entityId);
            float maxPriority = manager.getMaxBiomePriority(ctx.biomeId);
            
            if (maxPriority > 0) {
                // Example: priority 2 against a maximum of 4 gives a 0.5 chance; Math.random
                // returns values in [0,1). A maximum of 0 or less skips the roll.
                float spawnChance = entityPriority / maxPriority;
                double roll = Math.random();
                if (roll > spawnChance) {
                    return false; // 概率检测未通过
                }
            }
        }
        
        // 计算实体配额并与当前数量比较
        int entityBudget = calculateEntityBudget(manager, ctx, categoryCapacity);
        int currentCount = manager.getCurrentCount(ctx.entityId, ctx.mobCategory);
        
        // The comparison is strict, so a budget of 0 always denies the spawn.
        return currentCount < entityBudget;
    }
}
