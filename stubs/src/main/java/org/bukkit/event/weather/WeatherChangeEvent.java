/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.weather;

import org.bukkit.event.Event;

/** Fired here for a change into rain. */
public class WeatherChangeEvent extends Event {
	/**
	 * This stub always returns true, whereas Bukkit returns the new rain state.
	 */
	public boolean toWeatherState() {
		return true;
	}
}
