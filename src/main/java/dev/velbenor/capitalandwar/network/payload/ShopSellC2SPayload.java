/*
 * Payload carrying only a price and an allowPartial flag, with no item or count. The composite
 * codec writes an 8-byte double and then one boolean byte.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShopSellC2SPayload(double price, boolean allowPartial) implements CustomPacketPayload {
    public static final Type<ShopSellC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("shop_sell"));

    /**
     * For example, price 2.5 with allowPartial true encodes as the eight bytes of the double
     * followed by byte 01, nine bytes in all.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopSellC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.DOUBLE, ShopSellC2SPayload::price,
                    ByteBufCodecs.BOOL, ShopSellC2SPayload::allowPartial,
                    ShopSellC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
