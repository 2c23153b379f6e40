/*
 * Carries one aggregated marketplace row over the network and defines its wire format. The encoder
 * and decoder walk the fields in the same order: two strings, two varints, two doubles, then a
 * size-prefixed list of nation names. Any change to one side must be mirrored in the other.
 */
package dev.velbenor.capitalandwar.network.payload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** One row of the marketplace listing view: aggregated sellers per item. */
public record MarketEntryInfo(String itemId, String displayName, int sellerCount,
                              int totalQuantity, double averagePrice, double lowestPrice,
                              List<String> exportingNations) {
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketEntryInfo> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                buf.writeUtf(v.itemId);
                buf.writeUtf(v.displayName);
                buf.writeVarInt(v.sellerCount);
                buf.writeVarInt(v.totalQuantity);
                buf.writeDouble(v.averagePrice);
                buf.writeDouble(v.lowestPrice);
                buf.writeVarInt(v.exportingNations.size());
                for (String n : v.exportingNations) buf.writeUtf(n);
            },
            buf -> {
                String itemId = buf.readUtf();
                String displayName = buf.readUtf();
                int sellerCount = buf.readVarInt();
                int totalQuantity = buf.readVarInt();
                double averagePrice = buf.readDouble();
                double lowestPrice = buf.readDouble();
                int count = buf.readVarInt();
                // Capacity is capped by the remaining bytes because each string needs at least one
                // length byte. For example, count 1000 with 12 readable bytes reserves only 12
                // slots, and the loop then fails once the buffer runs out instead of allocating a
                // large list up front.
                List<String> nations = new ArrayList<>(Math.min(count, buf.readableBytes()));
                for (int i = 0; i < count; i++) nations.add(buf.readUtf());
                return new MarketEntryInfo(itemId, displayName, sellerCount, totalQuantity,
                        averagePrice, lowestPrice, nations);
            });
}
