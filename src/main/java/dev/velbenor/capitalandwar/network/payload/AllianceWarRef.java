/*
 * Refers to a war by its UUID plus attacker and defender names, encoded as a nested value because
 * it declares no payload TYPE.
 */
package dev.velbenor.capitalandwar.network.payload;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record AllianceWarRef(UUID warId, String attackerName, String defenderName) {

	/**
	 * The UUID goes first as two longs, then the two names as UTF-8 strings, and decoding reads
	 * them in the same order.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AllianceWarRef> STREAM_CODEC =
			StreamCodec.composite(UUIDUtil.STREAM_CODEC,
					AllianceWarRef::warId,
					ByteBufCodecs.STRING_UTF8,
					AllianceWarRef::attackerName,
					ByteBufCodecs.STRING_UTF8,
					AllianceWarRef::defenderName,
					AllianceWarRef::new);
}
