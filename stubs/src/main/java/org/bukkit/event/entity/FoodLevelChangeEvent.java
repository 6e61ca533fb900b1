/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class FoodLevelChangeEvent extends Event {
}
