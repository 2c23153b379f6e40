/*
 * Sends one delivery obligation between two nations over the network, using hand-written encode
 * and decode lambdas that must keep the same field order.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ObligationInfo(String itemId, int required, int delivered,
                             String otherNation, boolean owedByMe, long dueAt) {
    public static final StreamCodec<RegistryFriendlyByteBuf, ObligationInfo> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                buf.writeUtf(v.itemId);
                buf.writeVarInt(v.required);
                buf.writeVarInt(v.delivered);
                buf.writeUtf(v.otherNation);
                buf.writeBoolean(v.owedByMe);
                buf.writeLong(v.dueAt);
            },
            buf -> new ObligationInfo(buf.readUtf(), buf.readVarInt(), buf.readVarInt(),
                    buf.readUtf(), buf.readBoolean(), buf.readLong()));
}
