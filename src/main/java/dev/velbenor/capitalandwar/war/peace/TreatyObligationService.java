package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.velbenor.capitalandwar.economy.TariffService;
import dev.velbenor.capitalandwar.util.NationNames;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Goods obligations imposed by peace treaties: the debtor delivers the named item from a player's
 * inventory, the goods are held in escrow until the creditor collects them, and overdue debts get
 * reminders and finally lift the truce. Also handles voiding signed treaties and purging the
 * treaty state of a nation that no longer exists.
 */
public final class TreatyObligationService {
    private TreatyObligationService() {
    }

    /** Tracks the last reminder sent per obligation so {@link #tick} doesn't spam. */
    private static final Map<TreatySavedData.Obligation, Long> lastReminder =
            new IdentityHashMap<>();
    /** One reminder per obligation every 6 real hours at most. */
    private static final long REMINDER_INTERVAL_MS = 6L * 60 * 60 * 1000;

    /** Days the debtor has to settle before the truce lapses. */
    private static final int DUE_DAYS = 7;

    public static void impose(MinecraftServer server, Team creditor, Team debtor, String itemId, int amount) {
        TreatySavedData data = TreatySavedData.get(server.overworld());
        // 7 × 24 × 3,600,000 = 604,800,000 ms from now. delivered starts at 0.
        long dueAt = System.currentTimeMillis() + (long) DUE_DAYS * 24 * 3_600_000;
        data.obligations.add(
                new TreatySavedData.Obligation(debtor.getTeamId(), creditor.getTeamId(), itemId, amount, 0, dueAt));
        data.setDirty();

        debtor.sendMessage(Util.NIL_UUID,
                Component.literal("Treaty obligation: your nation owes " + amount + "x " + displayName(itemId)
                        + " to " + NationNames.displayName(creditor) + ". Open the Treaty Obligations screen to deliver it."));
        creditor.sendMessage(Util.NIL_UUID,
                Component.literal(NationNames.displayName(debtor) + " owes your nation " + amount + "x "
                        + displayName(itemId) + "."));
    }

    /** Obligations the given team still needs to deliver (EXCLUDES already-settled ones). */
    public static List<TreatySavedData.Obligation> owedBy(MinecraftServer server, UUID teamId) {
        List<TreatySavedData.Obligation> result = new ArrayList<>();
        for (TreatySavedData.Obligation obligation : TreatySavedData.get(server.overworld()).obligations) {
            if (obligation.debtorTeamId.equals(teamId) && !obligation.isSettled()) {
                result.add(obligation);
            }
        }
        return result;
    }

    /** Obligations this team is still owed. */
    public static List<TreatySavedData.Obligation> owedTo(MinecraftServer server, UUID teamId) {
        List<TreatySavedData.Obligation> result = new ArrayList<>();
        for (TreatySavedData.Obligation obligation : TreatySavedData.get(server.overworld()).obligations) {
            if (obligation.creditorTeamId.equals(teamId) && !obligation.isSettled()) {
                result.add(obligation);
            }
        }
        return result;
    }

