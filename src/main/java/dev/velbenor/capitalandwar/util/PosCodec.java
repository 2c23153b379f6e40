package dev.velbenor.capitalandwar.util;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Encoding helpers for {@link ChunkDimPos} <-> "dim;x;z" strings.
 *
 * The dimension ResourceLocation is namespaced (e.g. "minecraft:overworld"),
 * which contains a colon but never a semicolon, so a semicolon is a safe
 * separator.
 */
public final class PosCodec {

    private PosCodec() {}

    public static String encode(ChunkDimPos pos) {
        // Example: overworld chunk x=-3, z=12 encodes as "minecraft:overworld;-3;12".
        return pos.dimension().location() + ";" + pos.x() + ";" + pos.z();
    }

    public static ChunkDimPos decode(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        int firstSemi = s.indexOf(';');
        int lastSemi = s.lastIndexOf(';');
        // At least two semicolons are required. With more than two, the middle part keeps a
        // semicolon, parseInt fails and null is returned.
        if (firstSemi < 0 || firstSemi == lastSemi) {
            return null;
        }
        try {
            ResourceLocation loc = ResourceLocation.parse(s.substring(0, firstSemi));
            ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION, loc);
            int x = Integer.parseInt(s.substring(firstSemi + 1, lastSemi));
            int z = Integer.parseInt(s.substring(lastSemi + 1));
            return new ChunkDimPos(dim, x, z);
        } catch (Exception e) {
            // Any parse failure yields null, so callers must handle null.
            return null;
        }
    }
}
