/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.player;

import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event {
}
