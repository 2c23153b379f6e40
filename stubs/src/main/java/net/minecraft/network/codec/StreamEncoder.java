// Stand-in for Minecraft's net.minecraft.network.codec.StreamEncoder, used only by this headless build.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
