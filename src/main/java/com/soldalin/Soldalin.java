/*
 * Hooks the mod into command registration: the constructor logs a startup line and adds a static
 * listener to the NeoForge event bus, and each RegisterCommandsEvent that listener receives hands
 * its dispatcher and build context to SoldalinCommand.register, with a log line before and after.
 */
package com.soldalin;

import com.soldalin.command.SoldalinCommand;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(Soldalin.MOD_ID)
public class Soldalin {
    public static final String MOD_ID = "soldalin";
    public static final Logger LOGGER = LogManager.getLogger("Soldalin");
    
    public Soldalin() {
        LOGGER.info("[Soldalin] Mod initialized (NeoForge 1.21.8)");
        NeoForge.EVENT_BUS.addListener(Soldalin::onRegisterCommands);
    }
    
    private static void onRegisterCommands(final RegisterCommandsEvent event) {
        LOGGER.info("[Soldalin] RegisterCommandsEvent fired!");
        SoldalinCommand.register(event.getDispatcher(), event.getBuildContext());
        LOGGER.info("[Soldalin] Commands registered!");
    }
}
