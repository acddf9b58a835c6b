// Stand-in for the Bukkit API (stubs/): a player clicks with one hand, on a block or in the air.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final Block block;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Action action, Block block, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.block = block;
        this.hand = hand;
    }

    public EquipmentSlot getHand() { return hand; }

    public Action getAction() { return action; }
    public Block getClickedBlock() { return block; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
