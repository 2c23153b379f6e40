/*
 * Sends the resource-node positions to the client as one list of strings; the codec writes a
 * VarInt count followed by each string as UTF-8, and decodes into a new ArrayList.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server -&gt; client: the resource-node positions, each encoded as a single string. */
public record SyncResourceNodesS2CPayload(List<String> encodedPositions) implements CustomPacketPayload {
	public static final Type<SyncResourceNodesS2CPayload> TYPE =
		new Type<>(CapitalAndWar.rl("sync_resource_nodes"));

	/**
	 * The codec does not parse the strings; they reach the client exactly as the server encoded
	 * them.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, SyncResourceNodesS2CPayload> STREAM_CODEC =
		StreamCodec.composite(
			ByteBufCodecs.collection(java.util.ArrayList::new, ByteBufCodecs.STRING_UTF8), SyncResourceNodesS2CPayload::encodedPositions,
			SyncResourceNodesS2CPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
