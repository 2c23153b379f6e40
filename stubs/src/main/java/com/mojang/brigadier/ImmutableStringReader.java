// Stand-in for Brigadier's com.mojang.brigadier.ImmutableStringReader, used only by this headless build.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
