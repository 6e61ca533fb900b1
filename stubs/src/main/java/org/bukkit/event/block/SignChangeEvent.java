/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.block;

import org.bukkit.event.Event;

/** Fired with the lines typed in the sign editor; the lines it ends with go on the sign. */
public class SignChangeEvent extends Event {
	public final String[] lines;

	public SignChangeEvent(String[] lines) {
		this.lines = lines;
	}

	public void setLine(int i, String line) {
		lines[i] = line;
	}
}
