/*
 * Carries one fort marker inside a war description: an encoded position string, whether the
 * attacker owns it, and a display label.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Per-marker info carried inside {@link WarInfo}. */
public record WarMarkerInfo(String encodedPos, boolean ownedByAttacker, String label) {
    /**
     * Field order here is encodedPos, ownedByAttacker, label, and it must match the canonical
     * constructor for decoding to rebuild the record.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarMarkerInfo> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, WarMarkerInfo::encodedPos,
            ByteBufCodecs.BOOL,        WarMarkerInfo::ownedByAttacker,
            ByteBufCodecs.STRING_UTF8, WarMarkerInfo::label,
            WarMarkerInfo::new
        );
}
