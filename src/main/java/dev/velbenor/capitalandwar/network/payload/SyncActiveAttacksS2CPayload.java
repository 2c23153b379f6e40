/*
 * Payload wrapping a list of ActiveAttackInfo entries. The collection codec writes the list size
 * as a VarInt and then each entry through ActiveAttackInfo.STREAM_CODEC; decoding builds an
 * ArrayList of that size.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client: the list of active attacks.
 */
public record SyncActiveAttacksS2CPayload(List<ActiveAttackInfo> attacks)
        implements CustomPacketPayload {

    public static final Type<SyncActiveAttacksS2CPayload> TYPE =
            new Type<>(CapitalAndWar.rl("sync_active_attacks"));

    /**
     * An empty list encodes as the single byte 00 and decodes to an empty ArrayList, so the
     * receiver gets a non-null list; the decoded list is a new ArrayList, not the sender's
     * instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncActiveAttacksS2CPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.collection(ArrayList::new, ActiveAttackInfo.STREAM_CODEC),
                    SyncActiveAttacksS2CPayload::attacks,
                    SyncActiveAttacksS2CPayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
