/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

/**
 * A world is its folder under the server folder: blocks.txt holds every block that is not air
 * (x, y, z, type, data, facing and four sign lines, tab separated), uid.dat its id.
 */
public class World {
	private final String name;
	private final Map<String, Block> blocks = new HashMap<>();
	public final Map<String, String> gameRules = new HashMap<>();
	public long time;

	World(String name) throws IOException {
		this.name = name;
		File dir = getWorldFolder(), uid = new File(dir, "uid.dat"), saved = new File(dir, "blocks.txt");
		dir.mkdirs();
		if (!uid.exists())
			Files.write(uid.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
		if (saved.exists())
			for (String line : Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t", -1);
				Block b = getBlockAt(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
				b.type = Material.valueOf(f[3]);
				b.data = Byte.parseByte(f[4]);
				b.facing = BlockFace.valueOf(f[5]);
				b.lines = new String[] { f[6], f[7], f[8], f[9] };
			}
	}

	void save() throws IOException {
		List<String> lines = new ArrayList<>();
		for (Block b : blocks.values())
			if (b.type != Material.AIR)
				lines.add(b.getX() + "\t" + b.getY() + "\t" + b.getZ() + "\t" + b.type + "\t" + b.data + "\t" + b.facing
						+ "\t" + String.join("\t", b.lines));
		Files.write(new File(getWorldFolder(), "blocks.txt").toPath(), lines, StandardCharsets.UTF_8);
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		Block b = blocks.get(key);
		if (b == null)
			blocks.put(key, b = new Block(this, x, y, z));
		return b;
	}

	public List<Player> getPlayers() {
		List<Player> in = new ArrayList<>();
		for (Player p : Bukkit.getOnlinePlayers())
			if (p.getWorld() == this)
				in.add(p);
		return in;
	}

	public Chunk[] getLoadedChunks() {
		// This is always empty here, while a server gives the chunks it has loaded.
		return new Chunk[0];
	}

	public File getWorldFolder() {
		return new File(name).getAbsoluteFile();
	}

	public boolean setGameRuleValue(String rule, String value) {
		// Any rule and value are stored and true is returned, while Bukkit returns false for a
		// rule it does not know.
		gameRules.put(rule, value);
		return true;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public <T> T spawn(Location loc, Class<T> type) {
		try {
			// The entity is only built and printed; it is not placed at loc or added to the world
			// as a server does.
			T entity = type.getDeclaredConstructor().newInstance();
			Bukkit.server.out.println(type.getSimpleName() + " spawned at " + loc);
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
