// Stand-in for Minecraft's net.minecraft.core.Holder, used only by this headless build.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    // A holder that knows its registry key.
    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }
    }
}
