/*
 * Keeps every standing agreement between teams as Minecraft saved data, in ten public lists that
 * other code reads and changes in place. Agreements include DMZs, resource rights, free trade,
 * truces, obligations, escrow, signed clauses, treaty tables, easements and tributes. get fetches
 * the shared instance from the level's data storage. On a first run, create builds an empty one;
 * otherwise load rebuilds it from a compound tag. save writes each list back under the same keys
 * load reads, so a key renamed on one side must be renamed on the other. Chunk positions pass
 * through PosCodec as strings, and treaty terms are written and read by TreatyTerm itself.
 */
package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every live binding between teams—truces, signed clauses, treaty tables, DMZs, debts,
 * escrow, resource rights, tributes, free-trade rules, and easements.
 */
public class TreatySavedData extends SavedData {
  /**
   * Name under which the level's data storage files this data; get looks it up by this name, so
   * changing it makes existing worlds start with empty treaty lists.
   */
  private static final String ID = "capital_and_war_treaties";

  /**
   * A demilitarised zone: an anchor chunk plus its chunk list, the team it binds, the team it
   * favours and its expiry. On load, an entry whose anchor fails to decode is dropped whole, while
   * undecodable chunks are only left out of the list.
   */
  public record Dmz(
      ChunkDimPos anchor, List<ChunkDimPos> chunks, UUID imposedOnTeamId, UUID beneficiaryTeamId, long expiresAt) {
  }

  /**
   * Rights granted from one team to another, stored under "from" and "to" with an expiry.
   */
  public record ResourceRights(UUID fromTeamId, UUID toTeamId, long expiresAt) {
  }

  /**
   * Free-trade rule binding the constrained team in favour of the beneficiary until expiresAt.
   */
  public record FreeTrade(UUID constrainedTeamId, UUID beneficiaryTeamId, long expiresAt) {
  }

  /**
   * Truce between two teams, saved as "teamA" and "teamB" in the order they are held here.
   */
  public record Truce(UUID teamA, UUID teamB, long expiresAt) {
  }

  /**
   * A quantity of an item the {@code debtorTeamId} owes the {@code creditorTeamId}, tracked by how much
   * has been delivered so far.
   */
  public static final class Obligation {
    public final UUID debtorTeamId;
    public final UUID creditorTeamId;
    public final String itemId;
    public final int required;
    /**
     * Only delivered, and truceBroken below, can change after construction; the other fields are
     * fixed once made.
     */
    public int delivered;
    /** Game time by which the obligation is due. */
    public final long dueAt;
    /**
     * Not a constructor argument, so it starts false; load sets it from the saved flag after
     * building the object.
     */
    public boolean truceBroken;

    /**
     * Takes delivered as an argument so load can restore partial progress, e.g. 4 of 10 already
     * handed over.
     */
    public Obligation(UUID debtorTeamId, UUID creditorTeamId, String itemId, int required, int delivered, long dueAt) {
      this.debtorTeamId = debtorTeamId;
      this.creditorTeamId = creditorTeamId;
      this.itemId = itemId;
      this.required = required;
      this.delivered = delivered;
      this.dueAt = dueAt;
    }

    /**
     * Over-delivery also counts as settled: required 10 with delivered 12 gives true.
     */
    public boolean isSettled() {
      return delivered >= required;
    }

    /**
     * Clamped at zero so over-delivery never yields a negative count: required 10, delivered 12
     * gives 0 rather than -2.
     */
    public int remaining() {
      return Math.max(0, required - delivered);
    }
  }

  /**
   * Goods held in escrow for the {@code creditorTeamId}: an amount of one item.
   */
  public static final class Escrow {
    public final UUID creditorTeamId;
    public final String itemId;
    /**
     * Mutable, unlike the creditor and item, so the held quantity can be adjusted in place.
     */
    public int amount;

    public Escrow(UUID creditorTeamId, String itemId, int amount) {
      this.creditorTeamId = creditorTeamId;
      this.itemId = itemId;
      this.amount = amount;
    }
  }

  /**
   * A single accepted peace clause between a winner and a loser, with the time it was signed and the
   * time it expires.
   */
  public static final class SignedClause {
    public final UUID winnerTeamId;
    public final UUID loserTeamId;
    public final String type;
    public final String summary;
    public final long signedAt;
    public final long expiresAt;
    public final boolean mutual;
    /**
     * Starts false because the constructor does not set it; load restores it from the "voided"
     * flag.
     */
    public boolean voided;

