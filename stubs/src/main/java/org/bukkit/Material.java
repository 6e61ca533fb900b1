/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

public enum Material {
	AIR, STONE, GLASS, STAINED_GLASS, PORTAL, SIGN, SIGN_POST, WALL_SIGN, WOOD_AXE, INK_SACK, SLIME_BALL, NETHER_STAR, WRITTEN_BOOK
}
