/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.boss;

public enum BarFlag {
	CREATE_FOG, DARKEN_SKY, PLAY_BOSS_MUSIC
}
