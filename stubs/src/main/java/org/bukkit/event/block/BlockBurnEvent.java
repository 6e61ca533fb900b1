/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.block;

import org.bukkit.event.Event;

public class BlockBurnEvent extends Event {
}
