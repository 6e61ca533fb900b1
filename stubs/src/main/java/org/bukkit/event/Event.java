/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

/** What every event here carries: the player (or entity) and block it is about, and the cancelled flag. */
public abstract class Event {
	public Player player;
	public Block block;
	private boolean cancelled;

	public Player getPlayer() {
		return player;
	}

	public Entity getEntity() {
		return player;
	}

	public Block getBlock() {
		return block;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Any event can be cancelled here; in Bukkit only events that implement Cancellable.
	 */
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
