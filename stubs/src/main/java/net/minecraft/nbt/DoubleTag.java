// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag, used only by this headless build.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private DoubleTag(double data) {
        super(data);
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }
}
