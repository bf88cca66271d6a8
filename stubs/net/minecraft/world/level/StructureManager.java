// Stand-in for Minecraft's StructureManager: a type only.
package net.minecraft.world.level;

public class StructureManager {
}
