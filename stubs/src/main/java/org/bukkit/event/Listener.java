/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event;

public interface Listener {
}
