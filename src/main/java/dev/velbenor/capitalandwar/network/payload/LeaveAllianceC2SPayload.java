/*
 * Client-to-server message with no fields. Its TYPE is all that tells the receiver which message
 * arrived, since the payload body carries no bytes.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record LeaveAllianceC2SPayload() implements CustomPacketPayload {
    public static final Type<LeaveAllianceC2SPayload> TYPE = new Type<>(CapitalAndWar.rl("leave_alliance"));
    public static final LeaveAllianceC2SPayload INSTANCE = new LeaveAllianceC2SPayload();
    /**
     * A unit codec writes nothing on encode and returns the shared INSTANCE on decode, so every
     * decoded message is that one object.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LeaveAllianceC2SPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
