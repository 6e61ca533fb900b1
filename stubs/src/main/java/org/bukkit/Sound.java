/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

public enum Sound {
	ENTITY_EXPERIENCE_ORB_PICKUP
}
