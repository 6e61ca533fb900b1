/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

/** Blocks are not kept by chunk here, so a world has no chunks to unload. */
public class Chunk {
	public boolean unload() {
		return true;
	}
}
