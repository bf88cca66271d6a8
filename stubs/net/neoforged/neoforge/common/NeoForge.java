// Stand-in for NeoForge's NeoForge class: the game's event bus.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;

public class NeoForge {
    public static final EventBus EVENT_BUS = new EventBus();
}
