/*
 * Declares the mod's server settings as one NeoForge ModConfigSpec and holds a handle for each
 * setting. The static block runs a single builder pass: `configure` calls the private constructor
 * with a fresh builder, then builds the spec from everything the constructor defined. `CONFIG` and
 * `SPEC` come out of that pass as a pair. The constructor opens a named section with `push`,
 * defines each key with a comment, a default and usually a numeric range, then closes the section
 * with `pop`. Game code reads values through the public final handles on `CONFIG`.
 */
package dev.velbenor.capitalandwar.config;

import dev.velbenor.capitalandwar.war.peace.TreatyTermType;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Exactly one instance exists, because the constructor is private and only the static initialiser
 * calls it.
 */
public class CapitalAndWarConfig {

	/**
	 * This is the instance whose public handles the rest of the mod reads. It is the same object
	 * whose constructor populated `SPEC`.
	 */
	public static final CapitalAndWarConfig CONFIG;
	/**
	 * This spec describes every key defined in the constructor, including its section path,
	 * default, range and comment.
	 */
	public static final ModConfigSpec SPEC;

	static {
		// `configure` passes the builder to the constructor, then finishes the spec. Each handle
		// is final, so every new setting must be assigned in the constructor or the class does not
		// compile.
		Pair<CapitalAndWarConfig, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(CapitalAndWarConfig::new);
		CONFIG = pair.getLeft();
		SPEC = pair.getRight();
	}

	// Economy - general
	public final ModConfigSpec.DoubleValue startingBalance;
	public final ModConfigSpec.DoubleValue dailyBonusAmount;
	/**
	 * The range tops out at 24*60 = 1440, one full day. At that value the whole 24h window would
	 * have to be active playtime.
	 */
	public final ModConfigSpec.IntValue dailyBonusRequiredActiveMinutes;

	// Economy - Taxation
	public final ModConfigSpec.DoubleValue maxDailyTaxPercent;
	public final ModConfigSpec.DoubleValue upkeepPerChunkPerDay;
	/**
	 * The range is 1 to 24*30 = 720 hours. The key's own comment says the per-chunk amount is
	 * charged once per interval, despite the field name. For example, 40 claimed chunks at the
	 * default 1.0 deducts 40 each interval.
	 */
	public final ModConfigSpec.IntValue upkeepIntervalHours;

	// Economy - Bankruptcy
	public final ModConfigSpec.IntValue bankruptDebtDay;
	/**
	 * These three day thresholds share the same consecutive-days-at-or-below-zero counter
	 * described in their key comments. With the defaults they escalate in order: Debt on day 1,
	 * shorter capture times on day 3, and border unclaiming on day 5.
	 */
	public final ModConfigSpec.IntValue bankruptCaptureReductionDay;
	/**
	 * This is a whole-number percent from 1 to 100, not a fraction. Per its key comment, the
	 * default 50 turns a 120-second capital capture into 60 seconds once the reduction day is
	 * reached.
	 */
	public final ModConfigSpec.IntValue bankruptCaptureReductionPercent;
	public final ModConfigSpec.IntValue bankruptBorderUnclaimDay;

	// War declaration gates
	public final ModConfigSpec.BooleanValue warsEnabled;
	/**
	 * A value of 0 passes the range check, so the online-member requirement can be switched off.
	 * The same applies to the defender count below.
	 */
	public final ModConfigSpec.IntValue minOnlineAttacker;
	public final ModConfigSpec.IntValue minOnlineDefender;
	/**
	 * A value of 0 is in range and means no waiting period after a war between two nations ends.
	 */
	public final ModConfigSpec.IntValue declareCooldownHours;

	// Prep / war timing
	public final ModConfigSpec.IntValue prepDefaultMinutes;       // default prep duration
	/**
	 * Per the key comment, this counts from the end of prep. With the defaults, a war ends about
	 * 60 minutes plus 24 hours, or 25 hours, after the declaration.
	 */
	public final ModConfigSpec.IntValue warDurationDefaultHours;  // default war duration

	// World / spawn protection
	public final ModConfigSpec.IntValue spawnProtectionRadiusBlocks;

	// Capture resilience
	public final ModConfigSpec.DoubleValue chunkCaptureTimeSeconds;
	/**
	 * The capture times are doubles between 1 second and 86,400 seconds (one day). With the
	 * defaults, a fort takes twice as long as a 3x3 border region, and the capital takes four
	 * times as long.
	 */
	public final ModConfigSpec.DoubleValue fortCaptureTimeSeconds;
	public final ModConfigSpec.DoubleValue capitalCaptureTimeSeconds;
	public final ModConfigSpec.DoubleValue cannotClaimThrottleSeconds;
	public final ModConfigSpec.IntValue livesPerPlayer;
	/**
	 * A value of 0 is allowed, which leaves the defender unable to place any forts during prep.
	 */
	public final ModConfigSpec.IntValue maxForts;
	public final ModConfigSpec.IntValue warRespawnDelaySeconds;

