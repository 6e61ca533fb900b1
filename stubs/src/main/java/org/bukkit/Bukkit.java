/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static ScoreboardManager getScoreboardManager() {
		return server.scoreboards;
	}

	public static Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(server.players.values());
	}

	public static BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
		// The style argument is dropped in this stub, unlike Bukkit, whose bar keeps the given
		// BarStyle.
		BossBar bar = new BossBar(title, color, flags);
		server.bars.add(bar);
		return bar;
	}
}
