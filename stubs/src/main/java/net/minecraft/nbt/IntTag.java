// Stand-in for Minecraft's net.minecraft.nbt.IntTag, used only by this headless build.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int data) {
        super(data);
    }

    public static IntTag valueOf(int data) {
        return new IntTag(data);
    }

    @Override
    public byte getId() {
        return TAG_INT;
    }
}
