/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends Event {
	private final Action action;
	private final ItemStack item;

	/**
	 * Takes no player or clicked face, unlike Bukkit's event, which carries both.
	 */
	public PlayerInteractEvent(Action action, ItemStack item, Block clicked) {
		this.action = action;
		this.item = item;
		block = clicked;
	}

	public Action getAction() {
		return action;
	}

	public ItemStack getItem() {
		return item;
	}

	public Block getClickedBlock() {
		return block;
	}
}
