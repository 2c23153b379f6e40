/*
 * Payload whose only content is a war UUID. type() returns the shared TYPE key that sends it to
 * the handler registered for it.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CancelCeasefireC2SPayload(UUID warId) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<CancelCeasefireC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("cancel_ceasefire"));

	/**
	 * The UUID is always sent as 16 bytes, so the message body is the same size whichever war is
	 * named.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, CancelCeasefireC2SPayload> STREAM_CODEC =
			StreamCodec.composite(UUIDUtil.STREAM_CODEC,
					CancelCeasefireC2SPayload::warId,
					CancelCeasefireC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
