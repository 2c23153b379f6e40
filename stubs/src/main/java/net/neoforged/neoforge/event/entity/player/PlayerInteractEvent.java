// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent, used only by this headless build.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return getEntity().level();
    }

    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, BlockPos pos) {
            super(player, pos);
        }

        /**
         * Empty in this stub, so the value is dropped; in NeoForge it is stored and decides
         * whether the block's own use runs.
         */
        public void setUseBlock(TriState useBlock) {
        }

        public void setUseItem(TriState useItem) {
        }
    }

    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public LeftClickBlock(Player player, BlockPos pos) {
            super(player, pos);
        }

        public void setUseBlock(TriState useBlock) {
        }

        public void setUseItem(TriState useItem) {
        }
    }
}
