/*
 * Payload holding just a listing UUID, encoded as its two 64-bit halves (16 bytes) by a
 * single-field composite codec and rebuilt through the canonical constructor.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ShopCancelC2SPayload(UUID listingId) implements CustomPacketPayload {
    public static final Type<ShopCancelC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("shop_cancel"));

    /**
     * This composite overload takes one codec-and-getter pair; a new field needs another pair
     * inserted before the constructor reference.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopCancelC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, ShopCancelC2SPayload::listingId,
                    ShopCancelC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
