/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class Plugin {
	/**
	 * Assigned directly here, whereas Bukkit's plugin loader supplies the server and data folder.
	 */
	public Server server;
	public File dataFolder;

	public File getDataFolder() {
		return dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		return false;
	}
}
