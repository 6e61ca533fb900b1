/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

public class Color {
	public final int rgb;

	private Color(int rgb) {
		this.rgb = rgb;
	}

	/**
	 * No range check here; Bukkit rejects values above 0xFFFFFF.
	 */
	public static Color fromRGB(int rgb) {
		return new Color(rgb);
	}
}
