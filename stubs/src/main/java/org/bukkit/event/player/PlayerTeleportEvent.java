/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.player;

import org.bukkit.Location;

/** Handlers of PlayerMoveEvent do not see teleports: events go to handlers of their own class. */
public class PlayerTeleportEvent extends PlayerMoveEvent {
	public PlayerTeleportEvent(Location from, Location to) {
		super(from, to);
	}
}
