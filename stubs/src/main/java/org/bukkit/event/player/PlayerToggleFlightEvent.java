/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.player;

import org.bukkit.event.Event;

public class PlayerToggleFlightEvent extends Event {
	private final boolean flying;

	public PlayerToggleFlightEvent(boolean flying) {
		this.flying = flying;
	}

	public boolean isFlying() {
		return flying;
	}
}
