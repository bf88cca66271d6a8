/*
 * Gives each test a fresh server on a world folder that JUnit deletes afterwards, plus helpers
 * shared by the test classes. The helpers run one tick, type command lines, make a dispatcher call
 * that reports the command's result, build a one-biome level and check the state expected after
 * ZOMBIE_RULES.
 */
package com.soldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.soldalin.core.SpawnBudgetManager;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod as the host joins it: constructed once from its neoforge.mods.toml, then for each test a
 * server on a new world folder, whose Commands post RegisterCommandsEvent to it.
 */
abstract class ServerTestBase {
    static final String ZOMBIE = "minecraft:zombie";
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * These lines are typed by SoldalinCommandTest and PersistenceTest and checked by
     * assertZombieRules; the first keeps its slash, which performPrefixedCommand strips as it does
     * for chat input.
     */
    static final String[] ZOMBIE_RULES = {
        "/soldalin entity minecraft:zombie multiplier 2.5",
        "soldalin entity minecraft:zombie dimension minecraft:the_nether disable",
        "soldalin entity minecraft:zombie dimension minecraft:overworld enable",
        "soldalin entity minecraft:zombie moon new_moon boost 3",
        "soldalin entity minecraft:zombie weather thunder boost 1.5",
        "soldalin entity minecraft:zombie days 10 20 boost 2",
    };

    static {
        try {
            // A loading failure becomes ExceptionInInitializerError, so every test of a subclass
            // fails at class load instead of running without the mod.
            ModLoader.loadMods();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @TempDir
    Path world;
    MinecraftServer server;

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(world);
    }

    @AfterEach
    void stopServer() {
        // PersistenceTest replaces server partway through a test, so this stops whichever server
        // is current.
        server.stopServer();
    }

    void tick() {
        // Runs one server tick; the manager is bound to the server only from the first tick on, as
        // MixinTest checks.
        server.tickServer(() -> true);
    }

    /**
     * Runs a line as a player types it.
     */
    void type(String... lines) {
        // The outcome of each line is not returned, so callers check the effect through the
        // manager; execute is the way to see a result or a refusal.
        for (String line : lines) {
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
        }
    }

    int execute(String line) throws CommandSyntaxException {
        return server.getCommands().getDispatcher().execute(line, server.createCommandSourceStack());
    }

    /**
     * A level of plains whose monsters are zombie and skeleton, at equal weights.
     */
    ServerLevel level(ResourceKey<Level> dimension) {
        // Both monsters weigh 100 in groups of 1 to 4, so with no rules each is picked half the
        // time; the biome is plains whatever dimension is asked for.
        MobSpawnSettings spawns = new MobSpawnSettings.Builder()
                .addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 1, 4))
                .addSpawn(MobCategory.MONSTER, 100, new MobSpawnSettings.SpawnerData(EntityType.SKELETON, 1, 4))
                .build();
        ResourceKey<Biome> plains = new ResourceKey<>(ResourceLocation.parse("minecraft:plains"));
        return new ServerLevel(server, dimension, new Holder<>(plains, new Biome(spawns)));
    }

    static void assertZombieRules(SpawnBudgetManager manager) {
        SpawnBudgetManager.EntityBudgetConfig zombie = manager.getEntityConfig(ZOMBIE);
        assertEquals(2.5f, zombie.spawnMultiplier);
        assertEquals(Map.of("minecraft:the_nether", 0f, "minecraft:overworld", 1f), zombie.dimensionMultipliers);
        // new_moon is stored as phase 4, its place in the suggested phase list counting from
        // full_moon at 0; enable and disable become 1 and 0 above.
        assertEquals(Map.of(4, 3f), zombie.moonPhaseMultipliers);
        assertEquals(Map.of("thunder", 1.5f), zombie.weatherMultipliers);
        assertEquals(10, zombie.dayThresholdStart);
        assertEquals(20, zombie.dayThresholdEnd);
        assertEquals(2f, zombie.dayMultiplier);
    }
}
