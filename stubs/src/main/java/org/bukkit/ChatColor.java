/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

public enum ChatColor {
	/**
	 * Bukkit has more colours than these three.
	 */
	GOLD('6'), YELLOW('e'), GREEN('a');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
