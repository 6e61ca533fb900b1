/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;

/** One block of a world, kept by whole coordinates: type, data byte, and for signs facing and lines. */
public class Block {
	private final World world;
	private final int x, y, z;
	public Material type = Material.AIR;
	public byte data;
	public BlockFace facing = BlockFace.NORTH;
	public String[] lines = { "", "", "", "" };

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public void setType(Material type) {
		this.type = type;
		data = 0;
	}

	public void setData(byte data) {
		this.data = data;
	}

	/** The plug-in takes the state of sign blocks only. */
	public Sign getState() {
		// Every block gives a Sign here; in Bukkit the state of a block that is not a sign is no
		// Sign.
		return new Sign(this);
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.x, y + face.y, z + face.z);
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	@Override
	public String toString() {
		String s = world.getName() + " " + x + " " + y + " " + z + ": " + type + " " + data;
		return type.name().contains("SIGN") ? s + " " + facing + " " + Server.strip(String.join("|", lines)) : s;
	}
}
