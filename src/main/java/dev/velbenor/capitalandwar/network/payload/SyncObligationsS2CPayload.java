/*
 * Delivers four related lists to the client at once: obligations, escrow entries, signed clauses
 * and peacetime treaties. Each list is written as a count, then its elements through the matching
 * Info record's codec, and the composite codec decodes them in the same order back into the
 * record.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server -> client: the player's obligations, escrow entries, signed clauses and
 * peacetime treaties.
 */
public record SyncObligationsS2CPayload(
	List<ObligationInfo> obligations,
	List<EscrowInfo> escrow,
	List<SignedClauseInfo> signedClauses,
	List<PeacetimeTreatyInfo> peacetimeTreaties) implements CustomPacketPayload {

	public static final Type<SyncObligationsS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_obligations"));

	/**
	 * The four pairs must stay in component order, since composite feeds the decoded values by
	 * position into the canonical constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SyncObligationsS2CPayload> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.collection(java.util.ArrayList::new, ObligationInfo.STREAM_CODEC), SyncObligationsS2CPayload::obligations,
			ByteBufCodecs.collection(java.util.ArrayList::new, EscrowInfo.STREAM_CODEC), SyncObligationsS2CPayload::escrow,
			ByteBufCodecs.collection(java.util.ArrayList::new, SignedClauseInfo.STREAM_CODEC), SyncObligationsS2CPayload::signedClauses,
			ByteBufCodecs.collection(java.util.ArrayList::new, PeacetimeTreatyInfo.STREAM_CODEC), SyncObligationsS2CPayload::peacetimeTreaties,
			SyncObligationsS2CPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
