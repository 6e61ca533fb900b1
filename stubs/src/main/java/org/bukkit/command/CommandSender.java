/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
