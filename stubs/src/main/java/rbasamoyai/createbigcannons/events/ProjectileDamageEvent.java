// Stand-in for Create Big Cannons' rbasamoyai.createbigcannons.events.ProjectileDamageEvent, used only by this headless build.
package rbasamoyai.createbigcannons.events;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

// A cannon projectile is about to damage the block at pos; cancelling spares the block.
public class ProjectileDamageEvent extends Event implements ICancellableEvent {
    private final Level level;
    private final BlockPos pos;

    public ProjectileDamageEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }
}
