/*
 * Keeps the latest obligations sync on the client as four lists that update replaces and the
 * getters return. Before the first sync every list is empty, never null, so readers can iterate at
 * once.
 */
package dev.velbenor.capitalandwar.client;

import dev.velbenor.capitalandwar.network.payload.EscrowInfo;
import dev.velbenor.capitalandwar.network.payload.ObligationInfo;
import dev.velbenor.capitalandwar.network.payload.PeacetimeTreatyInfo;
import dev.velbenor.capitalandwar.network.payload.SignedClauseInfo;
import dev.velbenor.capitalandwar.network.payload.SyncObligationsS2CPayload;

import java.util.List;

/** Client mirror of {@link SyncObligationsS2CPayload}. */
public final class ClientObligations {
    private static volatile List<ObligationInfo> obligations = List.of();
    private static volatile List<EscrowInfo> escrow = List.of();
    private static volatile List<SignedClauseInfo> signedClauses = List.of();

    private ClientObligations() {}

    /**
     * Each list is copied with List.copyOf into an unmodifiable list, which throws
     * NullPointerException on a null list or element. Each field is written on its own, so fields
     * set before a throw keep their new values.
     */
    public static void update(SyncObligationsS2CPayload payload) {
        obligations = List.copyOf(payload.obligations());
        escrow = List.copyOf(payload.escrow());
        signedClauses = List.copyOf(payload.signedClauses());
        peacetimeTreaties = List.copyOf(payload.peacetimeTreaties());
    }

    /**
     * Starts empty like the other three and is replaced only inside update.
     */
    private static volatile List<PeacetimeTreatyInfo> peacetimeTreaties = List.of();

    public static List<PeacetimeTreatyInfo> peacetimeTreaties() { return peacetimeTreaties; }

    public static List<SignedClauseInfo> signedClauses() { return signedClauses; }

    public static List<ObligationInfo> obligations() { return obligations; }

    public static List<EscrowInfo> escrow() { return escrow; }
}
