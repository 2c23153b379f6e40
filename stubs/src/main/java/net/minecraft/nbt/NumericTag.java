// Stand-in for Minecraft's net.minecraft.nbt.NumericTag, used only by this headless build.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number data;

    protected NumericTag(Number data) {
        this.data = data;
    }

    public long getAsLong() {
        return data.longValue();
    }

    public int getAsInt() {
        return data.intValue();
    }

    public byte getAsByte() {
        return data.byteValue();
    }

    public double getAsDouble() {
        return data.doubleValue();
    }

    public Number getAsNumber() {
        return data;
    }

    // Number tags never change, so a copy is the tag itself.
    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return data.toString();
    }

    @Override
    public String toString() {
        return data.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && data.equals(((NumericTag) o).data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }
}
