/*
 * Lets the client send any treaty draft operation in one payload: the action string picks the
 * operation and the other fields are its arguments. All fields are sent on every request, whether
 * or not the action uses them. The hand-written codec writes the fields in declaration order, with
 * encodedChunks as a count followed by that many strings, and the decoder must read them in
 * exactly the same order.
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

/** An action on a treaty draft, selected by {@code action}. */
public record TreatyDraftActionC2SPayload(
    String action,
    String text,
    String termType,
    String itemId,
    int amount,
    double percent,
    UUID treatyId,
    List<String> encodedChunks
) implements CustomPacketPayload {

    /**
     * One payload type serves every draft action, so the action string, not this id, selects what
     * the receiver does.
     */
    public static final Type<TreatyDraftActionC2SPayload> TYPE =
        new Type<>(CapitalAndWar.rl("treaty_draft_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TreatyDraftActionC2SPayload> STREAM_CODEC =
        StreamCodec.of(
            (buf, v) -> {
                // Every field is written on each send regardless of action, and this order must
                // mirror the reader below field for field.
                buf.writeUtf(v.action);
                buf.writeUtf(v.text);
                buf.writeUtf(v.termType);
                buf.writeUtf(v.itemId);
                buf.writeVarInt(v.amount);
                buf.writeDouble(v.percent);
                // The UUID goes through the same UUIDUtil codec on both sides, so its byte layout
                // matches.
                UUIDUtil.STREAM_CODEC.encode(buf, v.treatyId);
                // The list is length-prefixed: two chunks go out as VarInt 2 followed by two UTF-8
                // strings.
                buf.writeVarInt(v.encodedChunks.size());
                for (String chunk : v.encodedChunks) buf.writeUtf(chunk);
            },
            buf -> {
                String action   = buf.readUtf();
                String text     = buf.readUtf();
                String termType = buf.readUtf();
                String itemId   = buf.readUtf();
                int amount      = buf.readVarInt();
                double percent  = buf.readDouble();
                UUID treatyId   = UUIDUtil.STREAM_CODEC.decode(buf);
                int count       = buf.readVarInt();
                // Capacity is capped by the readable bytes, so a large declared count cannot
                // pre-allocate a large list (a negative one is refused by ArrayList).
                List<String> chunks = new ArrayList<>(Math.min(count, buf.readableBytes()));
                // Reads exactly count strings; the capacity chosen above only affects allocation,
                // never how many entries are read.
                for (int i = 0; i < count; i++) chunks.add(buf.readUtf());
                return new TreatyDraftActionC2SPayload(action, text, termType, itemId, amount, percent, treatyId, chunks);
            }
        );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
