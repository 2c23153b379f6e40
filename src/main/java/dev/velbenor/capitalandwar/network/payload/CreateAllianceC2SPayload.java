/*
 * Payload carrying an alliance name. Its codec serializes that one string, and type() returns TYPE
 * so the networking layer can match the payload to a handler.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CreateAllianceC2SPayload(String name) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<CreateAllianceC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("create_alliance"));

	/**
	 * The name is length-prefixed UTF-8. An empty name encodes as a single zero length byte and
	 * decodes back to an empty string.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CreateAllianceC2SPayload> STREAM_CODEC =
			StreamCodec.composite(ByteBufCodecs.STRING_UTF8,
					CreateAllianceC2SPayload::name,
					CreateAllianceC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
