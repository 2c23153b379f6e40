/*
 * Payload pairing an item id string with a percent. The composite codec writes the id as
 * length-prefixed UTF-8 and then the percent as a double, and decodes them in that order into the
 * canonical constructor.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetItemTariffC2SPayload(String itemId, double percent) implements CustomPacketPayload {

    public static final Type<SetItemTariffC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("set_item_tariff"));

    /**
     * The percent travels as a raw 8-byte IEEE 754 double, so 12.5 arrives exactly as 12.5; no
     * range is applied, so negative or NaN values decode unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetItemTariffC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetItemTariffC2SPayload::itemId,
                    ByteBufCodecs.DOUBLE, SetItemTariffC2SPayload::percent,
                    SetItemTariffC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
