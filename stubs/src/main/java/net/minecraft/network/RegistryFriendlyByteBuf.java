// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf, used only by this headless build.
package net.minecraft.network;

// No registry sync here, so it adds nothing to FriendlyByteBuf.
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
        super();
    }
}
