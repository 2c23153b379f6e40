// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.api.FTBChunksAPI, used only by this headless build.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.api.client.FTBChunksClientAPI;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;

public final class FTBChunksAPI {
    private static final API API_INSTANCE = new API() {
        @Override
        public boolean isManagerLoaded() {
            return ClaimedChunkManagerImpl.INSTANCE != null;
        }

        @Override
        public ClaimedChunkManager getManager() {
            if (ClaimedChunkManagerImpl.INSTANCE == null) {
                throw new IllegalStateException("FTB Chunks manager is not loaded");
            }
            return ClaimedChunkManagerImpl.INSTANCE;
        }
    };

    private FTBChunksAPI() {}

    public static API api() {
        return API_INSTANCE;
    }

    public static FTBChunksClientAPI clientApi() {
        return FTBChunksClientAPI.INSTANCE;
    }

    public interface API {
        boolean isManagerLoaded();

        ClaimedChunkManager getManager();
    }
}
