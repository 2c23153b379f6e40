/*
 * Wire format for a nation's id and name: a composite codec writes the UUID first and the UTF-8
 * name second, then reads them back in that order into the canonical constructor.
 */
package dev.velbenor.capitalandwar.network.payload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * A compact record of a nation: its UUID and its name.
 */
public record NationSummary(UUID id, String name) {
    public static final StreamCodec<RegistryFriendlyByteBuf, NationSummary> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, NationSummary::id,
            ByteBufCodecs.STRING_UTF8, NationSummary::name,
            NationSummary::new
    );
}
