/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.world;

import org.bukkit.event.Event;

public class StructureGrowEvent extends Event {
}
