package dev.velbenor.capitalandwar.war.peace;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.velbenor.capitalandwar.util.PosCodec;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * One drafted treaty term, held on its treaty table until signing.
 */
public class TreatyTerm {
	public final TreatyTermType type;
	public final UUID claimantTeamId;
	public final UUID targetTeamId;
	public final List<ChunkDimPos> chunks = new ArrayList<>();
	/**
	 * Defaults to empty so save never writes a null string for terms that carry no item.
	 */
	public String itemId = "";
	public int amount;
	public double percent;
	public int cost;

	public TreatyTerm(TreatyTermType type, UUID claimantTeamId, UUID targetTeamId) {
		this.type = type;
		this.claimantTeamId = claimantTeamId;
		this.targetTeamId = targetTeamId;
	}

	/**
	 * Whether two terms would step on the same ground—same term type and target team, and for
	 * chunk-bearing types at least one shared chunk.
	 */
	public boolean collidesWith(TreatyTerm other) {
		// The claimant is not compared: two teams drafting the same kind of term against one
		// target collide.
		if (type != other.type || !targetTeamId.equals(other.targetTeamId)) {
			return false;
		}
		if (!type.needsChunks()) {
			return true; // no chunks: type and target alone collide
		}
		// A chunk-bearing term with an empty chunk list never collides with anything.
		Set<ChunkDimPos> mine = new LinkedHashSet<>(chunks);
		return other.chunks.stream().anyMatch(mine::contains);
	}

	/** Block coordinates of the chunk centres (up to four) for chunk terms. */
	public String chunkCoordinates() {
		if (chunks.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder("[");
		int shown = Math.min(chunks.size(), 4);
		for (int i = 0; i < shown; i++) {
			ChunkDimPos pos = chunks.get(i);
			if (i > 0) {
				sb.append("; ");
			}
			// Centre of a 16-block chunk: chunk x 3 gives block 56, chunk x -1 gives -8.
			sb.append((pos.x() * 16) + 8).append(", ").append((pos.z() * 16) + 8);
		}
		if (chunks.size() > shown) {
			// Example: six chunks show four coordinate pairs then "; +2 more".
			sb.append("; +").append(chunks.size() - shown).append(" more");
		}
		return sb.append(']').toString();
	}

	/** One line describing the term. */
	public String summary() {
		if (type.needsChunks()) {
			return type.displayName + " x" + chunks.size() + " " + chunkCoordinates();
		}
		if (type.needsItem()) {
			return type.displayName + ": " + amount + "x " + shortItem();
		}
		if (type.needsPercent()) {
			// Rounds to a whole number with half-up, so 12.5 shows as "13%".
			return type.displayName + ": " + String.format("%.0f%%", percent);
		}
		return type.displayName;
	}

	public String shortItem() {
		return itemId.startsWith("minecraft:") ? itemId.substring("minecraft:".length()) : itemId;
	}

	/** Writes the term to a compound tag. */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		// Stored by enum constant name; renaming a constant makes older terms load as null and get
		// dropped.
		tag.putString("type", type.name());
		tag.putUUID("claimant", claimantTeamId);
		tag.putUUID("target", targetTeamId);
		tag.putInt("cost", cost);
		tag.putString("item", itemId);
		tag.putInt("amount", amount);
		tag.putDouble("percent", percent);
		ListTag chunkList = new ListTag();
		for (ChunkDimPos pos : chunks) {
			chunkList.add(StringTag.valueOf(PosCodec.encode(pos)));
		}
		tag.put("chunks", chunkList);
		return tag;
	}

	/** Restores a term saved by {@link #save()}; {@code null} when the type code is unknown. */
	public static TreatyTerm load(CompoundTag tag) {
		TreatyTermType type;
		try {
			// A name with no matching constant, including an absent key, throws here and the term
			// loads as null.
			type = TreatyTermType.valueOf(tag.getString("type"));
		} catch (IllegalArgumentException e) {
			return null;
		}
		TreatyTerm term = new TreatyTerm(type, tag.getUUID("claimant"), tag.getUUID("target"));
		term.cost = tag.getInt("cost");
		term.itemId = tag.getString("item");
		term.amount = tag.getInt("amount");
		term.percent = tag.getDouble("percent");
		ListTag chunkList = tag.getList("chunks", Tag.TAG_STRING);
		for (int i = 0; i < chunkList.size(); i++) {
			ChunkDimPos pos = PosCodec.decode(chunkList.getString(i));
			if (pos != null) {
				term.chunks.add(pos);
			}
		}
		return term;
	}
}
