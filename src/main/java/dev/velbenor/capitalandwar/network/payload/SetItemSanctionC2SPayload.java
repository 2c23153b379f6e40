/*
 * Payload pairing an item id string with a sanctioned flag. Its composite codec writes the id as
 * length-prefixed UTF-8 and then one boolean byte, and decodes them in that same order into the
 * canonical constructor.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SetItemSanctionC2SPayload(String itemId, boolean sanctioned) implements CustomPacketPayload {

    public static final Type<SetItemSanctionC2SPayload> TYPE =
            new Type<>(CapitalAndWar.rl("set_item_sanction"));

    /**
     * The encoder and decoder both follow this list, so the id always comes before the flag on the
     * wire; for example itemId "a" with true becomes bytes 01, 'a', 01.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetItemSanctionC2SPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetItemSanctionC2SPayload::itemId,
                    ByteBufCodecs.BOOL, SetItemSanctionC2SPayload::sanctioned,
                    SetItemSanctionC2SPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
