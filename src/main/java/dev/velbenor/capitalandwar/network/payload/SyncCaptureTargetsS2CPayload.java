/*
 * Carries four lists of chunk strings from server to client in one packet, so the client gets
 * capture targets, under-siege, DMZ and easement sets together. STREAM_CODEC writes each list as a
 * VarInt count followed by UTF-8 strings, in component order, and decodes them back in that same
 * order.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -> client: the encoded capture-target chunks plus the under-siege, DMZ and easement chunks. */
public record SyncCaptureTargetsS2CPayload(
	List<String> encodedChunks,
	List<String> encodedUnderSiege,
	List<String> encodedDmz,
	List<String> encodedEasements) implements CustomPacketPayload {
	public static final Type<SyncCaptureTargetsS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_capture_targets"));

	/**
	 * Keep the codec/getter pairs in record-component order, because composite passes the decoded
	 * values to the constructor by position; swapping two lines would silently swap those lists on
	 * the client.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SyncCaptureTargetsS2CPayload> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8), SyncCaptureTargetsS2CPayload::encodedChunks,
			ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8), SyncCaptureTargetsS2CPayload::encodedUnderSiege,
			ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8), SyncCaptureTargetsS2CPayload::encodedDmz,
			ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8), SyncCaptureTargetsS2CPayload::encodedEasements,
			SyncCaptureTargetsS2CPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
