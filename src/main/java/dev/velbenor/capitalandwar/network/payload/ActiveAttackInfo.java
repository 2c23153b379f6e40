/*
 * Describes one attack: a kind label, block X/Z coordinates, progress against a total and a
 * contested flag. It has no TYPE, so it is encoded as a nested value by a hand-written codec.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record ActiveAttackInfo(
		String kind, int blockX, int blockZ, double progress, double total, boolean contested) {

	public static final StreamCodec<RegistryFriendlyByteBuf, ActiveAttackInfo> STREAM_CODEC =
			StreamCodec.of(
					(buf, value) -> {
						// The reader below reads fields in exactly this order, so reordering one
						// side without the other shifts every later field.
						buf.writeUtf(value.kind);
						buf.writeVarInt(value.blockX);
						buf.writeVarInt(value.blockZ);
						buf.writeDouble(value.progress);
						buf.writeDouble(value.total);
						buf.writeBoolean(value.contested);
					},
					buf -> new ActiveAttackInfo(
							buf.readUtf(),
							buf.readVarInt(),
							buf.readVarInt(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readBoolean()));
}
