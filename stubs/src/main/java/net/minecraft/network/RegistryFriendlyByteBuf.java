// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf, used only by this headless build.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

// No registry sync here, so it adds nothing to FriendlyByteBuf.
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
        super();
    }

    // Starts with a copy of the source's readable bytes; the source is not changed.
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
