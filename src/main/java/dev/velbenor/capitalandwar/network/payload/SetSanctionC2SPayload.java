/*
 * Payload pairing a nation name with a sanctioned flag. The composite codec writes the name as
 * length-prefixed UTF-8 and then one boolean byte, and reads them back in that order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetSanctionC2SPayload(String nationName, boolean sanctioned) implements CustomPacketPayload {

    public static final Type<SetSanctionC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("set_sanction"));

    /**
     * A name of n UTF-8 bytes costs a 1 to 3 byte VarInt prefix plus n bytes, then one byte for
     * the flag, so "Rome" with false takes 1+4+1 = 6 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetSanctionC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetSanctionC2SPayload::nationName,
                    ByteBufCodecs.BOOL, SetSanctionC2SPayload::sanctioned,
                    SetSanctionC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
