// Stand-in for Minecraft's net.minecraft.Util, used only by this headless build.
package net.minecraft;

import java.util.UUID;

public class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {
    }
}
