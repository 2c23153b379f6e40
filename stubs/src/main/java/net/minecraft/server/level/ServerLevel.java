// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel, used only by this headless build.
package net.minecraft.server.level;

import java.util.HashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private DimensionDataStorage dataStorage;
    private BlockPos spawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Made on first use over this level's entry in the server's saved-data map. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            String id = dimension().location().toString();
            dataStorage = new DimensionDataStorage(server.savedData.computeIfAbsent(id, k -> new HashMap<>()));
        }
        return dataStorage;
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    /** Particles are not shown in this headless build. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        return true;
    }
}
