/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.boss;

public enum BarColor {
	BLUE, GREEN, YELLOW
}