    public SignedClause(UUID winnerTeamId, UUID loserTeamId, String type, String summary, long signedAt, long expiresAt,
        boolean mutual) {
      this.winnerTeamId = winnerTeamId;
      this.loserTeamId = loserTeamId;
      this.type = type;
      this.summary = summary;
      this.signedAt = signedAt;
      this.expiresAt = expiresAt;
      this.mutual = mutual;
    }
  }

  /**
   * A convened treaty conference: the invited teams, those that joined the talks, the proposed terms
   * and free-text custom clauses, and the teams that have signed.
   */
  public static final class TreatyTable {
    public final UUID id;
    public final UUID convenerTeamId;
    public final String name;
    public final long convenedAt;
    /** All teams invited to the talks. */
    public final Set<UUID> invited = new LinkedHashSet<>();
    /** The invited teams that have joined the talks; the table is open once this covers {@link #invited}. */
    public final Set<UUID> acceptedTalks = new LinkedHashSet<>();
    /**
     * Drafted terms, saved through TreatyTerm.save and restored through TreatyTerm.load.
     */
    public final List<TreatyTerm> terms = new ArrayList<>();
    public final List<String> customClauses = new ArrayList<>();
    /**
     * Teams that have signed; isFullySigned compares this against invited, so signatures from
     * teams outside invited do not count toward it.
     */
    public final Set<UUID> signed = new LinkedHashSet<>();

    public TreatyTable(UUID id, UUID convenerTeamId, String name, long convenedAt) {
      this.id = id;
      this.convenerTeamId = convenerTeamId;
      this.name = name;
      this.convenedAt = convenedAt;
    }

    /**
     * containsAll on an empty set is true, so a table with no invited teams counts as open
     * straight away; with invited {A, B} and acceptedTalks {A}, it stays closed until B joins.
     */
    public boolean isOpen() {
      return acceptedTalks.containsAll(invited);
    }

    public boolean isFullySigned() {
      // The emptiness check stops a table with no invitees from counting as fully signed, which
      // containsAll alone would allow.
      return !invited.isEmpty() && signed.containsAll(invited);
    }

    /**
     * True when there is at least one drafted term or one free-text clause.
     */
    public boolean hasClauses() {
      return !terms.isEmpty() || !customClauses.isEmpty();
    }
  }

  /**
   * A use easement granted by one team to another over a list of its chunks, or over the whole claim
   * when {@code chunks} is empty.
   */
  public record Easement(UUID grantorTeamId, UUID granteeTeamId, List<ChunkDimPos> chunks, long expiresAt) {
    /**
     * An empty chunk list means the easement covers the whole claim rather than no land at all.
     */
    public boolean coversWholeClaim() {
      return chunks.isEmpty();
    }
  }

  /**
   * A percentage the paying team yields to the receiving team until it expires.
   */
  public record Tribute(UUID fromTeamId, UUID toTeamId, double percent, long expiresAt) {
  }

  /**
   * These lists are shared and edited directly by callers. Under the SavedData contract they reach
   * disk only when the instance has been marked dirty.
   */
  public final List<Dmz> dmzZones = new ArrayList<>();
  public final List<ResourceRights> resourceRights = new ArrayList<>();
  public final List<FreeTrade> freeTradeAgreements = new ArrayList<>();
  public final List<Truce> truces = new ArrayList<>();
  public final List<Obligation> obligations = new ArrayList<>();
  public final List<Escrow> escrow = new ArrayList<>();
  /** Accepted peace clauses. */
  public final List<SignedClause> signedClauses = new ArrayList<>();
  /** Convened treaty conferences. */
  public final List<TreatyTable> treatyTables = new ArrayList<>();
  /** Use easements granted by one team on its lands to another. */
  public final List<Easement> easements = new ArrayList<>();
  /** Running tributes; see {@link Tribute}. */
  public final List<Tribute> tributes = new ArrayList<>();

  /**
   * Builds the empty data that get stores when the level has nothing saved under ID.
   */
  public static TreatySavedData create() {
    return new TreatySavedData();
  }

