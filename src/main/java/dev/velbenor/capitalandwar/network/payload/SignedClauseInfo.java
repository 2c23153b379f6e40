/*
 * Carries one signed clause's three text fields, two side flags, two timestamps and a voided flag.
 * It is not a CustomPacketPayload, so it has no Type and is written only through STREAM_CODEC.
 * That codec is a hand-written writer and reader that must keep the same field order.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Wire-format struct for one signed clause. "otherNation" is the nation on the other side
 * of the clause from the viewer.
 */
public record SignedClauseInfo(
        String type,
        String summary,
        String otherNation,
        boolean imposedByMe,
        long signedAt,
        long expiresAt,
        boolean mutual,
        boolean voided
) {
    public static final StreamCodec<RegistryFriendlyByteBuf, SignedClauseInfo> STREAM_CODEC =
            StreamCodec.of(
                    (buf, v) -> {
                        buf.writeUtf(v.type);
                        buf.writeUtf(v.summary);
                        buf.writeUtf(v.otherNation);
                        buf.writeBoolean(v.imposedByMe);
                        // The timestamps go out as raw 8-byte longs with no unit conversion, so
                        // the reader gets exactly the values the writer held.
                        buf.writeLong(v.signedAt);
                        buf.writeLong(v.expiresAt);
                        buf.writeBoolean(v.mutual);
                        buf.writeBoolean(v.voided);
                    },
                    buf -> new SignedClauseInfo(
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readUtf(),
                            buf.readBoolean(),
                            buf.readLong(),
                            buf.readLong(),
                            buf.readBoolean(),
                            buf.readBoolean()
                    )
            );
}
