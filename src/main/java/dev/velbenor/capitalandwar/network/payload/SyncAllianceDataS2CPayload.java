/*
 * Payload carrying a player's alliance view: a membership flag, alliance and leader names, a
 * leader flag, three string lists and three AllianceWarRef lists. Two private list codecs are
 * built once and reused by a hand-written writer and reader. Both follow the record's declaration
 * order, so adding or moving a field means editing the record, the writer and the reader together.
 */
package dev.velbenor.capitalandwar.network.payload;

import dev.velbenor.capitalandwar.CapitalAndWar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Server → client: alliance state for the player. */
public record SyncAllianceDataS2CPayload(
        boolean hasAlliance,
        String allianceName,
        String leaderName,
        boolean isLeader,
        List<String> memberNames,
        List<String> pendingInviteAllianceNames,
        List<AllianceWarRef> callToArms,
        List<AllianceWarRef> separatePeaceEligible,
        List<String> allAlliances,
        List<AllianceWarRef> joinableWars
) implements CustomPacketPayload {

    public static final Type<SyncAllianceDataS2CPayload> TYPE = new Type<>(CapitalAndWar.rl("sync_alliance_data"));

    /**
     * Each shared list codec writes a VarInt size and then the elements, and decodes them into a
     * fresh ArrayList presized to that count.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<String>> STRING_LIST =
            ByteBufCodecs.collection(ArrayList::new, ByteBufCodecs.STRING_UTF8);
    private static final StreamCodec<RegistryFriendlyByteBuf, List<AllianceWarRef>> WAR_REF_LIST =
            ByteBufCodecs.collection(ArrayList::new, AllianceWarRef.STREAM_CODEC);

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncAllianceDataS2CPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, v) -> {
                        // allianceName and leaderName are written whatever hasAlliance says, so
                        // both must be non-null even when it is false; writeUtf cannot encode a
                        // null string.
                        buf.writeBoolean(v.hasAlliance);
                        buf.writeUtf(v.allianceName);
                        buf.writeUtf(v.leaderName);
                        buf.writeBoolean(v.isLeader);
                        STRING_LIST.encode(buf, v.memberNames);
                        STRING_LIST.encode(buf, v.pendingInviteAllianceNames);
                        // The list kinds alternate in this pattern: strings, strings, war refs,
                        // war refs, strings, war refs. The reader must follow the same pattern, or
                        // a string list would be decoded with the war-ref codec.
                        WAR_REF_LIST.encode(buf, v.callToArms);
                        WAR_REF_LIST.encode(buf, v.separatePeaceEligible);
                        STRING_LIST.encode(buf, v.allAlliances);
                        WAR_REF_LIST.encode(buf, v.joinableWars);
                    },
                    buf -> new SyncAllianceDataS2CPayload(
                            buf.readBoolean(), buf.readUtf(), buf.readUtf(), buf.readBoolean(),
                            STRING_LIST.decode(buf), STRING_LIST.decode(buf),
                            WAR_REF_LIST.decode(buf), WAR_REF_LIST.decode(buf),
                            STRING_LIST.decode(buf), WAR_REF_LIST.decode(buf)
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
