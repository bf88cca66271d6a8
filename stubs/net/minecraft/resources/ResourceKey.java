// Stand-in for Minecraft's ResourceKey: the id of an entry of a registry, such as a dimension or a biome.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