  /**
   * Rebuilds each category from its own key, each independent of the others. Entries come back in
   * their saved order, since save walks each list in order.
   */
  public static TreatySavedData load(CompoundTag tag, HolderLookup.Provider provider) {
    TreatySavedData data = new TreatySavedData();
    // getList gives an empty list when the key is absent or holds another element type, so a
    // missing category loads as empty.
    ListTag dmzTag = tag.getList("dmz", Tag.TAG_COMPOUND);
    for (int i = 0; i < dmzTag.size(); i++) {
      CompoundTag d = dmzTag.getCompound(i);
      // PosCodec.decode gives null for a string it cannot read; the whole DMZ is skipped, since a
      // zone needs its anchor.
      ChunkDimPos anchor = PosCodec.decode(d.getString("anchor"));
      if (anchor == null)
        continue;
      List<ChunkDimPos> chunks = new ArrayList<>();
      ListTag chunkList = d.getList("chunks", Tag.TAG_STRING);
      for (int j = 0; j < chunkList.size(); j++) {
        ChunkDimPos pos = PosCodec.decode(chunkList.getString(j));
        if (pos != null)
          chunks.add(pos);
      }
      // Only chunks that decoded are kept; a DMZ whose chunks all fail still loads, with its
      // anchor and an empty list.
      data.dmzZones.add(
          new Dmz(anchor, chunks, d.getUUID("imposedOn"), d.getUUID("beneficiary"), d.getLong("expiresAt")));
    }
    ListTag rightsTag = tag.getList("resourceRights", Tag.TAG_COMPOUND);
    for (int i = 0; i < rightsTag.size(); i++) {
      CompoundTag r = rightsTag.getCompound(i);
      data.resourceRights.add(new ResourceRights(r.getUUID("from"), r.getUUID("to"), r.getLong("expiresAt")));
    }
    ListTag tradeTag = tag.getList("freeTrade", Tag.TAG_COMPOUND);
    for (int i = 0; i < tradeTag.size(); i++) {
      CompoundTag f = tradeTag.getCompound(i);
      data.freeTradeAgreements
          .add(new FreeTrade(f.getUUID("constrained"), f.getUUID("beneficiary"), f.getLong("expiresAt")));
    }
    ListTag truceTag = tag.getList("truces", Tag.TAG_COMPOUND);
    for (int i = 0; i < truceTag.size(); i++) {
      CompoundTag t = truceTag.getCompound(i);
      data.truces.add(new Truce(t.getUUID("teamA"), t.getUUID("teamB"), t.getLong("expiresAt")));
    }
    ListTag obligationTag = tag.getList("obligations", Tag.TAG_COMPOUND);
    for (int i = 0; i < obligationTag.size(); i++) {
      CompoundTag o = obligationTag.getCompound(i);
      // Delivered progress is restored through the constructor, and truceBroken is set just after.
      Obligation obligation = new Obligation(o.getUUID("debtor"), o.getUUID("creditor"), o.getString("item"),
          o.getInt("required"), o.getInt("delivered"), o.getLong("dueAt"));
      obligation.truceBroken = o.getBoolean("truceBroken");
      data.obligations.add(obligation);
    }
    ListTag escrowTag = tag.getList("escrow", Tag.TAG_COMPOUND);
    for (int i = 0; i < escrowTag.size(); i++) {
      CompoundTag e = escrowTag.getCompound(i);
      data.escrow.add(new Escrow(e.getUUID("creditor"), e.getString("item"), e.getInt("amount")));
    }
    ListTag signedTag = tag.getList("signedClauses", Tag.TAG_COMPOUND);
    for (int i = 0; i < signedTag.size(); i++) {
      CompoundTag s = signedTag.getCompound(i);
      // The voided flag is not a constructor argument, so it is set on the built clause before it
      // is added.
      SignedClause clause = new SignedClause(s.getUUID("winner"), s.getUUID("loser"), s.getString("type"),
          s.getString("summary"), s.getLong("signedAt"), s.getLong("expiresAt"), s.getBoolean("mutual"));
      clause.voided = s.getBoolean("voided");
      data.signedClauses.add(clause);
    }
    ListTag easementTag = tag.getList("easements", Tag.TAG_COMPOUND);
    for (int i = 0; i < easementTag.size(); i++) {
      CompoundTag e = easementTag.getCompound(i);
      List<ChunkDimPos> chunks = new ArrayList<>();
      ListTag chunkList = e.getList("chunks", Tag.TAG_STRING);
      for (int j = 0; j < chunkList.size(); j++) {
        ChunkDimPos pos = PosCodec.decode(chunkList.getString(j));
        if (pos != null)
          chunks.add(pos);
      }
      // Undecodable chunks are dropped here too. If every saved chunk fails, the list ends up
      // empty, which coversWholeClaim treats as covering the whole claim.
      data.easements.add(new Easement(e.getUUID("grantor"), e.getUUID("grantee"), chunks, e.getLong("expiresAt")));
    }
    ListTag tablesTag = tag.getList("treatyTables", Tag.TAG_COMPOUND);
    for (int i = 0; i < tablesTag.size(); i++) {
      CompoundTag p = tablesTag.getCompound(i);
      TreatyTable table = new TreatyTable(p.getUUID("id"), p.getUUID("convener"), p.getString("name"),
          p.getLong("convenedAt"));
      // Each set is filled in saved order; LinkedHashSet keeps that order and folds any repeated
      // id into one entry.
      loadUuidSet(p, "invited", table.invited);
      loadUuidSet(p, "acceptedTalks", table.acceptedTalks);
      loadUuidSet(p, "signed", table.signed);
      ListTag termsTag = p.getList("terms", Tag.TAG_COMPOUND);
      for (int j = 0; j < termsTag.size(); j++) {
        // TreatyTerm.load returns null when the saved type name is not a known term type; such
        // terms are left off the table rather than failing the load.
        TreatyTerm term = TreatyTerm.load(termsTag.getCompound(j));
        if (term != null)
          table.terms.add(term);
      }
      ListTag customTag = p.getList("custom", Tag.TAG_STRING);
      for (int j = 0; j < customTag.size(); j++) {
        // Free-text clauses are copied verbatim, with no decoding or filtering.
        table.customClauses.add(customTag.getString(j));
      }
      data.treatyTables.add(table);
    }
    ListTag tributeTag = tag.getList("tributes", Tag.TAG_COMPOUND);
    for (int i = 0; i < tributeTag.size(); i++) {
      CompoundTag t = tributeTag.getCompound(i);
      // Percent is read back as a double, matching the putDouble in save.
      data.tributes.add(
          new Tribute(t.getUUID("from"), t.getUUID("to"), t.getDouble("percent"), t.getLong("expiresAt")));
    }
    return data;
  }

