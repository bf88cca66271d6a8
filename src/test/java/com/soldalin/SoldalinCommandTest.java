/*
 * Drives the soldalin command tree through the server's dispatcher and reads the effect back from
 * that server's manager. It covers entity, category and biome rules, the four reset forms, refusal
 * of bad values and of non-operators, and the moon-phase suggestions. None of these tests ticks
 * the server.
 */
package com.soldalin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.soldalin.core.SpawnBudgetManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;

class SoldalinCommandTest extends ServerTestBase {
    private SpawnBudgetManager manager() {
        return SpawnBudgetManager.get(server);
    }

    @Test
    void entityCommandsSetEachFactor() {
        type(ZOMBIE_RULES);
        assertZombieRules(manager());
    }

    @Test
    void categoryAndBiomeCommandsAndTheFourResets() {
        type("soldalin category monster cap 5",
                "soldalin biome minecraft:desert minecraft:husk priority 4",
                "soldalin entity minecraft:husk multiplier 2");
        manager().setDimensionEntityAllowed("minecraft:the_end", "minecraft:husk", false);
        // The command typed monster while the read asks for MONSTER, and PersistenceTest reads
        // creature in lower case, so the lookup is expected to answer either case.
        assertEquals(5, manager().getCategoryCap("MONSTER"));
        assertEquals(4f, manager().getBiomeMultiplier("minecraft:desert", "minecraft:husk"));

        type("soldalin reset category monster",
                "soldalin reset biome minecraft:desert",
                "soldalin reset dimension minecraft:the_end",
                "soldalin reset entity minecraft:husk");
        // -1 is the answer when no cap is set, as also after the non-operator's refused attempt
        // below.
        assertEquals(-1, manager().getCategoryCap("MONSTER"));
        assertFalse(manager().hasBiomeConfig("minecraft:desert"));
        assertTrue(manager().isDimensionEntityAllowed("minecraft:the_end", "minecraft:husk"));
        assertNull(manager().getEntityConfig("minecraft:husk"));
    }

    @Test
    void unknownMoonPhaseAndOutOfRangeValueStoreNothing() throws CommandSyntaxException {
        // An unknown phase name reaches the command, which returns 0, while 11 is refused earlier
        // by the multiplier argument's bounds and throws; neither may leave a zombie entry behind.
        assertEquals(0, execute("soldalin entity minecraft:zombie moon blue_moon boost 2"));
        assertThrows(CommandSyntaxException.class, () -> execute("soldalin entity minecraft:zombie multiplier 11"));
        assertNull(manager().getEntityConfig(ZOMBIE));
    }

    @Test
    void playerWhoIsNoOperatorIsRefused() {
        CommandSourceStack player = server.createCommandSourceStack().withPermission(0);
        // The node's requirement hides the command from a permission-0 source, so the parse fails
        // at its first word.
        assertThrows(CommandSyntaxException.class,
                () -> server.getCommands().getDispatcher().execute("soldalin category monster cap 5", player));
        assertEquals(-1, manager().getCategoryCap("MONSTER"));
    }

    @Test
    void moonPhaseArgumentSuggestsThePhaseNames() {
        CommandDispatcher<CommandSourceStack> dispatcher = server.getCommands().getDispatcher();
        List<String> suggested = dispatcher.getCompletionSuggestions(
                dispatcher.parse("soldalin entity minecraft:zombie moon ", server.createCommandSourceStack())).join().list();
        // The order is asserted too: phases 0 to 7 as vanilla numbers them.
        assertEquals(List.of("full_moon", "waning_gibbous", "last_quarter", "waning_crescent",
                "new_moon", "waxing_crescent", "first_quarter", "waxing_gibbous"), suggested);
    }
}
