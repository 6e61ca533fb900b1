/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin extends Plugin {
}
