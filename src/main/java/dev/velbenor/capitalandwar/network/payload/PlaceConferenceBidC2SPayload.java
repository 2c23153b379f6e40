/*
 * Serializes a conference bid for a war into a fixed wire layout: war UUID, term type, target
 * nation name, a counted list of encoded chunk strings, item id, amount, percent and settlement
 * flag. Every field is written for every bid, so unused strings and the list still need non-null
 * placeholder values or encoding throws.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A conference bid: one term type plus parameters the server interprets per type.
 */
public record PlaceConferenceBidC2SPayload(UUID warId, String termType, String targetNationName,
                                           List<String> encodedChunks, String itemId, int amount,
                                           double percent, boolean settlement) implements CustomPacketPayload {
    public static final Type<PlaceConferenceBidC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("place_conference_bid"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceConferenceBidC2SPayload> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, v.warId);
                buf.writeUtf(v.termType);
                buf.writeUtf(v.targetNationName);
                // The list is prefixed by its size as a varint, so the decoder knows how many
                // strings to read before the scalar fields that follow.
                buf.writeVarInt(v.encodedChunks.size());
                for (String s : v.encodedChunks) buf.writeUtf(s);
                buf.writeUtf(v.itemId);
                buf.writeVarInt(v.amount);
                buf.writeDouble(v.percent);
                buf.writeBoolean(v.settlement);
            },
            buf -> {
                UUID warId = UUIDUtil.STREAM_CODEC.decode(buf);
                String termType = buf.readUtf();
                String target = buf.readUtf();
                int n = buf.readVarInt();
                // Initial capacity is bounded by readable bytes, since each string costs at least
                // one byte; n = 3 with 40 bytes left gives capacity 3.
                List<String> chunks = new ArrayList<>(Math.min(n, buf.readableBytes()));
                for (int i = 0; i < n; i++) chunks.add(buf.readUtf());
                // The remaining reads happen as constructor arguments, evaluated left to right,
                // matching the encoder's order of itemId, amount, percent, settlement.
                return new PlaceConferenceBidC2SPayload(warId, termType, target, chunks,
                        buf.readUtf(), buf.readVarInt(), buf.readDouble(), buf.readBoolean());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
