/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;

/** A wall sign hangs on the block on the side opposite its facing; a sign post stands on the block below. */
public class Sign {
	private final Material type;
	public BlockFace facing = BlockFace.NORTH;

	public Sign(Material type) {
		this.type = type;
	}

	public void setFacingDirection(BlockFace face) {
		facing = face;
	}

	public BlockFace getAttachedFace() {
		return type == Material.WALL_SIGN ? facing.opposite() : BlockFace.DOWN;
	}
}