  @Override
  public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
    ListTag dmzTag = new ListTag();
    for (Dmz dmz : dmzZones) {
      CompoundTag d = new CompoundTag();
      // Positions are stored as PosCodec strings; load reverses this with PosCodec.decode.
      d.putString("anchor", PosCodec.encode(dmz.anchor()));
      ListTag chunkList = new ListTag();
      for (ChunkDimPos pos : dmz.chunks())
        chunkList.add(StringTag.valueOf(PosCodec.encode(pos)));
      d.put("chunks", chunkList);
      d.putUUID("imposedOn", dmz.imposedOnTeamId());
      d.putUUID("beneficiary", dmz.beneficiaryTeamId());
      d.putLong("expiresAt", dmz.expiresAt());
      dmzTag.add(d);
    }
    tag.put("dmz", dmzTag);

    ListTag rightsTag = new ListTag();
    for (ResourceRights rights : resourceRights) {
      CompoundTag r = new CompoundTag();
      r.putUUID("from", rights.fromTeamId());
      r.putUUID("to", rights.toTeamId());
      r.putLong("expiresAt", rights.expiresAt());
      rightsTag.add(r);
    }
    tag.put("resourceRights", rightsTag);

    ListTag tradeTag = new ListTag();
    for (FreeTrade trade : freeTradeAgreements) {
      CompoundTag f = new CompoundTag();
      f.putUUID("constrained", trade.constrainedTeamId());
      f.putUUID("beneficiary", trade.beneficiaryTeamId());
      f.putLong("expiresAt", trade.expiresAt());
      tradeTag.add(f);
    }
    tag.put("freeTrade", tradeTag);

    ListTag truceTag = new ListTag();
    for (Truce truce : truces) {
      CompoundTag t = new CompoundTag();
      t.putUUID("teamA", truce.teamA());
      t.putUUID("teamB", truce.teamB());
      t.putLong("expiresAt", truce.expiresAt());
      truceTag.add(t);
    }
    tag.put("truces", truceTag);

    ListTag obligationTag = new ListTag();
    for (Obligation obligation : obligations) {
      CompoundTag o = new CompoundTag();
      o.putUUID("debtor", obligation.debtorTeamId);
      o.putUUID("creditor", obligation.creditorTeamId);
      o.putString("item", obligation.itemId);
      o.putInt("required", obligation.required);
      o.putInt("delivered", obligation.delivered);
      o.putLong("dueAt", obligation.dueAt);
      // Written alongside the other fields, so a restored obligation keeps its truce-broken state.
      o.putBoolean("truceBroken", obligation.truceBroken);
      obligationTag.add(o);
    }
    tag.put("obligations", obligationTag);

