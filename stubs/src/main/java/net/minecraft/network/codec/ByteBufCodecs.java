// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs, used only by this headless build.
package net.minecraft.network.codec;

import java.util.Collection;
import java.util.function.IntFunction;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Offers five fixed codecs plus collection, far fewer than Minecraft's ByteBufCodecs, which also
 * has codecs such as INT and FLOAT and wrappers such as optional.
 */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buf, value) -> FriendlyByteBuf.writeUtf(buf, value, FriendlyByteBuf.MAX_STRING_LENGTH),
            buf -> FriendlyByteBuf.readUtf(buf, FriendlyByteBuf.MAX_STRING_LENGTH));

    // VarInt element count, then each element.
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> elementCodec) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buffer) {
                int size = FriendlyByteBuf.readVarInt(buffer);
                if (size < 0) {
                    throw new IllegalStateException("Negative collection size " + size);
                }
                C result = factory.apply(Math.min(size, 65536));
                for (int i = 0; i < size; i++) {
                    result.add(elementCodec.decode(buffer));
                }
                return result;
            }

            @Override
            public void encode(B buffer, C value) {
                FriendlyByteBuf.writeVarInt(buffer, value.size());
                for (V element : value) {
                    elementCodec.encode(buffer, element);
                }
            }
        };
    }
}
