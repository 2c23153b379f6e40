/*
 * Payload with a title string and a message string. The composite codec writes both as
 * length-prefixed UTF-8 and reads them back in the same order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShowToastS2CPayload(String title, String message) implements CustomPacketPayload {

    public static final Type<ShowToastS2CPayload> TYPE =
            new Type<>(CapitalAndWar.rl("show_toast"));

    /**
     * Each string is capped at 32767 characters; the title always comes first, so "Hi" and "Ok"
     * encode as 02, 'H', 'i', 02, 'O', 'k'.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShowToastS2CPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, ShowToastS2CPayload::title,
                    ByteBufCodecs.STRING_UTF8, ShowToastS2CPayload::message,
                    ShowToastS2CPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
