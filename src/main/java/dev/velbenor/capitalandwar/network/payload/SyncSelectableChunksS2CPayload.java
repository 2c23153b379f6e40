/*
 * Sends the client its list of selectable chunks, each already encoded as a string, in a single
 * packet whose codec writes a count and then each UTF-8 string.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncSelectableChunksS2CPayload(List<String> encodedChunks) implements CustomPacketPayload {
	public static final Type<SyncSelectableChunksS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_selectable_chunks"));

	/**
	 * Decoding passes the rebuilt ArrayList straight to the constructor; an empty list travels as
	 * a single zero count.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SyncSelectableChunksS2CPayload> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8), SyncSelectableChunksS2CPayload::encodedChunks,
			SyncSelectableChunksS2CPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
