/*
 * Payload with a single nation string. It uses the nested Type name from CustomPacketPayload
 * directly, which is the same type the other payloads write out in full.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record KickAllianceC2SPayload(String nation) implements CustomPacketPayload {

    public static final Type<KickAllianceC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("kick_alliance"));

    /**
     * The wire form is one length-prefixed UTF-8 string, the same as the invite payload's body, so
     * only TYPE tells them apart when received.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, KickAllianceC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8,
                    KickAllianceC2SPayload::nation,
                    KickAllianceC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
