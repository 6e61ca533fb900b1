/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
	private final DamageCause cause;
	private final double damage;

	public EntityDamageEvent(DamageCause cause, double damage) {
		this.cause = cause;
		this.damage = damage;
	}

	public DamageCause getCause() {
		return cause;
	}

	public double getFinalDamage() {
		return damage;
	}

	public enum DamageCause {
		FALL, VOID, FIRE, ENTITY_EXPLOSION
	}
}
