// Stand-in for Minecraft's ChunkGenerator: a type only.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
