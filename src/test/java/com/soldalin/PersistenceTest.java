/*
 * Sets rules through typed commands and one direct manager call, then stops the server. A second
 * server starts on the same world folder, and after its first tick the test checks that every rule
 * came back.
 */
package com.soldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.soldalin.core.SpawnBudgetManager;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class PersistenceTest extends ServerTestBase {
    @Test
    void rulesComeBackAfterARestart() {
        tick();
        type(ZOMBIE_RULES);
        type("soldalin biome minecraft:plains minecraft:skeleton priority 0.5",
                "soldalin category creature cap 12");
        // This rule is set by a direct call rather than a command, so the restart checks this path
        // too.
        SpawnBudgetManager.getInstance().setDimensionEntityAllowed("minecraft:the_end", "minecraft:creeper", false);
        server.stopServer();

        server = new MinecraftServer(world);
        tick();
        SpawnBudgetManager manager = SpawnBudgetManager.getInstance();
        assertZombieRules(manager);
        assertEquals(0.5f, manager.getBiomeMultiplier("minecraft:plains", "minecraft:skeleton"));
        assertEquals(12, manager.getCategoryCap("creature"));
        assertFalse(manager.isDimensionEntityAllowed("minecraft:the_end", "minecraft:creeper"));
    }
}
