/*
 * Network payload that carries one alliance name string. STREAM_CODEC writes and reads that
 * string, and type() returns TYPE, the key the networking layer uses to send the decoded payload
 * to its registered handler.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AcceptAllianceC2SPayload(String name) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<AcceptAllianceC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("accept_alliance"));

	/**
	 * The name is written as a length-prefixed UTF-8 string, and decoding passes it straight to
	 * the record constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AcceptAllianceC2SPayload> STREAM_CODEC =
			StreamCodec.composite(ByteBufCodecs.STRING_UTF8,
					AcceptAllianceC2SPayload::name,
					AcceptAllianceC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
