package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.client.gui.CallToArmsPromptScreen;
import dev.velbenor.capitalandwar.network.payload.AllianceWarRef;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;

/**
 * Tracks which call-to-arms wars the player has already been prompted about this session, so the prompt screen only opens once per war.
 */
public final class ClientCallToArmsPrompts {
    private static final Set<UUID> seen = new HashSet<>();

    private ClientCallToArmsPrompts() {}

    public static void onSyncReceived(List<AllianceWarRef> callToArms) {
        for (AllianceWarRef ref : callToArms) {
            // add succeeds only the first time an id appears, so each war prompts once while it
            // keeps appearing in syncs.
            if (seen.add(ref.warId())) {
                // A war first seen while a prompt is open is still marked seen, so it gets no
                // screen of its own later.
                if (!(Minecraft.getInstance().screen instanceof CallToArmsPromptScreen)) {
                    Minecraft.getInstance().setScreen(new CallToArmsPromptScreen(ref));
                }
            }
        }
        // Drop stale IDs so a war that re-opens later prompts again.
        seen.retainAll(callToArms.stream().map(AllianceWarRef::warId).collect(Collectors.toSet()));
    }
}
