package dev.velbenor.capitalandwar.war.peace;

/**
 * The terms a war can bind, grouped by what they take.
 *
 * Cost is the casus belli that buys the term: a flat base part, plus a
 * per-unit part for terms that scale with what they take.
 */
public enum TreatyTermType {

    // Territorial
    ANNEX_CHUNKS(Category.TERRITORIAL, 10, 8, Input.CHUNKS, false,
            "Annex Chunks",
            "Take specific chunks. Pick them on the map, the same way you place forts."),
    ANNEX_BORDER(Category.TERRITORIAL, 60, 0, Input.NONE, false,
            "Annex Border",
            "Take every chunk of theirs that borders territory you already hold."),
    ANNEX_RESOURCE_NODES(Category.TERRITORIAL, 100, 0, Input.NONE, false,
            "Annex Resource Nodes",
            "Take every Resource Node chunk they own."),
    ANNEX_CAPITAL(Category.TERRITORIAL, 150, 0, Input.NONE, true,
            "Annex Capital",
            "Take their capital chunk. They must found a new one."),
    /**
     * This base cost, together with those of REPARATIONS and IMPOSE_TRIBUTE, makes up
     * capitalCaptureAward.
     */
    ANNEX_NATION(Category.TERRITORIAL, 300, 0, Input.NONE, true,
            "Annex Entire Nation",
            "Take every chunk they hold, and their treasury. Total conquest."),
    LIBERATE_CHUNKS(Category.TERRITORIAL, 8, 5, Input.CHUNKS, false,
            "Liberate Chunks",
            "Unclaim chunks rather than taking them - frees the land for anyone."),
    // Access terms leave ownership of the land unchanged.
    GRANT_ACCESS(Category.TERRITORIAL, 15, 0, Input.NONE, false,
            "Grant Access",
            "Let their players build and interact anywhere in your claims for a set number of days. The land stays yours."),
    GRANT_CHUNK_ACCESS(Category.TERRITORIAL, 10, 3, Input.CHUNKS, false,
            "Grant Access (Chunks)",
            "Let their players build and interact in exactly the chunks you pick - a shared mine, a road - and nowhere else. The land stays yours."),

    // Economic
    DEMAND_GOODS(Category.ECONOMIC, 10, 0, Input.ITEM, false,
            "Demand Goods",
            "They owe you a stockpile of an item. Priced by what it's worth on the market."),
    /**
     * Part of capitalCaptureAward; changing this cost changes that award.
     */
    REPARATIONS(Category.ECONOMIC, 50, 0, Input.NONE, false,
            "War Reparations",
            "Take a share of their treasury immediately."),
    IMPOSE_TARIFF(Category.ECONOMIC, 40, 0, Input.PERCENT, false,
            "Impose Tariff",
            "Force a tariff on their exports to you for a set number of days, which they cannot lift or retaliate against."),
    /**
     * Part of capitalCaptureAward; changing this cost changes that award.
     */
    IMPOSE_TRIBUTE(Category.ECONOMIC, 65, 0, Input.PERCENT, false,
            "Impose Tribute",
            "They pay a share of their tax income to you for a set number of days."),
    SEIZE_RESOURCE_RIGHTS(Category.ECONOMIC, 60, 0, Input.NONE, false,
            "Seize Resource Rights",
            "Their Resource Node income is paid to you for a set number of days. Land stays theirs."),

    // Military
    DEMILITARIZE(Category.MILITARY, 20, 10, Input.CHUNKS, false,
            "Demilitarised Zone",
            "Chosen chunks may not be militarised. Cannons there give you a casus belli."),
    /**
     * This term takes an item, so it can be taken only once per target and does not ask for days.
     */
    SEIZE_MATERIEL(Category.MILITARY, 40, 0, Input.ITEM, false,
            "Seize War Materiel",
            "Name a military item and quantity they must hand over. Paid down from the Obligations tab, the same as demanded goods."),

    // Sovereignty
    VASSALIZE(Category.SOVEREIGNTY, 200, 0, Input.NONE, true,
            "Enforce Vassalage",
            "They become your vassal, paying a share of their tax income indefinitely."),
    REGIME_CHANGE(Category.SOVEREIGNTY, 100, 0, Input.NONE, true,
            "Force Regime Change",
            "Install a new leader and clear their alliances."),
    DISSOLVE_ALLIANCES(Category.SOVEREIGNTY, 45, 0, Input.NONE, false,
            "Dissolve Alliances",
            "Break every alliance they hold, leaving them diplomatically isolated.");

    public enum Category {
        TERRITORIAL, ECONOMIC, MILITARY, SOVEREIGNTY
    }

    /**
     * The kind of input a term needs once it has been picked. A term with no
     * input needs no configuration of its own.
     */
    public enum Input {
        NONE,
        CHUNKS,
        ITEM,
        PERCENT
    }

    public final Category category;
    /** Flat part of the cost, paid whenever the term is bought. */
    public final int baseCost;
    /** Per-unit part, multiplied by how much of the input the term takes. */
    public final int perUnitCost;
    /**
     * This also sets the once-per-target limit. Every term that does not take chunks can be taken
     * only once against a target, so moving a term to or from CHUNKS changes that limit too.
     */
    public final Input input;
    /** Whether the term is only available once the enemy capital has been captured. */
    public final boolean requiresCapitalCaptured;
    public final String displayName;
    public final String description;

    /**
     * Only the chunk terms have a per-unit part, and every other term costs its base alone. For
     * example, LIBERATE_CHUNKS over 4 chunks costs 8 + 4 × 5 = 28.
     */
    TreatyTermType(Category category, int baseCost, int perUnitCost, Input input,
                   boolean requiresCapitalCaptured, String displayName, String description) {
        this.category = category;
        this.baseCost = baseCost;
        this.perUnitCost = perUnitCost;
        this.input = input;
        this.requiresCapitalCaptured = requiresCapitalCaptured;
        this.displayName = displayName;
        this.description = description;
    }

    /** Whether this term is configured by picking chunks. */
    public boolean needsChunks() { return input == Input.CHUNKS; }

    public boolean needsItem() { return input == Input.ITEM; }

    public boolean needsPercent() { return input == Input.PERCENT; }

    /** Whether this term runs on a clock and so asks how many days it holds for. */
    public boolean needsDays() {
        // This list is kept by hand rather than taken from the input kind, so a new timed term
        // must be added here before it asks for days. VASSALIZE is left out because its tribute
        // runs indefinitely.
        return this == GRANT_ACCESS
                || this == GRANT_CHUNK_ACCESS
                || this == IMPOSE_TARIFF
                || this == IMPOSE_TRIBUTE
                || this == SEIZE_RESOURCE_RIGHTS;
    }

    /** Whether this term can be taken only once against a target; chunk terms are not limited. */
    public boolean isOncePerTarget() { return input != Input.CHUNKS; }

    /**
     * What capturing the capital is worth in casus belli: the base costs of
     * annexing the nation, reparations and tribute combined.
     */
    public static double capitalCaptureAward() {
        // With the current base costs this is 300 + 50 + 65 = 415. Changing the base cost of any
        // of these three terms changes the award as well. The int sum becomes a double only on
        // return.
        return TreatyTermType.ANNEX_NATION.baseCost
                + TreatyTermType.REPARATIONS.baseCost
                + TreatyTermType.IMPOSE_TRIBUTE.baseCost;
    }
}
