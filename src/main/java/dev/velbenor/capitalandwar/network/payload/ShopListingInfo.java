/*
 * Describes one shop listing. It does not implement CustomPacketPayload and has no Type, so it
 * moves only through STREAM_CODEC, a hand-written writer and reader that must list the seven
 * fields in the same order.
 */
package dev.velbenor.capitalandwar.network.payload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** Wire-format entry for one shop listing. */
public record ShopListingInfo(
        UUID id,
        String itemName,
        int count,
        double price,
        String sellerName,
        boolean mine,
        ItemStack icon
) {
    public static final StreamCodec<RegistryFriendlyByteBuf, ShopListingInfo> STREAM_CODEC =
            StreamCodec.of(
                    (buf, value) -> {
                        UUIDUtil.STREAM_CODEC.encode(buf, value.id);
                        buf.writeUtf(value.itemName);
                        buf.writeVarInt(value.count);
                        buf.writeDouble(value.price);
                        buf.writeUtf(value.sellerName);
                        buf.writeBoolean(value.mine);
                        // The optional codec accepts ItemStack.EMPTY and writes it as a zero
                        // count, so a listing with no icon still round-trips; the non-optional
                        // ItemStack codec rejects an empty stack.
                        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, value.icon);
                    },
                    buf -> new ShopListingInfo(
                            UUIDUtil.STREAM_CODEC.decode(buf),
                            buf.readUtf(),
                            buf.readVarInt(),
                            buf.readDouble(),
                            buf.readUtf(),
                            buf.readBoolean(),
                            ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)
                    )
            );
}
