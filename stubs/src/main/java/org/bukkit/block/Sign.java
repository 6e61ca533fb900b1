/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.block;

/** A snapshot of a sign block; update() writes its lines and facing back to the block. */
public class Sign {
	private final Block block;
	private final String[] lines;
	private org.bukkit.material.Sign data;

	Sign(Block block) {
		this.block = block;
		lines = block.lines.clone();
		data = new org.bukkit.material.Sign(block.type);
		data.setFacingDirection(block.facing);
	}

	public void setLine(int i, String line) {
		lines[i] = line;
	}

	public org.bukkit.material.Sign getData() {
		return data;
	}

	public void setData(org.bukkit.material.Sign data) {
		this.data = data;
	}

	/**
	 * Always true here; Bukkit returns false when the block is no longer of the type it had at the
	 * snapshot.
	 */
	public boolean update() {
		block.lines = lines.clone();
		block.facing = data.facing;
		return true;
	}
}
