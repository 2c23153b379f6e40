/*
 * Holds one nation's tariff percent as a plain record that other payloads can embed, sent as a
 * UTF-8 name followed by a double.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One (nation, percent) tariff row. */
public record TariffEntry(String nationName, double percent) {
    /**
     * Writes nationName and then percent, and reads them back in that order into the canonical
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TariffEntry> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, TariffEntry::nationName,
        ByteBufCodecs.DOUBLE,      TariffEntry::percent,
        TariffEntry::new
    );
}