	// Diplomacy
	public final ModConfigSpec.IntValue ceasefireDefaultHours;

	// Warscore
	public final ModConfigSpec.DoubleValue warscorePerFortPerMinute;
	/**
	 * With the default 0.2 per region chunk per minute, holding 10 captured chunks for 30 minutes
	 * yields 60 warscore.
	 */
	public final ModConfigSpec.DoubleValue warscorePerRegionChunkPerMinute;
	public final ModConfigSpec.DoubleValue warscorePerKill;
	/**
	 * This is an integer divisor with a floor of 1. At the default of 10, bombarding 250 blocks is
	 * worth 25 points.
	 */
	public final ModConfigSpec.IntValue warscoreSiegeBlocksPerPoint;
	public final ModConfigSpec.DoubleValue warscoreCapitalCapture;
	/**
	 * A value of 0 is in range, giving no truce after a conference.
	 */
	public final ModConfigSpec.IntValue postConferenceTruceHours;
	public final ModConfigSpec.IntValue dmzDurationDays;
	public final ModConfigSpec.IntValue resourceRightsDurationDays;
	public final ModConfigSpec.IntValue freeTradeDurationDays;

	// Diplomacy - war reparations fraction
	public final ModConfigSpec.DoubleValue reparationsFraction;
	/** Fraction of the defeated nation's stockpiled war materiel seized by a Seize War Materiel demand. */
	public final ModConfigSpec.DoubleValue warMaterielFraction;

	/** Extra daily upkeep percentage (as a fraction, e.g. 0.5 = +50%) paid by whichever nation sought an open
	 *  Peace Conference; the surcharge is paid out to their opposing belligerent as interim indemnities. */
	public final ModConfigSpec.DoubleValue peaceTalksUpkeepSurcharge;

	// Treaty terms
	public final ModConfigSpec.IntValue tributeDurationDays;
	public final ModConfigSpec.IntValue maxTreatyDurationDays;
	/**
	 * This is a percent from 0 to 100, while `reparationsFraction` and `warMaterielFraction` are
	 * fractions from 0 to 1. Code reading these must scale them differently.
	 */
	public final ModConfigSpec.DoubleValue tributeSharePercent;

	// Party Team chunk limits
	public final ModConfigSpec.IntValue baseTeamChunks;
	public final ModConfigSpec.IntValue weeklyBonusChunksPerTeam;
	/**
	 * Combined with the base and weekly bonus, the defaults give 100 + 5 × 10 = 150 chunks after
	 * ten weeks. Reaching the 500 ceiling takes 80 weeks.
	 */
	public final ModConfigSpec.IntValue maxClaimCapLimit;

	// Alliances & Call to Arms
	public final ModConfigSpec.IntValue maxAllianceSize;
	/**
	 * The range is 0.1 to 10. At the default 1.25, a nation paying 100 upkeep pays 125 while
	 * allied.
	 */
	public final ModConfigSpec.DoubleValue allianceUpkeepMultiplier;
	public final ModConfigSpec.BooleanValue allowCallToArms;

	// Casus Belli / War Goal - an optional, timed legitimacy gate before a declaration.
	public final ModConfigSpec.BooleanValue casusBelliEnabled;
	public final ModConfigSpec.IntValue casusBelliMinHours;
	/**
	 * The bounds differ: the minimum may go up to 24*30 = 720 hours, and the maximum up to 24*60 =
	 * 1440 hours. Each range is checked on its own key only.
	 */
	public final ModConfigSpec.IntValue casusBelliMaxHours;
	public final ModConfigSpec.DoubleValue casusBelliCost;

	// Vassalage
	public final ModConfigSpec.DoubleValue vassalTaxSharePercent;

	// Resource Nodes - admin-marked chunks granting bonus daily income to the holding nation
	public final ModConfigSpec.DoubleValue resourceNodeDailyIncome;

	// FTB Ranks node names (only checked if FTB Ranks is installed)
	public final ModConfigSpec.ConfigValue<String> ranksNodeDeclare;
	/**
	 * These handles hold plain permission-node strings. When FTB Ranks is not loaded,
	 * `FTBRanksCompat.isAllowed` returns true without ever looking at the node.
	 */
	public final ModConfigSpec.ConfigValue<String> ranksNodePeace;
	public final ModConfigSpec.ConfigValue<String> ranksNodeCeasefire;
	public final ModConfigSpec.ConfigValue<String> ranksNodeAdmin;
	public final ModConfigSpec.ConfigValue<String> ranksNodeEconomyAdmin;

