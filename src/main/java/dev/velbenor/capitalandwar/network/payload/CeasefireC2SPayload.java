/*
 * Pairs a war UUID with a count of hours. The composite codec serializes both, and type() gives
 * the networking layer TYPE so the payload can be dispatched.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client → server request for a ceasefire of the given number of hours in a war.
 */
public record CeasefireC2SPayload(UUID warId, int hours) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<CeasefireC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("ceasefire"));

	/**
	 * Hours are sent as a VarInt, so a value like 24 takes one byte and a negative count takes
	 * five. The codec accepts any int.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CeasefireC2SPayload> STREAM_CODEC =
			StreamCodec.composite(UUIDUtil.STREAM_CODEC, CeasefireC2SPayload::warId,
					ByteBufCodecs.VAR_INT, CeasefireC2SPayload::hours,
					CeasefireC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
