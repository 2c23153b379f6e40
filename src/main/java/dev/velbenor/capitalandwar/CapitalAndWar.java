/*
 * Mod entry point, constructed by the loader with the mod event bus and container. The constructor
 * registers the server config spec, the item registry and the game event handlers, and rl builds
 * ids under this mod's namespace.
 */
package dev.velbenor.capitalandwar;

import com.mojang.logging.LogUtils;

import dev.velbenor.capitalandwar.config.CapitalAndWarConfig;
import dev.velbenor.capitalandwar.economy.ModItems;
import dev.velbenor.capitalandwar.event.ModEventHandlers;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * Capital and War mod entry point: registers the server config, items and
 * event handlers.
 */
@Mod(CapitalAndWar.MOD_ID)
public class CapitalAndWar {
    public static final String MOD_ID = "capital_and_war";
    public static final Logger LOGGER = LogUtils.getLogger();

    public CapitalAndWar(IEventBus modEventBus, ModContainer modContainer) {
        // The spec is registered as SERVER type, so its values are held on the server side rather
        // than by each client.
        modContainer.registerConfig(ModConfig.Type.SERVER, CapitalAndWarConfig.SPEC);

        // The deferred register has to be attached to the mod bus here, during construction,
        // before registry events fire, or the items are never registered.
        ModItems.ITEMS.register(modEventBus);

        ModEventHandlers.register();

        LOGGER.info("Capital and War initialised");
    }

    /** Helper: ResourceLocation under our mod namespace. */
    public static ResourceLocation rl(String path) {
        // Example: rl("node") gives capital_and_war:node.
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
