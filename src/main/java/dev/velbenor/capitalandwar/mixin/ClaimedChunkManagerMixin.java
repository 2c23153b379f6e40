package dev.velbenor.capitalandwar.mixin;

import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.velbenor.capitalandwar.war.peace.TreatyEasementService;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets treaty easements bypass FTB Chunks' claim interaction protection. */
@Mixin(ClaimedChunkManagerImpl.class)
public class ClaimedChunkManagerMixin {

    /**
     * Runs at HEAD, before any of FTB Chunks' own checks, so an easement can answer first.
     */
    @Inject(
        method = "shouldPreventInteraction",
        remap = false, // FTBChunks classes are not remapped
        at = @At("HEAD"), cancellable = true)
    private void capitalandwar$allowTreatyEasement(Entity player, InteractionHand hand, BlockPos pos,
            Protection protection, Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // Records that the injection actually reached its target.
        TreatyEasementService.mixinApplied = true;
        // With no easement the callback sets no value and FTB Chunks' original protection logic
        // decides.
        if (TreatyEasementService.allows(player, pos)) {
            cir.setReturnValue(false); // not prevented
        }
    }
}
