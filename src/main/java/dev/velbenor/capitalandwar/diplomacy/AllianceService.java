/*
 * Applies the alliance rules on top of AllianceSavedData. Each operation finds the acting nation's
 * alliance by scanning every alliance and checks its preconditions in a fixed order. It reports
 * the first failed check as an enum result instead of throwing. Successful changes edit the shared
 * saved data, mark it dirty and message nations through FTB Teams. Leave, kick and refusal all go
 * through removeMember, which hands over leadership or drops the alliance when its last member
 * goes.
 */
package dev.velbenor.capitalandwar.diplomacy;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.util.NationNames;
import dev.velbenor.capitalandwar.war.War;
import dev.velbenor.capitalandwar.war.WarManager;
import dev.velbenor.capitalandwar.war.WarState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Owns alliance lifecycle — creation, invites, acceptance, membership changes, deletion.
 * Leaving and kicking are blocked while any member nation is in an active war.
 */
public final class AllianceService {
    private AllianceService() {
    }

    /**
     * All alliance state lives in the overworld's storage, whatever level the caller is working
     * in.
     */
    public static AllianceSavedData data(MinecraftServer server) {
        return AllianceSavedData.get(server.overworld());
    }

    /**
     * Returns the first alliance that lists the team. create, invite and accept each refuse a
     * nation already in an alliance, so through these paths the first match is its only alliance.
     */
    public static Optional<Alliance> allianceOf(MinecraftServer server, UUID teamId) {
        for (Alliance alliance : data(server).alliances) {
            if (alliance.isMember(teamId)) {
                return Optional.of(alliance);
            }
        }
        return Optional.empty();
    }

    /**
     * Both names are passed through NationNames.normalize and compared ignoring case, so "North"
     * and "north" count as the same alliance name.
     */
    public static Optional<Alliance> findByName(MinecraftServer server, String name) {
        String needle = NationNames.normalize(name);
        for (Alliance alliance : data(server).alliances) {
            if (NationNames.normalize(alliance.name).equalsIgnoreCase(needle)) {
                return Optional.of(alliance);
            }
        }
        return Optional.empty();
    }

    /** True if any member nation of the alliance is currently in an active war. */
    public static boolean isWarLocked(MinecraftServer server, Alliance alliance) {
        // Checks each member's wars and returns on the first ACTIVE one; wars in any other state
        // do not lock the alliance.
        for (UUID memberId : alliance.memberTeamIds) {
            for (War war : WarManager.warsInvolving(server, memberId)) {
                if (war.state == WarState.ACTIVE) {
                    return true;
                }
            }
        }
        return false;
    }

    public enum CreateResult { SUCCESS, NAME_TAKEN, ALREADY_IN_ALLIANCE, INVALID_NAME }

    /**
     * Checks run in order: the leader already has an alliance, then the name is empty after
     * normalizing, then the name is taken. Only after all three pass is the alliance stored, with
     * the leader as its sole member.
     */
    public static CreateResult create(MinecraftServer server, Team leader, String name) {
        if (allianceOf(server, leader.getTeamId()).isPresent()) {
            return CreateResult.ALREADY_IN_ALLIANCE;
        }
        String cleaned = NationNames.normalize(name);
        if (cleaned.isEmpty()) {
            return CreateResult.INVALID_NAME;
        }
        if (findByName(server, cleaned).isPresent()) {
            return CreateResult.NAME_TAKEN;
        }
        AllianceSavedData d = data(server);
        // The normalized name is what gets stored, so later lookups and messages use that form;
        // createdAt is wall-clock milliseconds.
        d.alliances.add(new Alliance(UUID.randomUUID(), cleaned, leader.getTeamId(), System.currentTimeMillis()));
        d.setDirty();
        return CreateResult.SUCCESS;
    }

    public enum InviteResult { SUCCESS, NOT_LEADER, FULL, ALREADY_MEMBER, ALREADY_INVITED, TARGET_ALREADY_IN_ALLIANCE }

