// Stand-in for FTB Teams' dev.ftb.mods.ftbteams.api.FTBTeamsAPI, used only by this headless build.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

public final class FTBTeamsAPI {
    private static final API API_INSTANCE = new API() {
        @Override
        public boolean isManagerLoaded() {
            return TeamManagerImpl.INSTANCE != null;
        }

        @Override
        public TeamManager getManager() {
            if (TeamManagerImpl.INSTANCE == null) {
                throw new IllegalStateException("FTB Teams manager is not loaded");
            }
            return TeamManagerImpl.INSTANCE;
        }
    };

    private FTBTeamsAPI() {}

    public static API api() {
        return API_INSTANCE;
    }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
