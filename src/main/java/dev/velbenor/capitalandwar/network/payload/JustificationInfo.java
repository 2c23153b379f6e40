/*
 * Value serialized by a composite codec: two strings, a ready flag and a long endsAt.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Status of a war justification against a target nation. */
public record JustificationInfo(String targetName, String warGoal, boolean ready, long endsAt) {

	/**
	 * endsAt uses VAR_LONG, which takes up to ten bytes. A value near 2^40 needs six bytes, and
	 * negative values take all ten.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, JustificationInfo> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8,
					JustificationInfo::targetName,
					ByteBufCodecs.STRING_UTF8,
					JustificationInfo::warGoal,
					ByteBufCodecs.BOOL,
					JustificationInfo::ready,
					ByteBufCodecs.VAR_LONG,
					JustificationInfo::endsAt,
					JustificationInfo::new);
}
