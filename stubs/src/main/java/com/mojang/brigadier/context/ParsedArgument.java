// Stand-in for Brigadier's com.mojang.brigadier.context.ParsedArgument, used only by this headless build.
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final T result;

    public ParsedArgument(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