    ListTag escrowTag = new ListTag();
    for (Escrow held : escrow) {
      CompoundTag e = new CompoundTag();
      e.putUUID("creditor", held.creditorTeamId);
      e.putString("item", held.itemId);
      e.putInt("amount", held.amount);
      escrowTag.add(e);
    }
    tag.put("escrow", escrowTag);

    ListTag signedTag = new ListTag();
    for (SignedClause clause : signedClauses) {
      CompoundTag s = new CompoundTag();
      s.putUUID("winner", clause.winnerTeamId);
      s.putUUID("loser", clause.loserTeamId);
      s.putString("type", clause.type);
      s.putString("summary", clause.summary);
      s.putLong("signedAt", clause.signedAt);
      s.putLong("expiresAt", clause.expiresAt);
      s.putBoolean("mutual", clause.mutual);
      // Mutual and voided are saved as separate flags; load reads mutual through the constructor
      // and voided afterwards.
      s.putBoolean("voided", clause.voided);
      signedTag.add(s);
    }
    tag.put("signedClauses", signedTag);

    ListTag easementTag = new ListTag();
    for (Easement easement : easements) {
      CompoundTag e = new CompoundTag();
      e.putUUID("grantor", easement.grantorTeamId());
      e.putUUID("grantee", easement.granteeTeamId());
      ListTag chunkList = new ListTag();
      // An empty chunk list is saved as an empty list, so a whole-claim easement still loads as
      // whole-claim.
      for (ChunkDimPos pos : easement.chunks())
        chunkList.add(StringTag.valueOf(PosCodec.encode(pos)));
      e.put("chunks", chunkList);
      e.putLong("expiresAt", easement.expiresAt());
      easementTag.add(e);
    }
    tag.put("easements", easementTag);

    ListTag tablesTag = new ListTag();
    for (TreatyTable table : treatyTables) {
      CompoundTag p = new CompoundTag();
      p.putUUID("id", table.id);
      p.putUUID("convener", table.convenerTeamId);
      p.putString("name", table.name);
      p.putLong("convenedAt", table.convenedAt);
      // Team sets go through uuidSetTag, which loadUuidSet mirrors when reading them back.
      p.put("invited", uuidSetTag(table.invited));
      p.put("acceptedTalks", uuidSetTag(table.acceptedTalks));
      p.put("signed", uuidSetTag(table.signed));
      ListTag termsTag = new ListTag();
      // Each term writes its own compound, including type name, cost, item, amount, percent and
      // chunks.
      for (TreatyTerm term : table.terms)
        termsTag.add(term.save());
      p.put("terms", termsTag);
      ListTag customTag = new ListTag();
      for (String clause : table.customClauses)
        customTag.add(StringTag.valueOf(clause));
      p.put("custom", customTag);
      tablesTag.add(p);
    }
    tag.put("treatyTables", tablesTag);

    ListTag tributeTag = new ListTag();
    for (Tribute t : tributes) {
      CompoundTag tt = new CompoundTag();
      tt.putUUID("from", t.fromTeamId());
      tt.putUUID("to", t.toTeamId());
      // Stored as a double, so fractional percentages survive the round trip.
      tt.putDouble("percent", t.percent());
      tt.putLong("expiresAt", t.expiresAt());
      tributeTag.add(tt);
    }
    tag.put("tributes", tributeTag);
    return tag;
  }

  /**
   * Wraps each id in its own compound under "id", giving a list of compounds that loadUuidSet
   * reads with Tag.TAG_COMPOUND.
   */
  private static ListTag uuidSetTag(Set<UUID> ids) {
    ListTag list = new ListTag();
    for (UUID id : ids) {
      CompoundTag e = new CompoundTag();
      e.putUUID("id", id);
      list.add(e);
    }
    return list;
  }

  /**
   * Adds into the caller's set rather than returning a new one, because the table's sets are final
   * fields that can only be filled.
   */
  private static void loadUuidSet(CompoundTag tag, String key, Set<UUID> into) {
    ListTag list = tag.getList(key, Tag.TAG_COMPOUND);
    for (int i = 0; i < list.size(); i++)
      into.add(list.getCompound(i).getUUID("id"));
  }

  /**
   * computeIfAbsent returns the instance the storage already holds. Failing that, it loads one
   * through load from saved data, or else builds an empty one through create. Callers using the
   * same storage therefore all see and edit the same lists.
   */
  public static TreatySavedData get(ServerLevel level) {
    return level.getDataStorage()
        .computeIfAbsent(new SavedData.Factory<>(TreatySavedData::create, TreatySavedData::load), ID);
  }
}
