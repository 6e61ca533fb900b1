/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.scoreboard;

public enum DisplaySlot {
	SIDEBAR
}
