// Stand-in for Minecraft's NbtAccounter: the size limit of a read; the stand-in reads without one.
package net.minecraft.nbt;

public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
