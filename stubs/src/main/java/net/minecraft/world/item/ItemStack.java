// Stand-in for Minecraft's net.minecraft.world.item.ItemStack, used only by this headless build.
package net.minecraft.world.item;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    // Count as a varint, then the item id; a count of 0 is the empty stack.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                } else {
                    buf.writeVarInt(stack.getCount());
                    // Writes the id as a string and no component data; the game writes the item as
                    // a registry id followed by its component patch, so the two wire formats do
                    // not match.
                    buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                }
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) {
                    return EMPTY;
                }
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(buf.readUtf()));
                return item == null ? EMPTY : new ItemStack(item, count);
            });

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public Component getHoverName() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(getItem());
        // A literal of the id's path, such as diamond_sword; the game gives the custom name if
        // set, else the item's translatable name.
        return Component.literal(id == null ? "unknown" : id.getPath());
    }

    /** {id: "ns:path", count: n}; as in the game, the empty stack cannot be encoded. */
    public Tag save(HolderLookup.Provider provider) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        // Only id and count are written; the game also writes any changed components under a
        // components key.
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        return tag;
    }

    /** As save, but the empty stack saves as an empty compound. */
    public Tag saveOptional(HolderLookup.Provider provider) {
        return isEmpty() ? new CompoundTag() : save(provider);
    }

    public static ItemStack parseOptional(HolderLookup.Provider provider, CompoundTag tag) {
        if (!tag.contains("id")) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) {
            return EMPTY;
        }
        return new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
