// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.TeamRank, used only by this headless build.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank {
    NONE,
    ALLY,
    INVITED,
    MEMBER,
    OFFICER,
    OWNER;

    public boolean isAllyOrBetter() {
        return compareTo(ALLY) >= 0;
    }

    public boolean isMemberOrBetter() {
        return compareTo(MEMBER) >= 0;
    }

    public boolean isOfficerOrBetter() {
        return compareTo(OFFICER) >= 0;
    }
}
