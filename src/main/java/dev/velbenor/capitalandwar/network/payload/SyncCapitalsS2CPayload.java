/*
 * Payload carrying a list of strings, encodedEntries, sent as a VarInt count followed by each
 * entry as length-prefixed UTF-8, and decoded into a new ArrayList.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncCapitalsS2CPayload(List<String> encodedEntries) implements CustomPacketPayload {

    public static final Type<SyncCapitalsS2CPayload> TYPE =
            new Type<>(CapitalAndWar.rl("sync_capitals"));

    /**
     * Two entries "a" and "bc" encode as 02, then 01 'a', then 02 'b' 'c', six bytes in all; each
     * entry is limited to 32767 characters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCapitalsS2CPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.STRING_UTF8), SyncCapitalsS2CPayload::encodedEntries,
                    SyncCapitalsS2CPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