    /**
     * Consumes up to the remaining amount of {@code itemId} from the player's own inventory and
     * credits it to the first open obligation of the player's team for that item; the goods go
     * into the creditor's escrow. A settled obligation is removed from the data.
     * Returns the number of items actually consumed (0 if nothing was delivered).
     */
    public static int deliver(MinecraftServer server, ServerPlayer player, String itemId) {
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        if (teamOpt.isEmpty()) {
            return 0;
        }
        TreatySavedData data = TreatySavedData.get(server.overworld());
        TreatySavedData.Obligation found = null;
        // Only the first open obligation for this item, in list order, is credited. A second debt
        // for the same item needs another delivery.
        for (TreatySavedData.Obligation candidate : data.obligations) {
            if (candidate.debtorTeamId.equals(teamOpt.get().getTeamId()) && candidate.itemId.equals(itemId)
                    && !candidate.isSettled()) {
                found = candidate;
                break;
            }
        }
        if (found == null) {
            return 0;
        }
        final TreatySavedData.Obligation obligation = found;
        final Team debtor = teamOpt.get();

        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        int moved = 0;
        // Walks the player's whole inventory and consumes up to `remaining` of this item.
        int wanted = obligation.remaining();
        // Stops as soon as the remaining amount is covered, so surplus items stay in the
        // inventory.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && moved < wanted; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty() || !stack.is(item)) {
                continue;
            }
            int take = Math.min(stack.getCount(), wanted - moved);
            stack.shrink(take);
            moved += take;
        }
        if (moved == 0) {
            return 0;
        }
        // The lambda needs an effectively final copy, because moved is reassigned in the loop
        // above.
        final int handedOver = moved;   // capturable by the escrow lambda below
        obligation.delivered += handedOver;
        data.setDirty();

        // Every delivery, partial or final, goes straight into the creditor's escrow, to be
        // collected later via claim.
        Optional<Team> creditorOpt = FTBTeamsAPI.api().getManager().getTeamByID(obligation.creditorTeamId);
        creditorOpt.ifPresent(creditor -> escrow(data, creditor, obligation.itemId, handedOver));

        if (obligation.isSettled()) {
            debtor.sendMessage(Util.NIL_UUID,
                    Component.literal("Treaty obligation settled: " + obligation.required + "x " + displayName(obligation.itemId) + " delivered in full."));
            creditorOpt.ifPresent(creditor -> creditor.sendMessage(Util.NIL_UUID,
                    Component.literal(NationNames.displayName(debtor) + " has settled their goods obligation to your nation.")));
            // A settled obligation is removed at once, so the isSettled filters elsewhere only see
            // rows that are settled but not yet removed.
            data.obligations.remove(obligation);
            data.setDirty();
        } else {
            player.sendSystemMessage(Component.literal("[Capital & War] Delivered " + moved + "x "
                    + displayName(obligation.itemId) + " - " + obligation.remaining() + " still owed."));
        }
        return moved;
    }

    /**
     * Holds delivered goods in {@link TreatySavedData.Escrow} for the creditor, merging into an
     * existing entry for the same item, until they are collected via {@link #claim}.
     */
    private static void escrow(TreatySavedData data, Team creditor, String itemId, int amount) {
        // New goods merge into the existing row for this (creditor, item), so this path keeps one
        // escrow row per pair.
        for (TreatySavedData.Escrow held : data.escrow) {
            if (held.creditorTeamId.equals(creditor.getTeamId()) && held.itemId.equals(itemId)) {
                held.amount += amount;
                data.setDirty();
                notifyEscrow(creditor, itemId, amount);
                return;
            }
        }
        data.escrow.add(new TreatySavedData.Escrow(creditor.getTeamId(), itemId, amount));
        data.setDirty();
        notifyEscrow(creditor, itemId, amount);
    }

    /** One place for the tribute-arrived notice, so partial-escrow merges and fresh inserts tell
     *  the creditor identically. */
    private static void notifyEscrow(Team creditor, String itemId, int amount) {
        creditor.sendMessage(Util.NIL_UUID,
                Component.literal("Received " + amount + "x " + displayName(itemId)
                        + " in treaty tribute - collect it from the Nation screen's Obligations tab."));
    }

    /** Drops every obligation and pending escrow tied to this team. Returns the number of rows
     *  removed. */
    public static int clearAll(MinecraftServer server, UUID teamId) {
        TreatySavedData data = TreatySavedData.get(server.overworld());
        // The return value is the combined row count removed. The data is marked dirty even when
        // nothing matched.
        int before = data.obligations.size() + data.escrow.size();
        data.obligations.removeIf(o -> o.debtorTeamId.equals(teamId) || o.creditorTeamId.equals(teamId));
        // Escrow is keyed only by creditor, so goods this team delivered that are waiting in
        // another team's escrow are kept.
        data.escrow.removeIf(e -> e.creditorTeamId.equals(teamId));
        data.setDirty();
        return before - (data.obligations.size() + data.escrow.size());
    }

    /** The signed clauses to show on the Treaty Obligations screen: those the team imposed (it is
     *  the winner) and those imposed on it (it is the loser). Newest first. */
    public static List<TreatySavedData.SignedClause> signedClausesFor(MinecraftServer server, UUID teamId) {
        List<TreatySavedData.SignedClause> result = new ArrayList<>();
        for (TreatySavedData.SignedClause clause : TreatySavedData.get(server.overworld()).signedClauses) {
            if (clause.winnerTeamId.equals(teamId) || clause.loserTeamId.equals(teamId)) {
                result.add(clause);
            }
        }
        // Descending signedAt puts the newest clause first.
        result.sort((a, b) -> Long.compare(b.signedAt, a.signedAt));
        return result;
    }

    /**
     * Voids every live clause the victor imposed on the other team, plus mutual clauses recorded
     * the other way round. Each clause is marked voided (keeping the record) and the enforced
     * effects the other team owes the victor are torn down, as are the victor's own only when such
     * a mutual clause was voided. If any one-sided clause was voided it counts as a
     * breach and the truce is lifted; otherwise it is a withdrawal. Both nations are notified.
     * Returns the number of clauses voided, or -1 if there was nothing left to void.
     */
    public static int voidTreaty(MinecraftServer server, UUID victorTeamId, UUID loserTeamId) {
        TreatySavedData data = TreatySavedData.get(server.overworld());
        int voided = 0;
        boolean anyImposed = false;
        boolean anyTheirs = false;
        for (TreatySavedData.SignedClause clause : data.signedClauses) {
            if (clause.voided) {
                continue;
            }
            // Clauses the victor imposed on the other team. One-sided clauses the other team
            // imposed on the victor are never voided here.
            boolean iImposedIt = clause.winnerTeamId.equals(victorTeamId) && clause.loserTeamId.equals(loserTeamId);
            // Mutual clauses may be recorded with the roles reversed, so they match in either
            // orientation.
            boolean mutualWithThem = clause.mutual
                    && clause.winnerTeamId.equals(loserTeamId) && clause.loserTeamId.equals(victorTeamId);
            if (!iImposedIt && !mutualWithThem) {
                continue;
            }
            // The clause is flagged rather than removed, so the record stays visible on the
            // obligations screen.
            clause.voided = true;
            voided++;
            if (!clause.mutual) {
                anyImposed = true;
            }
            if (mutualWithThem) {
                anyTheirs = true;
            }
        }
        // -1 separates "nothing left to void" from a count; clauses already voided are skipped
        // above.
        if (voided == 0) {
            return -1;
        }
        // Live effects die with their clause; the truce only ends when an imposed clause was voided.
        // What the victor owes the other team goes only with a voided mutual clause recorded the
        // other way round, so the victor can't shed the debts of clauses imposed on it.
        cancelEffectsBetween(server, data, loserTeamId, victorTeamId);
        if (anyTheirs) {
            cancelEffectsBetween(server, data, victorTeamId, loserTeamId);
        }
        if (anyImposed) {
            TreatyEffectsService.liftTruce(server, victorTeamId, loserTeamId);
        }
        data.setDirty();

        Optional<Team> victor = FTBTeamsAPI.api().getManager().getTeamByID(victorTeamId);
        Optional<Team> loser = FTBTeamsAPI.api().getManager().getTeamByID(loserTeamId);
        String victorName = victor.map(NationNames::displayName).orElse("A nation");
        String loserName = loser.map(NationNames::displayName).orElse("a nation");
        // The flag is copied into an effectively final local so the message lambdas can use it.
        boolean breach = anyImposed;
        victor.ifPresent(t -> t.sendMessage(Util.NIL_UUID,
                Component.literal(breach
                        ? "You have declared " + loserName + " in breach of your treaty. It is void, "
                        + "and the truce with them has ended - you may declare war again."
                        : "You have withdrawn from your treaty with " + loserName + ". Its terms no longer apply.")));
        loser.ifPresent(t -> t.sendMessage(Util.NIL_UUID,
                Component.literal(breach
                        ? victorName + " has declared your nation in breach of their treaty. It is void, "
                        + "and the truce protecting you has ended."
                        : victorName + " has withdrawn from your treaty. Its terms no longer apply.")));
        return voided;
    }

    /** Tears down every enforced effect that nation a owes nation b - tributes, resource rights,
     *  free trade, DMZs, easements and open goods obligations - and resets b's tariff rate toward
     *  a to 0%. */
    private static void cancelEffectsBetween(MinecraftServer server, TreatySavedData data, UUID a, UUID b) {
        data.tributes.removeIf(t -> pair(t.fromTeamId(), t.toTeamId(), a, b));
        data.resourceRights.removeIf(r -> pair(r.fromTeamId(), r.toTeamId(), a, b));
        data.freeTradeAgreements.removeIf(f -> pair(f.constrainedTeamId(), f.beneficiaryTeamId(), a, b));
        data.dmzZones.removeIf(d -> pair(d.imposedOnTeamId(), d.beneficiaryTeamId(), a, b));
        data.easements.removeIf(e -> pair(e.grantorTeamId(), e.granteeTeamId(), a, b));
        data.obligations.removeIf(o -> pair(o.debtorTeamId, o.creditorTeamId, a, b));

        // Reset the tariff b imposed on a, if both teams still exist.
        TeamManager manager = FTBTeamsAPI.api().getManager();
        manager.getTeamByID(a).ifPresent(teamA ->
                manager.getTeamByID(b).ifPresent(teamB -> {
                    // b's rate toward a is set to 0.0; this is skipped entirely if either team is
                    // gone. a's own rate toward b stays, as it may rest on a clause a imposed.
                    TariffService.setTariffRate(teamB, a, 0.0);
                }));
    }

    /**
     * The test keeps order: the row matches only when x is a (the side that owes) and y is b.
     */
    private static boolean pair(UUID x, UUID y, UUID a, UUID b) {
        return x.equals(a) && y.equals(b);
    }

    /** Removes all treaty state referencing a nation that no longer exists, and closes any treaty
     *  table it was invited to, telling the other invitees. Escrow held for it is not touched. */
    public static void purgeNation(MinecraftServer server, UUID teamId) {
        TreatySavedData data = TreatySavedData.get(server.overworld());

        data.obligations.removeIf(o -> o.debtorTeamId.equals(teamId) || o.creditorTeamId.equals(teamId));
        // Signed clauses are deleted here rather than voided, because the other side's view of
        // them goes too.
        data.signedClauses.removeIf(c -> c.winnerTeamId.equals(teamId) || c.loserTeamId.equals(teamId));
        data.tributes.removeIf(t -> t.fromTeamId().equals(teamId) || t.toTeamId().equals(teamId));
        data.resourceRights.removeIf(r -> r.fromTeamId().equals(teamId) || r.toTeamId().equals(teamId));
        data.freeTradeAgreements.removeIf(f -> f.constrainedTeamId().equals(teamId)
                || f.beneficiaryTeamId().equals(teamId));
        data.dmzZones.removeIf(d -> d.imposedOnTeamId().equals(teamId) || d.beneficiaryTeamId().equals(teamId));
        data.easements.removeIf(e -> e.grantorTeamId().equals(teamId) || e.granteeTeamId().equals(teamId));
        data.truces.removeIf(t -> t.teamA().equals(teamId) || t.teamB().equals(teamId));

        // Any table the nation was invited to is dropped whole, since it can no longer gather
        // every signer.
        data.treatyTables.removeIf(t -> {
            if (!t.invited.contains(teamId)) {
                return false;
            }
            // The other invitees are left with a deal that can never close - tell them.
            for (UUID signer : t.invited) {
                if (signer.equals(teamId)) {
                    continue;
                }
                FTBTeamsAPI.api().getManager().getTeamByID(signer).ifPresent(team -> team.sendMessage(
                        Util.NIL_UUID,
                        Component.literal("A nation at your treaty table no longer exists - the talks are off.")));
            }
            return true;
        });
        data.setDirty();
    }

    /** Uncollected tribute the nation is waiting to pick up (held in escrow). */
    public static List<TreatySavedData.Escrow> escrowFor(MinecraftServer server, UUID teamId) {
        List<TreatySavedData.Escrow> result = new ArrayList<>();
        for (TreatySavedData.Escrow held : TreatySavedData.get(server.overworld()).escrow) {
            // Rows with nothing left are hidden from the list.
            if (held.creditorTeamId.equals(teamId) && held.amount > 0) {
                result.add(held);
            }
        }
        return result;
    }

    /**
     * Delivers as much of the team's escrowed {@code itemId} as the player's inventory can take;
     * whatever does not fit stays in escrow for a later claim.
     *
     * @return the number claimed into the inventory (0 = no room, or nothing owed)
     */
    public static int claim(MinecraftServer server, ServerPlayer player, String itemId) {
        Optional<Team> teamOpt = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player.getUUID());
        if (teamOpt.isEmpty()) {
            return 0;
        }
        TreatySavedData data = TreatySavedData.get(server.overworld());
        TreatySavedData.Escrow held = null;
        for (TreatySavedData.Escrow row : data.escrow) {
            if (row.creditorTeamId.equals(teamOpt.get().getTeamId()) && row.itemId.equals(itemId)
                    && row.amount > 0) {
                held = row;
                break;
            }
        }
        if (held == null) {
            return 0;
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        int moved = 0, remaining = held.amount;
        // Fills stack by stack so whatever fits is handed over even when not everything does.
        while (moved < remaining) {
            // Goods are handed over at most one default max stack at a time. For example, 150
            // items with a max stack of 64 go as 64, 64, 22.
            int give = Math.min(remaining - moved, item.getDefaultMaxStackSize());
            ItemStack payload = new ItemStack(item, give);
            // add() returns false when the stack did not fully fit, and leaves the leftover count
            // in the payload.
            if (!player.getInventory().add(payload)) {
                // Offering 64 with 40 left over credits 24 and stops.
                moved += give - payload.getCount();   // add() shrank the stack in place
                break;
            }
            moved += give;
        }
        // If nothing fit, escrow is untouched and nothing is marked dirty.
        if (moved <= 0) {
            player.sendSystemMessage(Component.literal("[Capital & War] No room in your inventory - the tribute is still waiting for you."));
            return 0;
        }
        held.amount -= moved;
        if (held.amount <= 0) {
            // An emptied row is dropped, so the next delivery of this item creates a fresh row.
            data.escrow.remove(held);
        }
        data.setDirty();
        player.sendSystemMessage(Component.literal("[Capital & War] Collected " + moved + "x " + displayName(itemId)
                + (held.amount > 0 ? " - " + held.amount + " still waiting." : ".")));
        return moved;
    }

    public static String displayName(String itemId) {
        // Only the vanilla namespace is stripped: "minecraft:iron_ingot" shows as "iron_ingot",
        // while other namespaces keep their prefix.
        return itemId.startsWith("minecraft:") ? itemId.substring("minecraft:".length()) : itemId;
    }

    /**
     * Enforces open goods obligations: once past its due date an obligation lifts the truce between
     * debtor and creditor (only once) and tells both sides; before that the debtor is reminded at
     * most every {@link #REMINDER_INTERVAL_MS}. Obligations whose debtor or creditor no longer
     * exists are skipped.
     */
    public static void tick(MinecraftServer server) {
        TreatySavedData data = TreatySavedData.get(server.overworld());
        if (data.obligations.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // The loop walks a snapshot, so changes to the obligations list made while it runs do not
        // disturb it.
        for (TreatySavedData.Obligation obligation : new ArrayList<>(data.obligations)) {
            if (obligation.isSettled()) {
                continue;
            }
            Optional<Team> debtor = FTBTeamsAPI.api().getManager().getTeamByID(obligation.debtorTeamId);
            Optional<Team> creditor = FTBTeamsAPI.api().getManager().getTeamByID(obligation.creditorTeamId);
            if (debtor.isEmpty() || creditor.isEmpty()) {
                continue;
            }
            if (now >= obligation.dueAt) {
                // Expired: enforce once - lift the truce, name the breach in both inboxes.
                if (!obligation.truceBroken) {
                    obligation.truceBroken = true;
                    data.setDirty();
                    TreatyEffectsService.liftTruce(server, obligation.debtorTeamId, obligation.creditorTeamId);
                    debtor.get().sendMessage(Util.NIL_UUID, Component.literal(
                            "You have not paid your treaty obligation of " + obligation.remaining() + "x "
                                    + displayName(obligation.itemId) + " to " + NationNames.displayName(creditor.get())
                                    + ". The truce protecting you has lapsed - they may declare war again."));
                    creditor.get().sendMessage(Util.NIL_UUID, Component.literal(NationNames.displayName(debtor.get())
                            + " has failed to pay their treaty obligation (" + obligation.remaining() + "x "
                            + displayName(obligation.itemId) + " still owed). Your truce with them has lapsed - "
                            + "you may declare war again."));
                }
                // Once due, no more reminders are sent.
                continue;
            }
            Long last = lastReminder.get(obligation);
            // With no entry yet, the first reminder goes out on the first tick.
            if (last != null && now - last < REMINDER_INTERVAL_MS) {
                continue;
            }
            lastReminder.put(obligation, now);
            // Hours are rounded down, with a minimum of 1: 90 minutes left shows as 1h, and 5h59m
            // shows as 5h.
            long hoursLeft = Math.max(1, (obligation.dueAt - now) / 3_600_000);
            debtor.get().sendMessage(Util.NIL_UUID, Component.literal(
                    "Treaty reminder: " + obligation.remaining() + "x " + displayName(obligation.itemId)
                            + " still owed to " + NationNames.displayName(creditor.get())
                            + " - about " + hoursLeft + "h before the truce lapses."));
        }
    }
}
