/* Stand-in for the Minecraft server: its console, which turns typed lines into what players do. */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.Objective;

/** Started in the server folder: loads every jar in plugins/, then reads lines until 'stop' or the end. */
public class Console {
	public static void main(String[] args) throws IOException {
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out,
				jars == null ? new ArrayList<File>() : Arrays.asList(jars));
	}

	public static void run(BufferedReader in, PrintStream out, List<File> plugins) throws IOException {
		Server s = new Server(out, plugins);
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			if (!line.trim().isEmpty()) {
				out.println("> " + line.trim());
				try {
					exec(s, line.trim().split(" +"), line.trim());
				} catch (RuntimeException | ReflectiveOperationException e) {
					out.println("error: " + e);
				}
			}
		s.stop();
	}

	private static void exec(Server s, String[] w, String line) throws ReflectiveOperationException {
		switch (w[0]) {
		case "join":
			s.join(w[1], w.length > 2 && w[2].equals("op"));
			return;
		case "quit":
		case "kick":
			s.leave(s.getPlayer(w[1]), w[0].equals("kick"));
			return;
		case "tick":
			s.getScheduler().tick(Long.parseLong(w[1]));
			return;
		case "block":
			s.out.println(s.getWorld(w[1]).getBlockAt(num(w[2]), num(w[3]), num(w[4])));
			return;
		case "event":
			fireNamed(s, w);
			return;
		case "see":
			see(s, s.getPlayer(w[1]));
			return;
		}
		Player p = s.getPlayer(w[0]);
		if (p == null)
			throw new IllegalArgumentException("no player or verb " + w[0]);
		if (w[1].startsWith("/")) {
			p.performCommand(line.substring(line.indexOf('/') + 1));
			return;
		}
		Block b = w.length > 4 && !w[1].equals("damage") ? p.getWorld().getBlockAt(num(w[2]), num(w[3]), num(w[4])) : null;
		switch (w[1]) {
		case "give":
			p.getInventory().addItem(new ItemStack(Material.valueOf(w[2])));
			return;
		case "hold":
			p.getInventory().held = num(w[2]);
			return;
		case "right":
		case "left":
			Action a = Action.valueOf(w[1].toUpperCase() + (b == null ? "_CLICK_AIR" : "_CLICK_BLOCK"));
			said(s, "click", s.fire(new PlayerInteractEvent(a, p.getInventory().getItemInMainHand(), b), p, b));
			return;
		case "place":
			place(s, p, b, w, line);
			return;
		case "break":
			if (!said(s, "break", s.fire(new BlockBreakEvent(), p, b)).isCancelled())
				b.setType(Material.AIR);
			return;
		case "move":
			Location to = new Location(p.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
					Double.parseDouble(w[4]), p.location.getYaw(), p.location.getPitch());
			int teleports = p.teleports;
			if (!s.fire(new PlayerMoveEvent(p.getLocation(), to), p, null).isCancelled() && p.teleports == teleports)
				p.location = to;
			s.out.println(p.getName() + " is at " + p.location);
			return;
		case "damage":
			EntityDamageEvent d = said(s, "damage",
					s.fire(new EntityDamageEvent(EntityDamageEvent.DamageCause.valueOf(w[2]), Double.parseDouble(w[3])), p, null));
			if (!d.isCancelled())
				p.health = Math.max(0, p.health - d.getFinalDamage());
			s.out.println(p.getName() + " has health " + p.health);
			return;
		case "sneak":
			p.sneaking = w[2].equals("on");
			return;
		case "fly":
			if (!said(s, "flight", s.fire(new PlayerToggleFlightEvent(!p.flying), p, null)).isCancelled())
				p.flying = !p.flying;
			return;
		case "gamemode":
			p.setGameMode(GameMode.valueOf(w[2].toUpperCase()));
			return;
		}
		throw new IllegalArgumentException("unknown verb " + w[1]);
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}

	private static <T extends Event> T said(Server s, String what, T e) {
		s.out.println(what + (e.isCancelled() ? " cancelled" : " done"));
		return e;
	}

	/** place X Y Z MATERIAL [FACING] [line1|line2|line3|line4]: a sign gets its lines through SignChangeEvent. */
	private static void place(Server s, Player p, Block b, String[] w, String line) {
		Material was = b.type;
		b.setType(Material.valueOf(w[5]));
		if (w.length > 6)
			b.facing = BlockFace.valueOf(w[6]);
		if (said(s, "place", s.fire(new BlockPlaceEvent(), p, b)).isCancelled()) {
			b.setType(was);
			return;
		}
		if (b.type == Material.WALL_SIGN || b.type == Material.SIGN_POST) {
			String typed = w.length > 7 ? line.substring(line.indexOf(w[7], line.indexOf(" " + w[6] + " ") + 1)) : "";
			String[] lines = Arrays.copyOf((typed + "|||").split("\\|", -1), 4);
			if (!s.fire(new SignChangeEvent(lines), p, b).isCancelled())
				b.lines = lines;
		}
		s.out.println(b);
	}

	/** event NAME [PLAYER]: one of the server's own events, as the world or that player brings it about. */
	private static void fireNamed(Server s, String[] w) throws ReflectiveOperationException {
		for (String pk : new String[] { "weather", "entity", "block", "player", "world" })
			try {
				Event e = (Event) Class.forName("org.bukkit.event." + pk + "." + w[1]).getDeclaredConstructor().newInstance();
				said(s, w[1], s.fire(e, w.length > 2 ? s.getPlayer(w[2]) : null, null));
				return;
			} catch (ClassNotFoundException e) {
				continue;
			}
		throw new ClassNotFoundException(w[1]);
	}

	/** What the player sees now. */
	private static void see(Server s, Player p) {
		PrintStream o = s.out;
		o.println(p.getName() + " in " + p.location + " (world time " + p.getWorld().time + ")");
		o.println("mode " + p.gameMode + ", health " + p.health + ", food " + p.food + ", saturation " + p.saturation
				+ ", flight " + (p.allowFlight ? "allowed" : "not allowed") + (p.flying ? " flying" : "")
				+ (p.glowing ? ", glowing" : ""));
		o.println("action bar: " + p.actionBar);
		for (BossBar bar : s.bars)
			if (bar.players.contains(p))
				o.println("boss bar: " + Server.strip(bar.title) + " (" + bar.progress + ", " + bar.color + ")");
		if (p.scoreboard != null)
			for (Objective ob : p.scoreboard.objectives) {
				o.println("sidebar: " + Server.strip(ob.displayName));
				List<Map.Entry<String, Integer>> rows = new ArrayList<>(ob.scores.entrySet());
				rows.sort((x, y) -> y.getValue() - x.getValue());
				for (Map.Entry<String, Integer> row : rows)
					o.println("  " + row.getValue() + " " + Server.strip(row.getKey()));
			}
		for (int i = 0; i < p.getInventory().getSize(); i++)
			if (p.getInventory().getItem(i) != null)
				o.println("slot " + i + ": " + Server.strip(p.getInventory().getItem(i).toString()));
		for (Player h : p.hidden)
			o.println("hidden: " + h.getName());
	}
}
