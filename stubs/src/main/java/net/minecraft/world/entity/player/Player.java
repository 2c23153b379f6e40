// Stand-in for Minecraft's net.minecraft.world.entity.player.Player, used only by this headless build.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import standin.Host;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The main hand is the inventory's selected slot. */
    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : super.getItemInHand(hand);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            super.setItemInHand(hand, stack);
        }
    }

    @Override
    public void sendSystemMessage(Component message) {
        // The game's Player leaves this to Entity's empty method; here every Player prints the
        // text through Host.say under its profile name.
        Host.say(gameProfile.getName(), message.getString());
    }

    /** Chat line, or the action bar above the hotbar when {@code actionBar} is true. */
    public void displayClientMessage(Component message, boolean actionBar) {
        Host.say(gameProfile.getName(), (actionBar ? "[actionbar] " : "") + message.getString());
    }
}
