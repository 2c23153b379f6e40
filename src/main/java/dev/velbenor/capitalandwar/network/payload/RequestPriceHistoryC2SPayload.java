/*
 * Client-to-server request carrying a single item id string; the composite codec writes it as
 * length-prefixed UTF-8 and wraps the decoded string back in the record.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server: ask for one item's price history. */
public record RequestPriceHistoryC2SPayload(String itemId) implements CustomPacketPayload {
    public static final Type<RequestPriceHistoryC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("request_price_history"));
    /**
     * Nothing here checks that itemId names a real item; any string within the codec's length
     * limit passes through as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPriceHistoryC2SPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, RequestPriceHistoryC2SPayload::itemId,
                    RequestPriceHistoryC2SPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
