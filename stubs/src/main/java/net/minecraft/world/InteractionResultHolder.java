// Stand-in for Minecraft's net.minecraft.world.InteractionResultHolder, used only by this headless build.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    /**
     * Both arguments are dropped; the game's class keeps them.
     */
    public InteractionResultHolder(InteractionResult result, T object) {
    }

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }
}