	/**
	 * The builder arrives from `configure` in the static block. The order of push, define and pop
	 * here sets the section layout of the generated config.
	 */
	private CapitalAndWarConfig(ModConfigSpec.Builder builder) {
		// `push` opens the named section, so keys below resolve to paths such as
		// economy_general.starting_balance. Each `push` must be matched by a `pop` before the next
		// section, otherwise later sections nest inside this one.
		builder.push("economy_general");
		startingBalance = builder
				.comment("Balance a player's account starts at the first time it's created.")
				.defineInRange("starting_balance", 0.0, 0.0, 1_000_000_000.0);
		dailyBonusAmount = builder
				.comment("Currency granted by the Daily Bonus claim.")
				.defineInRange("daily_bonus_amount", 100.0, 0.0, 1_000_000.0);
		dailyBonusRequiredActiveMinutes = builder
				.comment("Minutes of active playtime required in the current 24h window before the Daily Bonus can be claimed.")
				.defineInRange("daily_bonus_required_active_minutes", 15, 0, 24 * 60);
		builder.pop();

		builder.push("economy_taxation");
		maxDailyTaxPercent = builder
				.comment("Upper bound a nation leader may set the daily tax percentage to.")
				.defineInRange("max_daily_tax_percent", 25.0, 0.0, 100.0);
		upkeepPerChunkPerDay = builder
				.comment("Currency deducted from a nation's treasury per claimed chunk, once per upkeep interval.")
				.defineInRange("upkeep_per_chunk_per_day", 1.0, 0.0, 100_000.0);
		upkeepIntervalHours = builder
				.comment("Real-time hours between automatic chunk-upkeep deductions.")
				.defineInRange("upkeep_interval_hours", 24, 1, 24 * 30);
		builder.pop();

		builder.push("economy_bankruptcy");
		bankruptDebtDay = builder
				.comment("Consecutive days at/below $0 treasury before a nation enters Debt (can't declare war or buy on the shop).")
				.defineInRange("bankrupt_debt_day", 1, 1, 365);
		bankruptCaptureReductionDay = builder
				.comment("Consecutive days at/below $0 before that nation's fort/chunk capture time (as a defender) is reduced.")
				.defineInRange("bankrupt_capture_reduction_day", 3, 1, 365);
		bankruptCaptureReductionPercent = builder
				.comment("Percentage capture time is reduced by once bankrupt_capture_reduction_day is reached.")
				.defineInRange("bankrupt_capture_reduction_percent", 50, 1, 100);
		bankruptBorderUnclaimDay = builder
				.comment("Consecutive days at/below $0 before a border chunk (farthest from capital) is auto-unclaimed once per day.")
				.defineInRange("bankrupt_border_unclaim_day", 5, 1, 365);
		builder.pop();

		builder.push("war_declaration");
		warsEnabled = builder
				.comment("Master switch. If false, no new wars may be declared (existing wars still run their course). Can also be toggled live with /war admin toggle.")
				.define("wars_enabled", true);
		minOnlineAttacker = builder
				.comment("Minimum number of the attacking nation's members who must be online to declare war.")
				.defineInRange("min_online_attacker", 1, 0, 200);
		minOnlineDefender = builder
				.comment("Minimum number of the defending nation's members who must be online for a declaration to be allowed.")
				.defineInRange("min_online_defender", 1, 0, 200);
		declareCooldownHours = builder
				.comment("Hours that must pass after a war between two nations ends before either may declare on the other again.")
				.defineInRange("declare_cooldown_hours", 24, 0, 24 * 30);
		prepDefaultMinutes = builder
				.comment("Prep time (minutes) for every war, during which defenders may place forts. Can be skipped with /war admin skip-prep.")
				.defineInRange("prep_default_minutes", 60, 1, 60 * 24 * 30);
		warDurationDefaultHours = builder
				.comment("Total war duration (hours, counted from when prep ends) for every war.")
				.defineInRange("war_duration_default_hours", 24, 1, 24 * 90);
		builder.pop();

		builder.push("world");
		spawnProtectionRadiusBlocks = builder
				.comment("Blocks from world spawn (overworld only) within which no team may claim, capture, or place a Fort.")
				.defineInRange("spawn_protection_radius_blocks", 200, 0, 100_000);
		builder.pop();

		builder.push("war_capture");
		chunkCaptureTimeSeconds = builder
				.comment("Seconds of uncontested attacker presence needed to flip a standard 3x3 border region.")
				.defineInRange("chunk_capture_time_seconds", 30.0, 1.0, 86_400.0);
		fortCaptureTimeSeconds = builder
				.comment("Seconds of uncontested attacker presence needed to flip a Fort chunk.")
				.defineInRange("fort_capture_time_seconds", 60.0, 1.0, 86_400.0);
		capitalCaptureTimeSeconds = builder
				.comment("Seconds of uncontested attacker presence needed to flip the Capital Chunk.")
				.defineInRange("capital_capture_time_seconds", 120.0, 1.0, 86_400.0);
		cannotClaimThrottleSeconds = builder
				.comment("Minimum seconds between repeated 'Cannot Claim' popups/messages shown to the same player.")
				.defineInRange("cannot_claim_throttle_seconds", 30.0, 1.0, 3_600.0);
		livesPerPlayer = builder
				.comment("Base lives each player has per war before losing war-PvP eligibility for the remainder of that war.")
				.defineInRange("lives_per_player", 5, 1, 100);
		maxForts = builder
				.comment("Maximum number of Fort markers a defender may place during prep phase.")
				.defineInRange("max_forts", 3, 0, 20);
		warRespawnDelaySeconds = builder
				.comment("Seconds a player killed during an active war is held as a spectator after respawning, before they can rejoin the fight. 0 disables.")
				.defineInRange("war_respawn_delay_seconds", 30, 0, 600);
		builder.pop();

		builder.push("war_diplomacy");
		ceasefireDefaultHours = builder
				.comment("Ceasefire duration (hours) used if a proposal doesn't specify one explicitly.")
				.defineInRange("ceasefire_default_hours", 2, 1, 24 * 30);
		builder.pop();

		builder.push("warscore");
		warscorePerFortPerMinute = builder
				.comment("Warscore per minute for each captured enemy Fort still occupied.")
				.defineInRange("warscore_per_fort_per_minute", 1.0, 0.0, 1_000.0);
		warscorePerRegionChunkPerMinute = builder
				.comment("Warscore per minute for each captured enemy region chunk still occupied.")
				.defineInRange("warscore_per_region_chunk_per_minute", 0.2, 0.0, 1_000.0);
		warscorePerKill = builder
				.comment("Warscore awarded for eliminating an enemy combatant (costing them a war life).")
				.defineInRange("warscore_per_kill", 10.0, 0.0, 1_000.0);
		warscoreSiegeBlocksPerPoint = builder
				.comment("Blocks destroyed by siege bombardment inside enemy claims per 1 Warscore.")
				.defineInRange("warscore_siege_blocks_per_point", 10, 1, 10_000);
		warscoreCapitalCapture = builder
				.comment("One-off Warscore bonus for capturing an enemy Capital Chunk.",
						"Defaults to the cost of annexing the nation outright plus a margin for a couple of economic clauses. Split across the capturing coalition by contribution.")
				.defineInRange("warscore_capital_capture", TreatyTermType.capitalCaptureAward(), 0.0, 100_000.0);
		postConferenceTruceHours = builder
				.comment("Truce length (hours) after a peace conference, during which neither side may declare war on the other.")
				.defineInRange("post_conference_truce_hours", 48, 0, 24 * 90);
		dmzDurationDays = builder
				.comment("How long a Demilitarized Zone imposed at a peace conference lasts, in days.")
				.defineInRange("dmz_duration_days", 7, 1, 365);
		resourceRightsDurationDays = builder
				.comment("How long seized Resource Node rights redirect income to the victor, in days.")
				.defineInRange("resource_rights_duration_days", 14, 1, 365);
		freeTradeDurationDays = builder
				.comment("How long an enforced Free Trade Agreement caps tariffs and blocks sanctions, in days.")
				.defineInRange("free_trade_duration_days", 30, 1, 365);
		reparationsFraction = builder
				.comment("Fraction of the defeated nation's treasury transferred by a War Reparations demand.")
				.defineInRange("reparations_fraction", 0.25, 0.0, 1.0);
		warMaterielFraction = builder
				.comment("Fraction of the defeated nation's stockpiled war materiel seized by a Seize War Materiel demand.")
				.defineInRange("war_materiel_fraction", 0.25, 0.0, 1.0);
		peaceTalksUpkeepSurcharge = builder
				.comment("Extra daily upkeep (as a fraction, 0.5 = +50%) paid by whichever nation sought an open Peace Conference; the surcharge is paid to their opposing belligerent as interim indemnities.")
				.defineInRange("peace_talks_upkeep_surcharge", 0.5, 0.0, 5.0);
		tributeDurationDays = builder
				.comment("Default days an Impose Tribute clause lasts when the victor doesn't set a duration.")
				.defineInRange("tribute_duration_days", 14, 1, 365);
		maxTreatyDurationDays = builder
				.comment("Ceiling on any duration a victor sets for a timed treaty clause (tariff, tribute, resource rights). Stops an 'indefinite' clause being written as 100 years.")
				.defineInRange("max_treaty_duration_days", 90, 1, 3650);
		tributeSharePercent = builder
				.comment("Percentage of the tributary's tax income paid to the victor while Impose Tribute is active.")
				.defineInRange("tribute_share_percent", 10.0, 0.0, 100.0);
		builder.pop();

		builder.push("claim_limits");
		baseTeamChunks = builder
				.comment("Claimable chunks every newly created FTB Team party starts with, before any weekly age bonus.")
				.defineInRange("base_team_chunks", 100, 0, 100_000);
		weeklyBonusChunksPerTeam = builder
				.comment("Additional claimable chunks granted per 7 days since the party team was created.")
				.defineInRange("weekly_bonus_chunks_per_team", 5, 0, 10_000);
		maxClaimCapLimit = builder
				.comment("Hard ceiling on a party team's total claim cap, regardless of the formula's output.")
				.defineInRange("max_claim_cap_limit", 500, 1, 1_000_000);
		builder.pop();

		builder.push("alliances");
		maxAllianceSize = builder
				.comment("Maximum number of member nations (including the leader) an alliance may have.")
				.defineInRange("max_alliance_size", 3, 2, 50);
		allianceUpkeepMultiplier = builder
				.comment("Multiplier applied to a nation's daily chunk upkeep while it belongs to an alliance.")
				.defineInRange("alliance_upkeep_multiplier", 1.25, 0.1, 10.0);
		allowCallToArms = builder
				.comment("If true, declaring war on a nation automatically prompts its allies to join the defensive side.")
				.define("allow_call_to_arms", true);
		builder.pop();

		builder.push("casus_belli");
		casusBelliEnabled = builder
				.comment("Master switch. If false, wars may be declared directly without justifying a War Goal first. Can also be toggled live with /war admin justify toggle.")
				.define("casus_belli_enabled", true);
		casusBelliMinHours = builder
				.comment("Minimum hours a War Goal justification must run before war can actually be declared.")
				.defineInRange("casus_belli_min_hours", 6, 1, 24 * 30);
		casusBelliMaxHours = builder
				.comment("Maximum hours a nation may set a War Goal justification to run for.")
				.defineInRange("casus_belli_max_hours", 48, 1, 24 * 60);
		casusBelliCost = builder
				.comment("Treasury currency spent to begin justifying a War Goal.")
				.defineInRange("casus_belli_cost", 100.0, 0.0, 1_000_000.0);
		builder.pop();

		builder.push("vassalage");
		vassalTaxSharePercent = builder
				.comment("Percentage of a vassal's daily tax income automatically paid to its overlord's treasury.")
				.defineInRange("vassal_tax_share_percent", 20.0, 0.0, 100.0);
		builder.pop();

		builder.push("resource_nodes");
		resourceNodeDailyIncome = builder
				.comment("Treasury income granted per day to whichever nation currently claims an admin-marked Resource Node chunk.")
				.defineInRange("resource_node_daily_income", 50.0, 0.0, 1_000_000.0);
		builder.pop();

		builder.push("ftbranks");
		ranksNodeDeclare = builder
				.comment("FTB Ranks permission node checked before allowing a war declaration (only enforced if FTB Ranks is installed).")
				.define("node_declare", "capital_and_war.war.declare");
		ranksNodePeace = builder
				.comment("FTB Ranks permission node checked before allowing peace actions.")
				.define("node_peace", "capital_and_war.war.peace");
		ranksNodeCeasefire = builder
				.comment("FTB Ranks permission node checked before allowing ceasefire actions.")
				.define("node_ceasefire", "capital_and_war.war.ceasefire");
		ranksNodeAdmin = builder
				.comment("FTB Ranks permission node checked before allowing /war admin actions (in addition to the normal op-level check).")
				.define("node_admin", "capital_and_war.war.admin");
		ranksNodeEconomyAdmin = builder
				.comment("FTB Ranks permission node checked before allowing a team member to configure taxation/tariffs/sanctions.")
				.define("node_economy_admin", "capital_and_war.economy.admin");
		// This is the final `pop`, closing the ftbranks section. Every section above is opened and
		// closed once, so the builder ends back at the root.
		builder.pop();
	}
}
