// Stand-in for Minecraft's net.minecraft.nbt.LongTag, used only by this headless build.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long data) {
        super(data);
    }

    public static LongTag valueOf(long data) {
        return new LongTag(data);
    }

    @Override
    public byte getId() {
        return TAG_LONG;
    }
}
