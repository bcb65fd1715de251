// Stand-in for Minecraft's NbtIo: reads and writes gzip-compressed files in the NBT binary format.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads with no limit on nesting depth, unlike the game, which stops reading NBT nested deeper
 * than 512 levels.
 */
public class NbtIo {
    private static final byte END = 0, BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7,
            STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    /** readCompressed: the root compound of a gzip-compressed NBT file. */
    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            if (in.readByte() != COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) read(in, COMPOUND);
        }
    }

    /** writeCompressed: the compound as the unnamed root of a gzip-compressed NBT file. */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            out.writeByte(COMPOUND);
            out.writeUTF("");
            write(out, tag);
        }
    }

    private static Object read(DataInput in, byte type) throws IOException {
        switch (type) {
            case BYTE: return in.readByte();
            case SHORT: return in.readShort();
            case INT: return in.readInt();
            case LONG: return in.readLong();
            case FLOAT: return in.readFloat();
            case DOUBLE: return in.readDouble();
            case STRING: return in.readUTF();
            case BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return a;
            }
            case INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return a;
            }
            case LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return a;
            }
            case LIST: {
                ListTag list = new ListTag();
                list.elementType = in.readByte();
                for (int i = in.readInt(); i > 0; i--) list.items.add(read(in, list.elementType));
                return list;
            }
            case COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != END; t = in.readByte()) {
                    String name = in.readUTF();
                    compound.entries().put(name, read(in, t));
                }
                return compound;
            }
            default: throw new IOException("Invalid tag type " + type);
        }
    }

    private static byte typeOf(Object value) {
        if (value instanceof Byte) return BYTE;
        if (value instanceof Short) return SHORT;
        if (value instanceof Integer) return INT;
        if (value instanceof Long) return LONG;
        if (value instanceof Float) return FLOAT;
        if (value instanceof Double) return DOUBLE;
        if (value instanceof String) return STRING;
        if (value instanceof byte[]) return BYTE_ARRAY;
        if (value instanceof int[]) return INT_ARRAY;
        if (value instanceof long[]) return LONG_ARRAY;
        if (value instanceof ListTag) return LIST;
        if (value instanceof CompoundTag) return COMPOUND;
        throw new IllegalArgumentException("Not an NBT value: " + value);
    }

    private static void write(DataOutput out, Object value) throws IOException {
        switch (typeOf(value)) {
            case BYTE -> out.writeByte((Byte) value);
            case SHORT -> out.writeShort((Short) value);
            case INT -> out.writeInt((Integer) value);
            case LONG -> out.writeLong((Long) value);
            case FLOAT -> out.writeFloat((Float) value);
            case DOUBLE -> out.writeDouble((Double) value);
            case STRING -> out.writeUTF((String) value);
            case BYTE_ARRAY -> {
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            }
            case INT_ARRAY -> {
                out.writeInt(((int[]) value).length);
                for (int i : (int[]) value) out.writeInt(i);
            }
            case LONG_ARRAY -> {
                out.writeInt(((long[]) value).length);
                for (long l : (long[]) value) out.writeLong(l);
            }
            case LIST -> {
                ListTag list = (ListTag) value;
                // An empty list writes the element type it was read with (0 for a new list), while
                // the game writes type 0 for every empty list.
                out.writeByte(list.items.isEmpty() ? list.elementType : typeOf(list.items.get(0)));
                out.writeInt(list.items.size());
                for (Object item : list.items) write(out, item);
            }
            default -> {
                for (Map.Entry<String, Object> e : ((CompoundTag) value).entries().entrySet()) {
                    out.writeByte(typeOf(e.getValue()));
                    out.writeUTF(e.getKey());
                    write(out, e.getValue());
                }
                out.writeByte(END);
            }
        }
    }
}
