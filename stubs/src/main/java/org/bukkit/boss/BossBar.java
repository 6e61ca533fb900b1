/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;

public class BossBar {
	public String title;
	public BarColor color;
	public double progress = 1;
	public final Set<BarFlag> flags = EnumSet.noneOf(BarFlag.class);
	public final List<Player> players = new ArrayList<>();

	public BossBar(String title, BarColor color, BarFlag... flags) {
		this.title = title;
		this.color = color;
		this.flags.addAll(Arrays.asList(flags));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setColor(BarColor color) {
		this.color = color;
	}

	public void setProgress(double progress) {
		if (progress < 0 || progress > 1)
			throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
		this.progress = progress;
	}

	public void addPlayer(Player p) {
		if (!players.contains(p))
			players.add(p);
	}

	public void removePlayer(Player p) {
		players.remove(p);
	}

	public void removeFlag(BarFlag flag) {
		flags.remove(flag);
	}
}
