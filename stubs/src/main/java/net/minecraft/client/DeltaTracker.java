// Stand-in for Minecraft's net.minecraft.client.DeltaTracker, used only by this headless build.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = runsNormally -> 0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
