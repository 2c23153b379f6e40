/*
 * Tracks one side's advance into the other team's land: fully captured chunks, partial capture
 * progress per chunk, chunks queued to become claims, forts, and any captured capital. save writes
 * everything to NBT, storing each position as a string from PosCodec.encode. load reads it back
 * into a fresh front, and War.load then copies these fields into its own final fronts.
 */
package dev.velbenor.capitalandwar.war;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class WarFront {

	/** The team advancing on this front. */
	public final UUID invaderTeamId;
	/** The team whose land this front runs into. */
	public final UUID defenderTeamId;
	/** Chunks fully captured on this front. */
	public final Set<ChunkDimPos> capturedChunks = new LinkedHashSet<>();
	/** Partial capture progress per chunk. */
	public final Map<ChunkDimPos, Double> progress = new HashMap<>();
	/** Captured chunks awaiting conversion into claims. */
	public final List<ChunkDimPos> pendingClaims = new ArrayList<>();
	/** The defender's claim count at declaration. */
	public int initialDefenderClaims = 0;
	/** This front's forts. */
	public final Set<ChunkDimPos> forts = new LinkedHashSet<>();
	/** The defender's capital once captured, or null. */
	public ChunkDimPos capturedCapital;

	public WarFront(UUID invaderTeamId, UUID defenderTeamId) {
		this.invaderTeamId = invaderTeamId;
		this.defenderTeamId = defenderTeamId;
	}

	/** Every fort on this front has fallen (vacuously true when none were laid). */
	public boolean allFortsFallen() {
		// containsAll means every fort chunk must be in capturedChunks; for example, forts {A, B}
		// with only A captured gives false.
		return forts.isEmpty() || capturedChunks.containsAll(forts);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putUUID("invader", invaderTeamId);
		tag.putUUID("defender", defenderTeamId);
		tag.putInt("initialDefenderClaims", initialDefenderClaims);
		// capturedChunks and forts are LinkedHashSets, so the saved lists keep insertion order and
		// reload in that order. pendingClaims is a List, so any duplicates in it survive the round
		// trip.
		tag.put("captured", posList(capturedChunks));
		if (capturedCapital != null) tag.putString("capturedCapital", PosCodec.encode(capturedCapital));
		tag.put("forts", posList(forts));
		tag.put("pending", posList(pendingClaims));
		ListTag progressTag = new ListTag();
		for (Map.Entry<ChunkDimPos, Double> e : progress.entrySet()) {
			CompoundTag p = new CompoundTag();
			p.putString("pos", PosCodec.encode(e.getKey()));
			p.putDouble("value", e.getValue());
			progressTag.add(p);
		}
		tag.put("progress", progressTag);
		return tag;
	}

	/**
	 * Each position becomes a plain StringTag; loadPosList reads these back by asking for
	 * TAG_STRING elements.
	 */
	private static ListTag posList(Iterable<ChunkDimPos> positions) {
		ListTag list = new ListTag();
		for (ChunkDimPos pos : positions) list.add(StringTag.valueOf(PosCodec.encode(pos)));
		return list;
	}

	private static void loadPosList(CompoundTag tag, String key, Collection<ChunkDimPos> into) {
		// Minecraft's getList returns an empty list when the key is absent or holds another
		// element type, so nothing is added in that case.
		ListTag list = tag.getList(key, Tag.TAG_STRING);
		for (int i = 0; i < list.size(); ++i) {
			ChunkDimPos pos = PosCodec.decode(list.getString(i));
			// Strings that PosCodec cannot decode are skipped, so a loaded list can be shorter
			// than the saved one.
			if (pos != null) into.add(pos);
		}
	}

	public static WarFront load(CompoundTag tag) {
		WarFront front = new WarFront(tag.getUUID("invader"), tag.getUUID("defender"));
		front.initialDefenderClaims = tag.getInt("initialDefenderClaims");
		loadPosList(tag, "captured", front.capturedChunks);
		// The key is written only for a non-null capital; a string that fails to decode also
		// leaves it null.
		if (tag.contains("capturedCapital")) front.capturedCapital = PosCodec.decode(tag.getString("capturedCapital"));
		loadPosList(tag, "forts", front.forts);
		loadPosList(tag, "pending", front.pendingClaims);
		ListTag progressTag = tag.getList("progress", Tag.TAG_COMPOUND);
		for (int i = 0; i < progressTag.size(); ++i) {
			CompoundTag p = progressTag.getCompound(i);
			ChunkDimPos pos = PosCodec.decode(p.getString("pos"));
			// Progress entries whose position fails to decode are dropped along with their value.
			if (pos != null) front.progress.put(pos, p.getDouble("value"));
		}
		return front;
	}
}
