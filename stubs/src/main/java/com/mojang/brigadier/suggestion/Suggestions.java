// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions, used only by this headless build.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> suggestions;

    public Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /** All suggestions of several sets, each text once, sorted ignoring case. */
    public static Suggestions merge(Collection<Suggestions> inputs) {
        // Unlike Brigadier's merge(String, Collection), this takes no command, keeps no ranges,
        // and re-sorts even a single input.
        Map<String, Suggestion> byText = new LinkedHashMap<>();
        for (Suggestions input : inputs) {
            for (Suggestion suggestion : input.getList()) {
                byText.putIfAbsent(suggestion.getText(), suggestion);
            }
        }
        List<Suggestion> list = new ArrayList<>(byText.values());
        list.sort((a, b) -> a.getText().compareToIgnoreCase(b.getText()));
        return new Suggestions(list);
    }
}
