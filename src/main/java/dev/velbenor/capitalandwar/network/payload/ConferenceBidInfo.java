/*
 * One conference bid row made of four text fields, an integer cost and a boolean mine flag.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** One bid row in the peace conference. */
public record ConferenceBidInfo(String termType, String summary, String claimantName,
		String targetNationName, int cost, boolean mine) {

	/**
	 * Six codec pairs in record order. Composite decodes each in turn and calls the canonical
	 * constructor, so a new field needs its codec pair added in the matching position.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ConferenceBidInfo> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8, ConferenceBidInfo::termType,
					ByteBufCodecs.STRING_UTF8, ConferenceBidInfo::summary,
					ByteBufCodecs.STRING_UTF8, ConferenceBidInfo::claimantName,
					ByteBufCodecs.STRING_UTF8, ConferenceBidInfo::targetNationName,
					ByteBufCodecs.VAR_INT, ConferenceBidInfo::cost,
					ByteBufCodecs.BOOL, ConferenceBidInfo::mine,
					ConferenceBidInfo::new);
}
