/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event;

/** Handlers run in this order. */
public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
