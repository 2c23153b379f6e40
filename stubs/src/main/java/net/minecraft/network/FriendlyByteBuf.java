// Stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf, used only by this headless build.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

// A growable heap buffer: what is written can be read back from the same buffer.
public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    /**
     * Takes no buffer argument and is its own heap buffer, starting at 256 bytes, unlike
     * Minecraft's FriendlyByteBuf, which is built around a given ByteBuf and delegates every call
     * to it.
     */
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public int readVarInt() {
        return readVarInt(this);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(this, value);
        return this;
    }

    public String readUtf() {
        return readUtf(this, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf writeUtf(String value) {
        writeUtf(this, value, MAX_STRING_LENGTH);
        return this;
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeUUID(UUID value) {
        writeLong(value.getMostSignificantBits());
        writeLong(value.getLeastSignificantBits());
        return this;
    }

    // Shared encodings for any ByteBuf (the codecs use them too).

    // 7 bits per byte, low bits first, high bit set while more bytes follow; at most 5 bytes.
    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    // As VarInt, at most 10 bytes.
    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        for (int i = 0; i < 10; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarLong too big");
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    // VarInt byte length, then the UTF-8 bytes; at most maxLength chars.
    public static String readUtf(ByteBuf buf, int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt(buf);
        if (length > maxBytes) {
            // These string read failures throw IllegalStateException here, where Minecraft throws
            // Netty's DecoderException.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > buf.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        }
        String value = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.skipBytes(length);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public static void writeUtf(ByteBuf buf, CharSequence value, int maxLength) {
        if (value.length() > maxLength) {
            // Oversized strings throw IllegalStateException here, where Minecraft throws Netty's
            // EncoderException.
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }
}
