// Stand-in for Minecraft's NBT Tag: a value that a CompoundTag can hold.
package net.minecraft.nbt;

public interface Tag {
}
