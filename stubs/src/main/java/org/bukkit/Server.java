/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.block.Block;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/**
 * The server: worlds in folders of the working directory, online players, plug-ins loaded each
 * through a class loader of its own, their commands, events and scheduler.
 */
public class Server {
	public final PrintStream out;
	final Map<String, World> worlds = new LinkedHashMap<>();
	final Map<String, Player> players = new LinkedHashMap<>();
	final List<BossBar> bars = new ArrayList<>();
	final ScoreboardManager scoreboards = new ScoreboardManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final List<Plugin> plugins = new ArrayList<>();
	private final Map<String, Object[]> commands = new HashMap<>(); // lower-case name: plugin, command
	private final Logger log = Logger.getLogger("Minecraft");

	public Server(PrintStream out, List<File> pluginFiles) {
		this.out = out;
		Bukkit.server = this;
		log.setUseParentHandlers(false);
		for (Handler h : log.getHandlers())
			log.removeHandler(h);
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord r) {
				out.println("[log] " + r.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		createWorld(new WorldCreator("world"));
		for (File f : pluginFiles)
			try {
				load(f);
			} catch (Exception e) {
				out.println("could not load " + f + ": " + e);
				e.printStackTrace(out);
			}
	}

	/** Reads plugin.yml from the jar or classes folder and enables the plug-in's main class. */
	@SuppressWarnings("unchecked")
	private void load(File file) throws Exception {
		PluginLoader loader = new PluginLoader(file.getAbsoluteFile().toURI().toURL());
		Map<String, Object> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		Plugin plugin = (Plugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.server = this;
		plugin.dataFolder = new File("plugins", (String) yml.get("name"));
		for (String name : ((Map<String, Object>) yml.get("commands")).keySet())
			commands.put(name.toLowerCase(), new Object[] { plugin, new Command(name) });
		plugins.add(plugin);
		out.println("Enabling " + yml.get("name") + " " + yml.get("version"));
		plugin.onEnable();
	}

	/** Loads the plug-in's own classes itself, so each start gets fresh static fields. */
	private static class PluginLoader extends URLClassLoader {
		PluginLoader(URL url) {
			super(new URL[] { url }, Server.class.getClassLoader());
		}

		@Override
		public URL findResource(String name) {
			return super.findResource(name);
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c != null)
					return c;
				try {
					return findClass(name);
				} catch (ClassNotFoundException e) {
					return super.loadClass(name, resolve);
				}
			}
		}
	}

	public void stop() throws IOException {
		for (Plugin p : plugins)
			p.onDisable();
		for (World w : worlds.values())
			w.save();
		out.println("Server stopped");
	}

	/** Colour codes are left out of what the console shows. */
	public static String strip(String s) {
		return s.replaceAll("\u00a7.", "");
	}

	/** Components as text, each click command in braces after its text. */
	public static String text(BaseComponent... components) {
		StringBuilder b = new StringBuilder();
		for (BaseComponent c : components) {
			if (c instanceof TextComponent)
				b.append(((TextComponent) c).getText().replace("\n", " "));
			if (c.getClickEvent() != null)
				b.append("{").append(c.getClickEvent().getValue()).append("}");
			if (c.getExtra() != null)
				b.append(text(c.getExtra().toArray(new BaseComponent[0])));
		}
		return strip(b.toString());
	}

	public <T extends Event> T fire(T event, Player player, Block block) {
		event.player = player;
		event.block = block;
		return pluginManager.callEvent(event);
	}

	/** A line "name args" to the plug-in that has the command, as a player typing "/name args". */
	public boolean dispatch(Player p, String line) {
		String[] words = line.trim().split(" +");
		Object[] cmd = commands.get(words[0].toLowerCase());
		if (cmd == null) {
			p.sendMessage("Unknown command. Type \"/help\" for help.");
			return false;
		}
		String[] args = new String[words.length - 1];
		System.arraycopy(words, 1, args, 0, args.length);
		try {
			// A false result goes no further here; Bukkit would also send the sender the command's
			// usage from plugin.yml.
			return ((Plugin) cmd[0]).onCommand(p, (Command) cmd[1], words[0], args);
		} catch (RuntimeException e) {
			// Only the console hears of a failure; Bukkit also tells the sender that an internal
			// error occurred.
			out.println("command " + words[0] + " failed: " + e);
			return false;
		}
	}

	public Player join(String name, boolean op) {
		Player p = new Player(name, op, new Location(getWorld("world"), 0, 64, 0));
		players.put(name, p);
		fire(new PlayerJoinEvent(), p, null);
		return p;
	}

	public void leave(Player p, boolean kicked) {
		fire(kicked ? new PlayerKickEvent() : new PlayerQuitEvent(), p, null);
		p.online = false;
		players.remove(p.getName());
		for (BossBar bar : bars)
			bar.removePlayer(p);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** Loads the world from its folder, or makes an empty world and its folder. */
	public World createWorld(WorldCreator creator) {
		World w = worlds.get(creator.name);
		if (w == null)
			try {
				worlds.put(creator.name, w = new World(creator.name));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		return w;
	}

	/** Refused while players are in the world; with save, its blocks go to its folder. */
	public boolean unloadWorld(World w, boolean save) {
		// Bukkit also refuses to unload its first world and fires WorldUnloadEvent; here neither
		// happens, so "world" can be unloaded once empty.
		if (!w.getPlayers().isEmpty() || worlds.get(w.getName()) != w)
			return false;
		worlds.remove(w.getName());
		try {
			if (save)
				w.save();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
