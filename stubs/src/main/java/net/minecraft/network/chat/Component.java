// Stand-in for Minecraft's net.minecraft.network.chat.Component, used only by this headless build.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    // No language files here: the text is the key itself.
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
