// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.data.PartyTeam, used only by this headless build.
package dev.ftb.mods.ftbteams.data;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;

public class PartyTeam extends AbstractTeam {
    UUID owner;

    PartyTeam(TeamManagerImpl manager, UUID id, UUID owner) {
        super(manager, id);
        this.owner = owner;
    }

    @Override
    public boolean isPartyTeam() {
        return true;
    }

    @Override
    public boolean isPlayerTeam() {
        return false;
    }

    @Override
    public UUID getOwner() {
        return owner;
    }

    /** Disbands the party whoever asks: every member goes back to their own team, then the party is deleted. */
    public int forceDisband(CommandSourceStack from) {
        manager.deleteParty(this);
        return 1;
    }
}
