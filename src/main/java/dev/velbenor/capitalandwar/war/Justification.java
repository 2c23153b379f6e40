/*
 * Immutable record of one nation's justification against a target nation: its id, the attacker,
 * the target, a war goal and a time window. It converts to and from an NBT compound using matching
 * keys, and isReady compares a supplied time with endsAt.
 */
package dev.velbenor.capitalandwar.war;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

//a justification against a target nation, ready once endsAt is reached
public final class Justification {
    public final UUID id;
    public final UUID attackerTeamId;
    public final UUID targetTeamId;
    public final WarGoal warGoal;
    public final long startedAt;
    public final long endsAt;

    public Justification(UUID id, UUID attackerTeamId, UUID targetTeamId, WarGoal warGoal, long startedAt, long endsAt) {
        this.id = id;
        this.attackerTeamId = attackerTeamId;
        this.targetTeamId = targetTeamId;
        this.warGoal = warGoal;
        this.startedAt = startedAt;
        this.endsAt = endsAt;
    }

    /**
     * Readiness is inclusive. With endsAt 1000, now 1000 gives true and 999 gives false. now must
     * use the same time unit as endsAt.
     */
    public boolean isReady(long now) {
        return now >= endsAt;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("id", id);
        tag.putUUID("attacker", attackerTeamId);
        tag.putUUID("target", targetTeamId);
        tag.putString("goal", warGoal.name());
        tag.putLong("startedAt", startedAt);
        tag.putLong("endsAt", endsAt);
        return tag;
    }

    /**
     * The goal is restored by enum name, so a stored name with no matching WarGoal makes valueOf
     * throw IllegalArgumentException.
     */
    public static Justification load(CompoundTag tag) {
        return new Justification(
                tag.getUUID("id"),
                tag.getUUID("attacker"),
                tag.getUUID("target"),
                WarGoal.valueOf(tag.getString("goal")),
                tag.getLong("startedAt"),
                tag.getLong("endsAt")
        );
    }
}
