package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One chunk on the conference map. {@code defeatedNationIndex} is the index of the defeated nation
 * holding it; {@code isFort} and {@code isCapital} mark fort and capital chunks.
 */
public record ConferenceMapChunkInfo(String encodedPos, boolean heldByVictor,
		int defeatedNationIndex, boolean isFort, boolean isCapital) {

	/**
	 * Each boolean takes its own byte. defeatedNationIndex is sent unchanged, so a negative value
	 * is possible and costs five bytes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, ConferenceMapChunkInfo> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8, ConferenceMapChunkInfo::encodedPos,
					ByteBufCodecs.BOOL, ConferenceMapChunkInfo::heldByVictor,
					ByteBufCodecs.VAR_INT, ConferenceMapChunkInfo::defeatedNationIndex,
					ByteBufCodecs.BOOL, ConferenceMapChunkInfo::isFort,
					ByteBufCodecs.BOOL, ConferenceMapChunkInfo::isCapital,
					ConferenceMapChunkInfo::new);
}
