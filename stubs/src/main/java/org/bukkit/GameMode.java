/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

public enum GameMode {
	SURVIVAL, CREATIVE
}
