/*
 * Describes one conference chunk area: owner name, encoded anchor, suggested type, chunk and
 * occupied counts, and block X/Z. It is serialized by a hand-written codec whose writer and reader
 * mirror each other.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** One chunk area in the peace conference. */
public record ConferenceAreaInfo(String ownerNationName, String encodedAnchor,
		String suggestedType, int chunkCount, int occupiedCount, int blockX, int blockZ) {

	public static final StreamCodec<RegistryFriendlyByteBuf, ConferenceAreaInfo> STREAM_CODEC =
			StreamCodec.of(
					(buf, value) -> {
						// Three strings come first, then four VarInts. The reader's argument order
						// must match this sequence, or values end up in the wrong fields.
						buf.writeUtf(value.ownerNationName);
						buf.writeUtf(value.encodedAnchor);
						buf.writeUtf(value.suggestedType);
						buf.writeVarInt(value.chunkCount);
						buf.writeVarInt(value.occupiedCount);
						// Block coordinates can be negative, so unlike the counts they may take
						// the full five VarInt bytes.
						buf.writeVarInt(value.blockX);
						buf.writeVarInt(value.blockZ);
					},
					buf -> new ConferenceAreaInfo(
							buf.readUtf(),
							buf.readUtf(),
							buf.readUtf(),
							buf.readVarInt(),
							buf.readVarInt(),
							buf.readVarInt(),
							buf.readVarInt()));
}
