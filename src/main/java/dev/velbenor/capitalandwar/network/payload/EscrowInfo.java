/*
 * Pairs an item id with an integer amount for use inside other messages, and serializes them with
 * a manual codec.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** One escrowed item and its amount. */
public record EscrowInfo(String itemId, int amount) {

	/**
	 * The id goes first, then the amount as a VarInt, so an amount of 64 fits in one byte.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, EscrowInfo> STREAM_CODEC =
			StreamCodec.of(
					(buf, value) -> {
						buf.writeUtf(value.itemId);
						buf.writeVarInt(value.amount);
					},
					buf -> new EscrowInfo(buf.readUtf(), buf.readVarInt()));
}
