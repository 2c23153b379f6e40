/*
 * Holds one participant's conference state: a name, three doubles for budget, remaining and share,
 * and three flags. A hand-written codec writes and reads them field by field.
 */
package dev.velbenor.capitalandwar.network.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** One negotiating nation's state in the peace conference. */
public record ConferenceParticipantInfo(
		String nationName, double budget, double remaining, double share,
		boolean confirmed, boolean currentTurn, boolean me) {

	public static final StreamCodec<RegistryFriendlyByteBuf, ConferenceParticipantInfo> STREAM_CODEC =
			StreamCodec.of(
					(buf, value) -> {
						buf.writeUtf(value.nationName);
						// Doubles are sent as full 8-byte values, so fractional budgets and shares
						// come through the round trip without rounding.
						buf.writeDouble(value.budget);
						buf.writeDouble(value.remaining);
						buf.writeDouble(value.share);
						// The three booleans take one byte each and are read back in the same
						// order: confirmed, currentTurn, me.
						buf.writeBoolean(value.confirmed);
						buf.writeBoolean(value.currentTurn);
						buf.writeBoolean(value.me);
					},
					buf -> new ConferenceParticipantInfo(
							buf.readUtf(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readDouble(),
							buf.readBoolean(),
							buf.readBoolean(),
							buf.readBoolean()));
}
