/*
 * Client-to-server query carrying a mode string, a war UUID and a target nation name. The
 * composite codec writes them in component order (string, UUID, string) and on decode passes the
 * three values positionally to the canonical constructor.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server: asks which chunks can be selected in the given mode, for a war and a target nation.
 */
public record RequestSelectableChunksC2SPayload(String mode, UUID warId, String targetNationName) implements CustomPacketPayload {
    public static final Type<RequestSelectableChunksC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("request_selectable_chunks"));
    /**
     * The codec order must match the constructor parameter order. Both string fields share a type,
     * so a swap would still compile yet exchange mode and targetNationName.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSelectableChunksC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, RequestSelectableChunksC2SPayload::mode,
                    UUIDUtil.STREAM_CODEC, RequestSelectableChunksC2SPayload::warId,
                    ByteBufCodecs.STRING_UTF8, RequestSelectableChunksC2SPayload::targetNationName,
                    RequestSelectableChunksC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
