/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

/** An online player: what reaches them is printed on the console, the rest is kept for 'see'. */
public class Player extends Entity implements CommandSender {
	private final String name;
	public final boolean op;
	public Location location;
	public int teleports;
	public GameMode gameMode = GameMode.SURVIVAL;
	public double health = 20;
	public int food = 20;
	public float saturation = 5, fallDistance;
	public boolean allowFlight, flying, glowing, sneaking, online = true;
	public String actionBar = "";
	public Scoreboard scoreboard;
	public Vector velocity;
	public final Set<Player> hidden = new LinkedHashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();

	public Player(String name, boolean op, Location location) {
		this.name = name;
		this.op = op;
		this.location = location;
	}

	private void show(String text) {
		Bukkit.getServer().out.println("[" + name + "] " + Server.strip(text));
	}

	public String getName() {
		return name;
	}

	public Player getPlayer() {
		return this;
	}

	@Override
	public void sendMessage(String message) {
		show(message);
	}

	public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
		show("title: " + title + " / " + subtitle);
	}

	public void playSound(Location loc, Sound sound, float volume, float pitch) {
		show("sound " + sound + " pitch " + pitch);
	}

	public boolean hasPermission(String permission) {
		// Any permission is granted exactly when the player is op, while a server checks each
		// permission against its defaults and attachments.
		return op;
	}

	public boolean performCommand(String command) {
		return Bukkit.getServer().dispatch(this, command);
	}

	/** Fires PlayerTeleportEvent and moves the player unless it was cancelled. */
	public boolean teleport(Location to) {
		if (Bukkit.getServer().fire(new PlayerTeleportEvent(location.clone(), to.clone()), this, null)
				.isCancelled())
			return false;
		// The player goes to the argument, not to the event's destination, while a server moves
		// the player to the event's destination.
		location = to.clone();
		teleports++;
		return true;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public void showPlayer(Player p) {
		hidden.remove(p);
	}

	public void hidePlayer(Player p) {
		if (p != this)
			hidden.add(p);
	}

	public boolean canSee(Player p) {
		return !hidden.contains(p);
	}

	public void setScoreboard(Scoreboard board) {
		scoreboard = board;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		// The upper bound is a fixed 20 here, while a server uses the player's maximum health.
		if (health < 0 || health > 20)
			throw new IllegalArgumentException("Health must be between 0 and 20");
		this.health = health;
	}

	public void setFoodLevel(int food) {
		this.food = food;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public void setFlying(boolean flying) {
		if (flying && !allowFlight)
			throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
		this.flying = flying;
	}

	public void setAllowFlight(boolean allow) {
		if (!allow)
			flying = false;
		allowFlight = allow;
	}

	public void setGlowing(boolean glowing) {
		this.glowing = glowing;
	}

	public boolean isSneaking() {
		return sneaking;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isValid() {
		return online && health > 0;
	}

	public void setVelocity(Vector v) {
		velocity = v;
	}

	public void setFallDistance(float distance) {
		fallDistance = distance;
	}

	public Spigot spigot() {
		return new Spigot();
	}

	public class Spigot {
		public void sendMessage(BaseComponent component) {
			show(Server.text(component));
		}

		public void sendMessage(ChatMessageType type, BaseComponent component) {
			if (type == ChatMessageType.ACTION_BAR)
				actionBar = Server.text(component);
			else
				sendMessage(component);
		}
	}
}
