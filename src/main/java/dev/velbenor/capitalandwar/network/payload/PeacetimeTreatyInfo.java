package dev.velbenor.capitalandwar.network.payload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/**
 * Wire-format struct for one peacetime treaty table, as seen by the receiving nation. The "i"
 * flags are about the viewer's nation; otherNations leaves it out, participants does not.
 */
public record PeacetimeTreatyInfo(
        UUID id,
        String name,
        boolean open,
        boolean iAccepted,
        boolean iSigned,
        boolean iConvened,
        List<String> otherNations,
        List<String> participants,
        List<String> clauses
) {
    /**
     * The id, the name, four flags, then three string lists, each prefixed by its size as a
     * VarInt. The decoder reads in exactly this order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PeacetimeTreatyInfo> STREAM_CODEC = StreamCodec.of(
            (buf, v) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, v.id);
                buf.writeUtf(v.name);
                buf.writeBoolean(v.open);
                buf.writeBoolean(v.iAccepted);
                buf.writeBoolean(v.iSigned);
                buf.writeBoolean(v.iConvened);
                writeStrings(buf, v.otherNations);
                writeStrings(buf, v.participants);
                writeStrings(buf, v.clauses);
            },
            buf -> {
                UUID id = UUIDUtil.STREAM_CODEC.decode(buf);
                String name = buf.readUtf();
                boolean open = buf.readBoolean();
                boolean iAccepted = buf.readBoolean();
                boolean iSigned = buf.readBoolean();
                boolean iConvened = buf.readBoolean();
                List<String> otherNations = readStrings(buf);
                List<String> participants = readStrings(buf);
                List<String> clauses = readStrings(buf);
                return new PeacetimeTreatyInfo(id, name, open, iAccepted, iSigned, iConvened,
                        otherNations, participants, clauses);
            });

    private static void writeStrings(RegistryFriendlyByteBuf buf, List<String> list) {
        buf.writeVarInt(list.size());
        for (String s : list) buf.writeUtf(s);
    }

    private static List<String> readStrings(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // Capacity is capped by the remaining bytes, so an oversized count cannot pre-allocate a
        // huge list before readUtf runs out of data.
        List<String> list = new ArrayList<>(Math.min(count, buf.readableBytes()));
        for (int i = 0; i < count; i++) list.add(buf.readUtf());
        return list;
    }
}
