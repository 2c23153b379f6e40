/*
 * Links an encoded chunk string to a claimant given both by index and by name. It is sent as a
 * nested entry with no payload TYPE.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One chunk claimed by a conference participant. */
public record ConferenceClaimInfo(String encodedChunk, int claimantIndex, String claimantName) {

	/**
	 * The claimant index travels as a VarInt next to the name, and the codec does not check that
	 * the two agree.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ConferenceClaimInfo> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8, ConferenceClaimInfo::encodedChunk,
					ByteBufCodecs.VAR_INT, ConferenceClaimInfo::claimantIndex,
					ByteBufCodecs.STRING_UTF8, ConferenceClaimInfo::claimantName,
					ConferenceClaimInfo::new);
}
