/*
 * Client-to-server message naming one war by UUID. It has a TYPE of its own, so it is handled
 * apart from the plain peace payload even though both carry the same single field.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: separate peace request for the given war. */
public record SeparatePeaceC2SPayload(UUID warId) implements CustomPacketPayload {
    public static final Type<SeparatePeaceC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("separate_peace"));

    /**
     * With one UUID component, the body is a fixed 16 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SeparatePeaceC2SPayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SeparatePeaceC2SPayload::warId,
            SeparatePeaceC2SPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
