/*
 * Packs one nation's view of a peace conference into a server-to-client packet. It holds turn and
 * confirmation flags, white-peace offers and remaining warscore, plus lists of participants,
 * defeated nations, bids, areas, map chunks and claimed chunks, and the settlement state. A
 * hand-written STREAM_CODEC writes the 24 components in declaration order, and the reader rebuilds
 * the record with reads in that same order, so any new field must go into both at the matching
 * position. Six shared list codecs handle the list fields.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: the player's nation's view of the active peace conference. */
public record SyncPeaceConferenceS2CPayload(
	boolean active,
	java.util.UUID warId,
	boolean iAmVictor,
	double myRemainingWarscore,
	boolean myTurn,
	boolean iConfirmed,
	boolean earlyPeace,
	boolean canOfferWhitePeace,
	boolean iOfferedWhitePeace,
	boolean enemyOfferedWhitePeace,
	List<ConferenceParticipantInfo> participants,
	List<String> defeatedNations,
	List<String> capitalCapturedNations,
	List<ConferenceBidInfo> bids,
	List<ConferenceAreaInfo> areas,
	List<ConferenceMapChunkInfo> mapChunks,
	boolean iAmDefeated,
	List<ConferenceClaimInfo> claimedChunks,
	List<ConferenceParticipantInfo> defeatedParticipants,
	boolean canProposeSettlement,
	boolean settlementIsMine,
	boolean settlementSubmitted,
	boolean mustAnswerSettlement,
	List<ConferenceBidInfo> settlementTerms) implements CustomPacketPayload {

	public static final Type<SyncPeaceConferenceS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_peace_conference"));

	/**
	 * Each list codec writes a VarInt count, then the elements through the element record's codec;
	 * PARTICIPANTS serves both participants and defeatedParticipants, and BIDS serves both bids
	 * and settlementTerms.
	 */
	private static final StreamCodec<RegistryFriendlyByteBuf, List<ConferenceParticipantInfo>> PARTICIPANTS =
		ByteBufCodecs.collection(java.util.ArrayList::new, ConferenceParticipantInfo.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<ConferenceBidInfo>> BIDS =
		ByteBufCodecs.collection(java.util.ArrayList::new, ConferenceBidInfo.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<ConferenceAreaInfo>> AREAS =
		ByteBufCodecs.collection(java.util.ArrayList::new, ConferenceAreaInfo.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<String>> STRINGS =
		ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<ConferenceMapChunkInfo>> MAP_CHUNKS =
		ByteBufCodecs.collection(java.util.ArrayList::new, ConferenceMapChunkInfo.STREAM_CODEC);

	private static final StreamCodec<RegistryFriendlyByteBuf, List<ConferenceClaimInfo>> CLAIMS =
		ByteBufCodecs.collection(java.util.ArrayList::new, ConferenceClaimInfo.STREAM_CODEC);

	public static final StreamCodec<RegistryFriendlyByteBuf, SyncPeaceConferenceS2CPayload> STREAM_CODEC =
		StreamCodec.of(
			(buf, value) -> {
				// The write sequence is fixed: ten flag and scalar fields, then the lists, with
				// iAmDefeated and the four settlement flags interleaved; the reader follows this
				// exact sequence.
				buf.writeBoolean(value.active);
				// A null warId is sent as the all-zero UUID.
				buf.writeUUID(value.warId == null ? new java.util.UUID(0L, 0L) : value.warId);
				buf.writeBoolean(value.iAmVictor);
				// Warscore is sent as an 8-byte double, so fractional values such as 12.5 arrive
				// unchanged.
				buf.writeDouble(value.myRemainingWarscore);
				buf.writeBoolean(value.myTurn);
				buf.writeBoolean(value.iConfirmed);
				buf.writeBoolean(value.earlyPeace);
				buf.writeBoolean(value.canOfferWhitePeace);
				buf.writeBoolean(value.iOfferedWhitePeace);
				buf.writeBoolean(value.enemyOfferedWhitePeace);
				PARTICIPANTS.encode(buf, value.participants);
				// defeatedNations and capitalCapturedNations are plain string lists that share the
				// STRINGS codec.
				STRINGS.encode(buf, value.defeatedNations);
				STRINGS.encode(buf, value.capitalCapturedNations);
				BIDS.encode(buf, value.bids);
				AREAS.encode(buf, value.areas);
				MAP_CHUNKS.encode(buf, value.mapChunks);
				// iAmDefeated sits between two list fields, so the reader must read a boolean at
				// exactly this point, not after the remaining lists.
				buf.writeBoolean(value.iAmDefeated);
				CLAIMS.encode(buf, value.claimedChunks);
				PARTICIPANTS.encode(buf, value.defeatedParticipants);
				buf.writeBoolean(value.canProposeSettlement);
				buf.writeBoolean(value.settlementIsMine);
				buf.writeBoolean(value.settlementSubmitted);
				buf.writeBoolean(value.mustAnswerSettlement);
				BIDS.encode(buf, value.settlementTerms);
			},
			buf -> new SyncPeaceConferenceS2CPayload(
				buf.readBoolean(),
				buf.readUUID(),
				buf.readBoolean(),
				buf.readDouble(),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readBoolean(),
				PARTICIPANTS.decode(buf),
				STRINGS.decode(buf),
				STRINGS.decode(buf),
				BIDS.decode(buf),
				AREAS.decode(buf),
				MAP_CHUNKS.decode(buf),
				buf.readBoolean(),
				CLAIMS.decode(buf),
				PARTICIPANTS.decode(buf),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readBoolean(),
				buf.readBoolean(),
				BIDS.decode(buf)));

	/**
	 * Returns TYPE, so data carrying the sync_peace_conference id is routed to this codec and its
	 * handler.
	 */
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
