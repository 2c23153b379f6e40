/*
 * Same shape as ClaimObligationC2SPayload: a single item id string with its own TYPE. The two
 * requests stay distinct on the wire even though their bodies encode the same way.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client → server request to deliver an item for an obligation. */
public record DeliverObligationC2SPayload(String itemId) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<DeliverObligationC2SPayload> TYPE =
			new CustomPacketPayload.Type<>(CapitalAndWar.rl("deliver_obligation"));

	/**
	 * Only the item id is encoded, and no count or quantity travels with it.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, DeliverObligationC2SPayload> STREAM_CODEC =
			StreamCodec.composite(ByteBufCodecs.STRING_UTF8,
					DeliverObligationC2SPayload::itemId,
					DeliverObligationC2SPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
