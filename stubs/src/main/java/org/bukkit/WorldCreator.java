/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

/** Worlds here are empty until blocks are set, so only the name decides what is loaded. */
public class WorldCreator {
	final String name;

	public WorldCreator(String name) {
		this.name = name;
	}

	public static WorldCreator name(String name) {
		return new WorldCreator(name);
	}

	public WorldCreator type(WorldType type) {
		return this;
	}

	public WorldCreator generatorSettings(String settings) {
		return this;
	}

	public WorldCreator generateStructures(boolean b) {
		return this;
	}
}
