/*
 * Names a target nation by string only. The composite codec moves it across the wire, and type()
 * supplies TYPE, the key the payload's handler is registered under.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server request to declare war on a named nation. */
public record DeclareWarC2SPayload(String nation) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<DeclareWarC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("declare_war"));

	/**
	 * The nation is sent as raw text rather than an id. Decoding yields only that string and does
	 * no lookup.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, DeclareWarC2SPayload> STREAM_CODEC =
			StreamCodec.composite(ByteBufCodecs.STRING_UTF8,
					DeclareWarC2SPayload::nation,
					DeclareWarC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
