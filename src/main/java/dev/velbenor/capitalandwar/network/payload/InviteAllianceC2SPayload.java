/*
 * Payload naming one nation as a string. It has its own TYPE so it is dispatched separately from
 * the other single-string alliance payloads, whose bodies encode the same way.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record InviteAllianceC2SPayload(String nation) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<InviteAllianceC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("invite_alliance"));

	/**
	 * Composite codec over one UTF-8 string: encoding reads nation(), and decoding passes the
	 * string to the constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, InviteAllianceC2SPayload> STREAM_CODEC =
			StreamCodec.composite(ByteBufCodecs.STRING_UTF8,
					InviteAllianceC2SPayload::nation,
					InviteAllianceC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
