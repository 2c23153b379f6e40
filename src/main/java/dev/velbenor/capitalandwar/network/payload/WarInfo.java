/*
 * Describes one war for the network: side names, state, capture and fort counts, ceasefire status,
 * prep and end times, open peace, ceasefire and conference requests, both warscores, and the fort
 * markers involved. The codec is hand-written with StreamCodec.of. Its writer emits each field in
 * turn, and its reader rebuilds the record in one constructor call whose arguments are reads in
 * the same order. The marker list is nested through WarMarkerInfo's own codec.
 */
package dev.velbenor.capitalandwar.network.payload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The FromMe flags, myTeamIsAttacker and the two warscores are relative to the receiving nation,
 * so one war yields different values for each side it is built for.
 */
public record WarInfo(
    UUID id,
    String attackerName,
    String defenderName,
    String state,
    int attackerCaptured,
    int defenderCaptured,
    boolean attackerFortsFallen,
    boolean defenderFortsFallen,
    int attackerForts,
    int defenderForts,
    boolean ceasefireActive,
    long prepEndsAt,
    long warEndsAt,
    boolean peaceRequestPending,            // a peace proposal exists for this war
    boolean peaceRequestFromMe,             // the proposer is the local player's nation
    boolean ceasefireRequestPending,        // a ceasefire proposal is open
    boolean ceasefireRequestFromMe,         // proposer is the local player's nation
    int ceasefireRequestedHours,            // duration of the pending ceasefire
    boolean myTeamIsAttacker,               // true if local nation is on the attacker side
    boolean conferenceRequestPending,       // a peace-conference proposal is open
    boolean conferenceRequestFromMe,        // proposer is the local player's nation
    double myWarscore,                      // from local team's POV
    double enemyWarscore,                   // from local team's POV
    List<WarMarkerInfo> forts               // war-fort markers involved in this war
) {
    /**
     * Writes the fort list as a VarInt size followed by each marker through WarMarkerInfo's codec,
     * and reads it back into a new ArrayList.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<WarMarkerInfo>> MARKER_LIST =
        ByteBufCodecs.<RegistryFriendlyByteBuf, WarMarkerInfo, List<WarMarkerInfo>>collection(
            ArrayList::new, WarMarkerInfo.STREAM_CODEC);

    /**
     * The reader relies on Java evaluating constructor arguments left to right, so each read lines
     * up with the matching write. Adding, removing or reordering a field must be done in the
     * writer, the reader and the record's parameter list at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarInfo> STREAM_CODEC =
        StreamCodec.of(
            (buf, v) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, v.id);
                buf.writeUtf(v.attackerName);
                buf.writeUtf(v.defenderName);
                buf.writeUtf(v.state);
                // Counts and requested hours go as VarInts, which take one byte for 0 to 127 and
                // five bytes for any negative value.
                buf.writeVarInt(v.attackerCaptured);
                buf.writeVarInt(v.defenderCaptured);
                buf.writeBoolean(v.attackerFortsFallen);
                buf.writeBoolean(v.defenderFortsFallen);
                buf.writeVarInt(v.attackerForts);
                buf.writeVarInt(v.defenderForts);
                buf.writeBoolean(v.ceasefireActive);
                // Both times are written as full eight-byte longs, not VarInts, matching the
                // readLong calls in the reader.
                buf.writeLong(v.prepEndsAt);
                buf.writeLong(v.warEndsAt);
                buf.writeBoolean(v.peaceRequestPending);
                buf.writeBoolean(v.peaceRequestFromMe);
                buf.writeBoolean(v.ceasefireRequestPending);
                buf.writeBoolean(v.ceasefireRequestFromMe);
                buf.writeVarInt(v.ceasefireRequestedHours);
                buf.writeBoolean(v.myTeamIsAttacker);
                buf.writeBoolean(v.conferenceRequestPending);
                buf.writeBoolean(v.conferenceRequestFromMe);
                // Both warscores are sent as raw doubles, already taken from the receiving team's
                // side.
                buf.writeDouble(v.myWarscore);
                buf.writeDouble(v.enemyWarscore);
                // Written last, matching the final read and the last constructor argument.
                MARKER_LIST.encode(buf, v.forts);
            },
            buf -> new WarInfo(
                UUIDUtil.STREAM_CODEC.decode(buf),
                buf.readUtf(),
                buf.readUtf(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readLong(),
                buf.readLong(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readVarInt(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readDouble(),
                MARKER_LIST.decode(buf)
            )
        );
}
