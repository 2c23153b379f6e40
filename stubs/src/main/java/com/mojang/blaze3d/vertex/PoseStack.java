// Stand-in for Minecraft's com.mojang.blaze3d.vertex.PoseStack, used only by this headless build.
package com.mojang.blaze3d.vertex;

/** Nothing is rendered headless, so the transforms are no-ops. */
public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void translate(float x, float y, float z) {
    }

    public void scale(float x, float y, float z) {
    }
}
