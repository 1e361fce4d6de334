// Stand-in for Minecraft's FriendlyByteBuf (class_2540): packet data over a Netty ByteBuf. Strings are
// VarInt-prefixed UTF-8, UUIDs two longs, item stacks a present flag plus their SNBT, texts their string.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private static final int MAX_STRING = 32767;
    private static final int MAX_LONG_STRING = 262144;

    private final ByteBuf buf;

    public class_2540(ByteBuf parent) {
        this.buf = parent;
    }

    public void writeVarInt(int value) {
        // Strings longer than the maximum throw here without a byte check; the game also throws
        // when the UTF-8 bytes exceed three times the maximum. Errors here are plain Java
        // exceptions where the game throws Netty's EncoderException and DecoderException.
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    private void writeUtf(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (" + s.length() + " > " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        buf.writeBytes(bytes);
    }

    private String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) throw new IllegalStateException("String too long: " + length + " bytes");
        if (length > buf.readableBytes()) throw new IndexOutOfBoundsException("String of " + length + " bytes, " + buf.readableBytes() + " left");
        String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (s.length() > maxLength) throw new IllegalStateException("String too long: " + s.length() + " characters");
        return s;
    }

    public String method_19772() {
        return readUtf(MAX_STRING);
    }

    public class_2540 method_10814(String s) {
        writeUtf(s, MAX_STRING);
        return this;
    }

    public UUID method_10790() {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public class_2540 method_10797(UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public class_1799 method_10819() {
        if (!buf.readBoolean()) return class_1799.field_8037;
        String snbt = readUtf(MAX_LONG_STRING);
        try {
            return class_1799.method_7915(class_2522.method_10718(snbt));
        } catch (Exception e) {
            throw new IllegalStateException("Bad item stack in packet: " + snbt, e);
        }
    }

    public class_2540 method_10793(class_1799 stack) {
        buf.writeBoolean(!stack.method_7960());
        if (!stack.method_7960()) writeUtf(stack.method_7953(new class_2487()).toString(), MAX_LONG_STRING);
        return this;
    }

    public class_2561 method_10808() {
        // A text comes back as a literal with no style or siblings; the game serialises the whole
        // component, style included.
        return class_2561.method_43470(readUtf(MAX_LONG_STRING));
    }

    public class_2540 method_10805(class_2561 text) {
        writeUtf(text.getString(), MAX_LONG_STRING);
        return this;
    }

    public int readInt() {
        return buf.readInt();
    }

    public ByteBuf writeInt(int value) {
        return buf.writeInt(value);
    }

    public long readLong() {
        return buf.readLong();
    }

    public ByteBuf writeLong(long value) {
        return buf.writeLong(value);
    }

    public boolean readBoolean() {
        return buf.readBoolean();
    }

    public ByteBuf writeBoolean(boolean value) {
        return buf.writeBoolean(value);
    }

    public boolean isReadable() {
        return buf.isReadable();
    }
}