    public static InviteResult invite(MinecraftServer server, Team leader, Team target) {
        Optional<Alliance> allianceOpt = allianceOf(server, leader.getTeamId());
        // A nation with no alliance and a member that is not the leader both get NOT_LEADER.
        if (allianceOpt.isEmpty() || !allianceOpt.get().isLeader(leader.getTeamId())) {
            return InviteResult.NOT_LEADER;
        }
        Alliance alliance = allianceOpt.get();
        if (alliance.isMember(target.getTeamId())) {
            return InviteResult.ALREADY_MEMBER;
        }
        // The target is not a member of this alliance, so any alliance found here is another one.
        if (allianceOf(server, target.getTeamId()).isPresent()) {
            return InviteResult.TARGET_ALREADY_IN_ALLIANCE;
        }
        // Only current members count, not pending invites. For example, with a limit of 4 and 3
        // members, invites to several nations all succeed; accept rechecks the limit, so only the
        // first to accept gets in.
        if (alliance.memberTeamIds.size() >= CapitalAndWarConfig.CONFIG.maxAllianceSize.get()) {
            return InviteResult.FULL;
        }
        AllianceSavedData d = data(server);
        // The invite list is created on first use and stays, even when empty, until the alliance
        // is deleted or loses its last member.
        List<UUID> invites = d.pendingInvites.computeIfAbsent(alliance.id, k -> new ArrayList<>());
        if (invites.contains(target.getTeamId())) {
            return InviteResult.ALREADY_INVITED;
        }
        invites.add(target.getTeamId());
        d.setDirty();
        target.sendMessage(Util.NIL_UUID, Component.literal(
                NationNames.displayName(leader) + " has invited your nation to join the " + alliance.name
                        + " alliance. Accept it on the Alliance tab of your Nation screen, or run /alliance accept "
                        + alliance.name + "."));
        return InviteResult.SUCCESS;
    }

    public enum AcceptResult { SUCCESS, NO_PENDING_INVITE, FULL, ALREADY_IN_ALLIANCE }

    public static AcceptResult accept(MinecraftServer server, Team team, String allianceName) {
        if (allianceOf(server, team.getTeamId()).isPresent()) {
            return AcceptResult.ALREADY_IN_ALLIANCE;
        }
        Optional<Alliance> allianceOpt = findByName(server, allianceName);
        if (allianceOpt.isEmpty()) {
            return AcceptResult.NO_PENDING_INVITE;
        }
        Alliance alliance = allianceOpt.get();
        AllianceSavedData d = data(server);
        List<UUID> invites = d.pendingInvites.get(alliance.id);
        // remove both tests for and consumes the invite before the size check, so a FULL result
        // has already used up the invite. An unknown alliance name is also reported as
        // NO_PENDING_INVITE.
        if (invites == null || !invites.remove(team.getTeamId())) {
            return AcceptResult.NO_PENDING_INVITE;
        }
        if (alliance.memberTeamIds.size() >= CapitalAndWarConfig.CONFIG.maxAllianceSize.get()) {
            return AcceptResult.FULL;
        }
        alliance.memberTeamIds.add(team.getTeamId());
        d.setDirty();
        // Announced after the add, so the joining nation gets the message along with the existing
        // members.
        announceToAlliance(server, alliance, NationNames.displayName(team) + " has joined the " + alliance.name + " alliance.");
        return AcceptResult.SUCCESS;
    }

    public enum LeaveResult { SUCCESS, NOT_IN_ALLIANCE, WAR_LOCKED }

    public static LeaveResult leave(MinecraftServer server, Team team) {
        Optional<Alliance> allianceOpt = allianceOf(server, team.getTeamId());
        if (allianceOpt.isEmpty()) {
            return LeaveResult.NOT_IN_ALLIANCE;
        }
        Alliance alliance = allianceOpt.get();
        // An active war of any one member locks the whole alliance, including members that are not
        // fighting.
        if (isWarLocked(server, alliance)) {
            return LeaveResult.WAR_LOCKED;
        }
        removeMember(server, alliance, team.getTeamId());
        return LeaveResult.SUCCESS;
    }

