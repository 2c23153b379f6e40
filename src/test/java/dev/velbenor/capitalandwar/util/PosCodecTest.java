/*
 * Checks that PosCodec writes a chunk position as its dimension id, x and z joined by semicolons,
 * and reads that text back to an equal position.
 */
package dev.velbenor.capitalandwar.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PosCodecTest {

    @Test
    void savedPositionsRoundTripAndMalformedOnesAreDropped() {
        ChunkDimPos pos = new ChunkDimPos(Level.NETHER, -3, 12);
        assertEquals("minecraft:the_nether;-3;12", PosCodec.encode(pos));
        assertEquals(pos, PosCodec.decode(PosCodec.encode(pos)));
        // The uppercase letter and the space make the dimension id invalid, so decoding yields
        // null. Four fields or two fields also yield null.
        assertNull(PosCodec.decode("Minecraft:Over World;1;2"));
        assertNull(PosCodec.decode("minecraft:overworld;1;2;3"));
        assertNull(PosCodec.decode("minecraft:overworld;1"));
    }
}
