// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.data.TeamManagerImpl, used only by this headless build.
package dev.ftb.mods.ftbteams.data;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.event.PlayerChangedTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerJoinedPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerLeftPartyTeamEvent;
import dev.ftb.mods.ftbteams.api.event.PlayerTransferredTeamOwnershipEvent;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * All teams in memory. Refusals of the party operations are thrown as IllegalStateException with the
 * message a player would read.
 */
public class TeamManagerImpl implements TeamManager {
    /** The loaded manager; null while no server runs. The console sets or loads it. */
    public static TeamManagerImpl INSTANCE;

    private final Map<UUID, AbstractTeam> teams = new LinkedHashMap<>();
    private final Map<UUID, PlayerTeam> playerTeams = new HashMap<>();

    @Override
    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    @Override
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        PlayerTeam team = playerTeams.get(playerId);
        return team == null ? Optional.empty() : Optional.of(team.effectiveTeam);
    }

    @Override
    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        return getTeamForPlayerID(player.getUUID());
    }

    @Override
    public Collection<Team> getTeams() {
        return new ArrayList<>(teams.values());
    }

    // ---- what the players and the game do ----

    /** Gives the player their own team on first login (firing CREATED) and keeps its name current. */
    public PlayerTeam playerLoggedIn(ServerPlayer player) {
        UUID id = player.getUUID();
        String name = player.getGameProfile().getName();
        PlayerTeam team = playerTeams.get(id);
        if (team != null) {
            team.setPlayerName(name);
            return team;
        }
        team = new PlayerTeam(this, id, name);
        teams.put(id, team);
        playerTeams.put(id, team);
        TeamEvent.CREATED.invoker().accept(new TeamCreatedEvent(team));
        return team;
    }

    public PartyTeam createParty(ServerPlayer owner, String name) {
        PlayerTeam own = playerLoggedIn(owner);
        if (own.effectiveTeam != own) {
            // Refusals in this stub are IllegalStateExceptions with fixed English text; FTB Teams
            // refuses these party operations with command syntax exceptions carrying translatable
            // messages.
            throw new IllegalStateException("You are already in a party: " + own.effectiveTeam.getShortName());
        }
        if (name == null || name.isBlank()) {
            throw new IllegalStateException("The party needs a name");
        }
        PartyTeam party = new PartyTeam(this, UUID.randomUUID(), owner.getUUID());
        party.setProperty(TeamProperties.DISPLAY_NAME, name.trim());
        party.ranks.put(owner.getUUID(), TeamRank.OWNER);
        teams.put(party.getTeamId(), party);
        own.effectiveTeam = party;
        TeamEvent.CREATED.invoker().accept(new TeamCreatedEvent(party));
        TeamEvent.PLAYER_CHANGED.invoker().accept(new PlayerChangedTeamEvent(party));
        return party;
    }

    public void invite(ServerPlayer by, UUID target) {
        PartyTeam party = partyOf(by);
        if (!party.getRankForPlayer(by.getUUID()).isOfficerOrBetter()) {
            throw new IllegalStateException("Only officers and the owner can invite players");
        }
        if (party.getRankForPlayer(target).isMemberOrBetter()) {
            throw new IllegalStateException(nameOf(target) + " is already a member");
        }
        party.ranks.put(target, TeamRank.INVITED);
        ServerPlayer invited = by.getServer().getPlayerList().getPlayer(target);
        if (invited != null) {
            invited.sendSystemMessage(Component.literal(by.getGameProfile().getName() + " invited you to join "
                    + party.getShortName() + ". Type /ftbteams party join " + party.getShortName()));
        }
    }

    public void join(ServerPlayer player, Team team) {
        if (!(team instanceof PartyTeam party) || teams.get(party.getTeamId()) != party) {
            throw new IllegalStateException("There is no such party");
        }
        PlayerTeam own = playerLoggedIn(player);
        if (own.effectiveTeam != own) {
            throw new IllegalStateException("You are already in a party: " + own.effectiveTeam.getShortName());
        }
        if (party.getRankForPlayer(player.getUUID()) != TeamRank.INVITED) {
            throw new IllegalStateException("You have not been invited to " + party.getShortName());
        }
        party.ranks.put(player.getUUID(), TeamRank.MEMBER);
        own.effectiveTeam = party;
        TeamEvent.PLAYER_CHANGED.invoker().accept(new PlayerChangedTeamEvent(party));
        TeamEvent.PLAYER_JOINED_PARTY.invoker().accept(new PlayerJoinedPartyTeamEvent(party));
    }

    /** The owner may only leave as the last member, which deletes the party. */
    public void leave(ServerPlayer player) {
        PartyTeam party = partyOf(player);
        boolean last = party.getMembers().size() <= 1;
        if (party.getOwner().equals(player.getUUID()) && !last) {
            throw new IllegalStateException("Transfer ownership to another member before leaving");
        }
        removeMember(party, player.getUUID());
        if (last) {
            delete(party);
        }
    }

    public void disband(ServerPlayer player) {
        PartyTeam party = partyOf(player);
        if (!party.getOwner().equals(player.getUUID())) {
            throw new IllegalStateException("Only the owner can disband the party");
        }
        deleteParty(party);
    }

    public void promote(ServerPlayer by, UUID target) {
        PartyTeam party = partyOf(by);
        if (!party.getOwner().equals(by.getUUID())) {
            throw new IllegalStateException("Only the owner can promote members");
        }
        if (party.getRankForPlayer(target) != TeamRank.MEMBER) {
            throw new IllegalStateException(nameOf(target) + " is not a plain member of " + party.getShortName());
        }
        party.ranks.put(target, TeamRank.OFFICER);
    }

    public void transferOwnership(ServerPlayer by, UUID target) {
        PartyTeam party = partyOf(by);
        if (!party.getOwner().equals(by.getUUID())) {
            throw new IllegalStateException("Only the owner can transfer ownership");
        }
        if (target.equals(by.getUUID()) || !party.getRankForPlayer(target).isMemberOrBetter()) {
            throw new IllegalStateException(nameOf(target) + " is not another member of " + party.getShortName());
        }
        party.ranks.put(by.getUUID(), TeamRank.OFFICER);
        party.ranks.put(target, TeamRank.OWNER);
        party.owner = target;
        TeamEvent.OWNERSHIP_TRANSFERRED.invoker().accept(new PlayerTransferredTeamOwnershipEvent(party));
    }

    /** Every member returns to their own team (owner last), then the party is removed and DELETED fires. */
    void deleteParty(PartyTeam party) {
        List<UUID> members = new ArrayList<>(party.getMembers());
        members.remove(party.getOwner());
        members.add(party.getOwner());
        for (UUID member : members) {
            removeMember(party, member);
        }
        delete(party);
    }

    /** The party stays registered while PLAYER_LEFT_PARTY runs. */
    private void removeMember(PartyTeam party, UUID playerId) {
        party.ranks.remove(playerId);
        PlayerTeam own = playerTeams.get(playerId);
        if (own != null) {
            own.effectiveTeam = own;
            TeamEvent.PLAYER_CHANGED.invoker().accept(new PlayerChangedTeamEvent(own));
        }
        TeamEvent.PLAYER_LEFT_PARTY.invoker().accept(new PlayerLeftPartyTeamEvent(party));
    }

    private void delete(PartyTeam party) {
        party.ranks.clear();
        teams.remove(party.getTeamId());
        TeamEvent.DELETED.invoker().accept(new TeamEvent(party));
    }

    private PartyTeam partyOf(ServerPlayer player) {
        PlayerTeam own = playerLoggedIn(player);
        if (!(own.effectiveTeam instanceof PartyTeam party)) {
            throw new IllegalStateException("You are not in a party");
        }
        return party;
    }

    private String nameOf(UUID playerId) {
        PlayerTeam team = playerTeams.get(playerId);
        return team == null ? playerId.toString() : team.getPlayerName();
    }

    /** A known player by name (online or not), from the player teams. */
    public Optional<UUID> findPlayer(String name) {
        for (PlayerTeam team : playerTeams.values()) {
            if (team.getPlayerName().equalsIgnoreCase(name)) {
                return Optional.of(team.getTeamId());
            }
        }
        return Optional.empty();
    }

    /** A party by its id, name or short name. */
    public Optional<PartyTeam> findParty(String name) {
        String wanted = name.trim();
        for (AbstractTeam team : teams.values()) {
            if (team instanceof PartyTeam party && (party.getTeamId().toString().equals(wanted)
                    || party.getShortName().equalsIgnoreCase(wanted.replaceAll("[^A-Za-z0-9_]+", "_"))
                    || party.getProperty(TeamProperties.DISPLAY_NAME).equalsIgnoreCase(wanted))) {
                return Optional.of(party);
            }
        }
        return Optional.empty();
    }

    // ---- restart ----

    public CompoundTag save() {
        // All teams go into one tag that the caller must store; FTB Teams itself writes each team
        // to its own file in the world's save folder.
        ListTag list = new ListTag();
        for (AbstractTeam team : teams.values()) {
            CompoundTag tag = team.save();
            if (team instanceof PartyTeam party) {
                tag.putString("type", "party");
                tag.putUUID("owner", party.owner);
            } else {
                tag.putString("type", "player");
                tag.putString("player_name", ((PlayerTeam) team).getPlayerName());
            }
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("teams", list);
        return root;
    }

    /** Makes a manager from saved NBT the loaded one. */
    public static void load(CompoundTag root) {
        TeamManagerImpl manager = new TeamManagerImpl();
        ListTag list = root.getList("teams", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            UUID id = tag.getUUID("id");
            AbstractTeam team;
            if (tag.getString("type").equals("party")) {
                team = new PartyTeam(manager, id, tag.getUUID("owner"));
            } else {
                PlayerTeam playerTeam = new PlayerTeam(manager, id, tag.getString("player_name"));
                manager.playerTeams.put(id, playerTeam);
                team = playerTeam;
            }
            team.load(tag);
            manager.teams.put(id, team);
        }
        for (AbstractTeam team : manager.teams.values()) {
            if (team instanceof PartyTeam party) {
                for (UUID member : party.getMembers()) {
                    PlayerTeam own = manager.playerTeams.get(member);
                    if (own != null) {
                        own.effectiveTeam = party;
                    }
                }
            }
        }
        INSTANCE = manager;
    }

    // ---- the players' /ftbteams commands ----

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only these seven party subcommands exist in this stub; FTB Teams' /ftbteams also has
        // others, such as kicking and demoting members.
        dispatcher.register(Commands.literal("ftbteams").then(Commands.literal("party")
                .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.greedyString())
                        .executes(ctx -> run(ctx, (m, p) -> {
                            PartyTeam party = m.createParty(p, StringArgumentType.getString(ctx, "name"));
                            return "Created party " + party.getShortName();
                        }))))
                .then(Commands.literal("invite").then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> run(ctx, (m, p) -> {
                            String name = StringArgumentType.getString(ctx, "player");
                            m.invite(p, m.playerId(name));
                            return "Invited " + name;
                        }))))
                .then(Commands.literal("join").then(Commands.argument("team", StringArgumentType.greedyString())
                        .executes(ctx -> run(ctx, (m, p) -> {
                            String name = StringArgumentType.getString(ctx, "team");
                            PartyTeam party = m.findParty(name)
                                    .orElseThrow(() -> new IllegalStateException("There is no party " + name));
                            m.join(p, party);
                            return "Joined party " + party.getShortName();
                        }))))
                .then(Commands.literal("leave")
                        .executes(ctx -> run(ctx, (m, p) -> {
                            String name = m.partyOf(p).getShortName();
                            m.leave(p);
                            return "Left party " + name;
                        })))
                .then(Commands.literal("disband")
                        .executes(ctx -> run(ctx, (m, p) -> {
                            String name = m.partyOf(p).getShortName();
                            m.disband(p);
                            return "Disbanded party " + name;
                        })))
                .then(Commands.literal("promote").then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> run(ctx, (m, p) -> {
                            String name = StringArgumentType.getString(ctx, "player");
                            m.promote(p, m.playerId(name));
                            return "Promoted " + name + " to officer";
                        }))))
                .then(Commands.literal("transfer_owner").then(Commands.argument("player", StringArgumentType.word())
                        .executes(ctx -> run(ctx, (m, p) -> {
                            String name = StringArgumentType.getString(ctx, "player");
                            m.transferOwnership(p, m.playerId(name));
                            return "Transferred ownership to " + name;
                        }))))));
    }

    private UUID playerId(String name) {
        return findPlayer(name).orElseThrow(() -> new IllegalStateException("Unknown player " + name));
    }

    private interface Action {
        String run(TeamManagerImpl manager, ServerPlayer player);
    }

    private static int run(CommandContext<CommandSourceStack> ctx, Action action) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer player = source.getPlayerOrException();
        if (INSTANCE == null) {
            source.sendFailure(Component.literal("FTB Teams is not loaded"));
            return 0;
        }
        try {
            String reply = action.run(INSTANCE, player);
            source.sendSuccess(() -> Component.literal(reply), false);
            return 1;
        } catch (IllegalStateException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        }
    }
}