    public enum KickResult { SUCCESS, NOT_LEADER, NOT_A_MEMBER, WAR_LOCKED }

    public static KickResult kick(MinecraftServer server, Team leader, Team target) {
        Optional<Alliance> allianceOpt = allianceOf(server, leader.getTeamId());
        if (allianceOpt.isEmpty() || !allianceOpt.get().isLeader(leader.getTeamId())) {
            return KickResult.NOT_LEADER;
        }
        Alliance alliance = allianceOpt.get();
        // The leader cannot kick itself; that case is reported as NOT_A_MEMBER.
        if (!alliance.isMember(target.getTeamId()) || alliance.isLeader(target.getTeamId())) {
            return KickResult.NOT_A_MEMBER;
        }
        if (isWarLocked(server, alliance)) {
            return KickResult.WAR_LOCKED;
        }
        removeMember(server, alliance, target.getTeamId());
        return KickResult.SUCCESS;
    }

    /** Admin command — no leader/war-lock restrictions; members are notified. Returns the member count dissolved. */
    public static int deleteAlliance(MinecraftServer server, Alliance alliance) {
        AllianceSavedData d = data(server);
        // The count is taken before the alliance is removed, so it reflects the membership being
        // dissolved.
        int members = alliance.memberTeamIds.size();
        announceToAlliance(server, alliance, "The " + alliance.name + " alliance has been dissolved by a server operator.");
        d.alliances.remove(alliance);
        d.pendingInvites.remove(alliance.id);
        d.setDirty();
        return members;
    }

    /** Removes a nation from its alliance when it refuses or ignores a Call to Arms. */
    public static void removeMemberForRefusal(MinecraftServer server, UUID teamId) {
        // Does nothing if the nation is no longer in any alliance.
        allianceOf(server, teamId).ifPresent(alliance -> removeMember(server, alliance, teamId));
    }

    /**
     * No leader or war checks happen here; callers do those first. The team is removed before any
     * announcement, so it never receives the message about its own departure. If it was the last
     * member, the alliance and its invites are dropped without any message.
     */
    private static void removeMember(MinecraftServer server, Alliance alliance, UUID teamId) {
        AllianceSavedData d = data(server);
        alliance.memberTeamIds.remove(teamId);
        // The name comes from FTB Teams, falling back to generic text if the team no longer exists
        // there.
        String removedName = FTBTeamsAPI.api().getManager().getTeamByID(teamId)
                .map(NationNames::displayName).orElse("A nation");
        if (alliance.memberTeamIds.isEmpty()) {
            d.alliances.remove(alliance);
            d.pendingInvites.remove(alliance.id);
        } else if (alliance.isLeader(teamId)) {
            // Set order makes the earliest-added remaining member the leader: members [A, B, C]
            // with leader A leaving gives leader B.
            alliance.leaderTeamId = alliance.memberTeamIds.iterator().next();
            announceToAlliance(server, alliance, removedName + " has left the alliance; leadership passes to "
                    + FTBTeamsAPI.api().getManager().getTeamByID(alliance.leaderTeamId)
                    .map(NationNames::displayName).orElse("a member") + ".");
        } else {
            announceToAlliance(server, alliance, removedName + " has left the " + alliance.name + " alliance.");
        }
        d.setDirty();
    }

    /**
     * Member ids with no matching FTB Teams team are skipped; invited nations are not members and
     * get nothing.
     */
    public static void announceToAlliance(MinecraftServer server, Alliance alliance, String message) {
        Component component = Component.literal(message);
        for (UUID memberId : alliance.memberTeamIds) {
            FTBTeamsAPI.api().getManager().getTeamByID(memberId)
                    .ifPresent(t -> t.sendMessage(Util.NIL_UUID, component));
        }
    }
}
