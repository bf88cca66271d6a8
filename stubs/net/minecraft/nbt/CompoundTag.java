// Stand-in for Minecraft's CompoundTag: named values, read back in the 1.21.5+ forms (keySet and Optional getters).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    /**
     * Any number reads as a float, as NBT's numeric tags do; anything else, or nothing, is empty.
     */
    public Optional<Float> getFloat(String key) {
        return values.get(key) instanceof Number number ? Optional.of(number.floatValue()) : Optional.empty();
    }

    public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Number number ? Optional.of(number.intValue()) : Optional.empty();
    }

    /**
     * Only values put by putBoolean read as booleans, where Minecraft stores them as bytes, so
     * there getInt sees 0 or 1 too.
     */
    public Optional<Boolean> getBoolean(String key) {
        return values.get(key) instanceof Boolean value ? Optional.of(value) : Optional.empty();
    }

    public Optional<CompoundTag> getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? Optional.of(tag) : Optional.empty();
    }

    /**
     * Each entry as a type letter (F, I, B, or C for a compound), its key and its value; E ends the tag.
     */
    void write(DataOutput out) throws IOException {
        // This layout is the stub's own, not NBT's binary format, so it cannot read files that
        // Minecraft saved.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            out.writeByte(value instanceof Float ? 'F' : value instanceof Integer ? 'I' : value instanceof Boolean ? 'B' : 'C');
            out.writeUTF(entry.getKey());
            if (value instanceof Float number) {
                out.writeFloat(number);
            } else if (value instanceof Integer number) {
                out.writeInt(number);
            } else if (value instanceof Boolean flag) {
                out.writeBoolean(flag);
            } else {
                ((CompoundTag) value).write(out);
            }
        }
        out.writeByte('E');
    }

    static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int type = in.readByte(); type != 'E'; type = in.readByte()) {
            String key = in.readUTF();
            tag.values.put(key, switch (type) {
                case 'F' -> (Object) in.readFloat();
                case 'I' -> (Object) in.readInt();
                case 'B' -> (Object) in.readBoolean();
                case 'C' -> read(in);
                default -> throw new IOException("Unknown tag type " + type);
            });
        }
        return tag;
    }
}
