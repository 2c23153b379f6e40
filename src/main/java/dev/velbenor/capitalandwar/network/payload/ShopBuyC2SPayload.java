/*
 * Payload naming a shop listing by UUID plus a count. The composite codec writes the UUID as two
 * 64-bit longs and then the count as a VarInt, and reads them back in that order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShopBuyC2SPayload(UUID listingId, int count) implements CustomPacketPayload {
    public static final Type<ShopBuyC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("shop_buy"));

    /**
     * A count of 1 to 127 costs one byte, so a typical message is 16+1 = 17 bytes; negative counts
     * still encode and decode, using five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopBuyC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, ShopBuyC2SPayload::listingId,
                    ByteBufCodecs.VAR_INT, ShopBuyC2SPayload::count,
                    ShopBuyC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
