// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent, used only by this headless build.
package dev.ftb.mods.ftbchunks.api.event;

import dev.architectury.event.CompoundEventResult;
import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;

import net.minecraft.commands.CommandSourceStack;

public interface ClaimedChunkEvent {
    /** An interrupting result refuses the claim with its ClaimResult. */
    Event<Before> BEFORE_CLAIM = EventFactory.createCompoundEventResult();
    Event<Before> BEFORE_UNCLAIM = EventFactory.createCompoundEventResult();
    Event<After> AFTER_CLAIM = EventFactory.createLoop();
    Event<After> AFTER_UNCLAIM = EventFactory.createLoop();

    interface Before {
        CompoundEventResult<ClaimResult> before(CommandSourceStack source, ClaimedChunk chunk);
    }

    interface After {
        void after(CommandSourceStack source, ClaimedChunk chunk);
    }
}
