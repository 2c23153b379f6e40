// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredRegister, used only by this headless build.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    private final MappedRegistry<T> registry;
    private final String namespace;
    // Entries in the order they were declared, each with the factory that makes its value.
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean registered;

    protected DeferredRegister(MappedRegistry<T> registry, String namespace) {
        this.registry = registry;
        this.namespace = namespace;
    }

    public static Items createItems(String modid) {
        return new Items(modid);
    }

    // Makes every declared value and adds it to the registry at once (there is no separate
    // registry phase here). A second call does nothing.
    public void register(IEventBus bus) {
        // NeoForge throws IllegalStateException when register is called a second time; this stub
        // returns quietly, and it never uses the bus, where NeoForge adds its registry listeners.
        if (registered) {
            return;
        }
        registered = true;
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entry : entries.entrySet()) {
            bindAndRegister(entry.getKey(), entry.getValue());
        }
    }

    private <I extends T> void bindAndRegister(DeferredHolder<T, I> holder, Supplier<? extends T> factory) {
        @SuppressWarnings("unchecked")
        I value = (I) factory.get();
        registry.register(holder.getId(), value);
        holder.bind(value);
    }

    protected String getNamespace() {
        return namespace;
    }

    protected <H extends DeferredHolder<T, ? extends T>> H add(H holder, Supplier<? extends T> factory) {
        if (registered) {
            throw new IllegalStateException("Cannot add entries after the register was registered: " + holder.getId());
        }
        for (DeferredHolder<T, ? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(holder.getId())) {
                throw new IllegalArgumentException("Duplicate registration " + holder.getId());
            }
        }
        entries.put(holder, factory);
        return holder;
    }

    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(BuiltInRegistries.ITEM, namespace);
        }

        public <I extends Item> DeferredItem<I> registerItem(String name, Function<Item.Properties, ? extends I> func,
                Item.Properties props) {
            DeferredItem<I> holder = new DeferredItem<>(ResourceLocation.fromNamespaceAndPath(getNamespace(), name));
            return add(holder, () -> func.apply(props));
        }
    }
}
