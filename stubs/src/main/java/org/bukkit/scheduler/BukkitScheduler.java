/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Time moves only through tick(); due tasks run in the order (tick, id). */
public class BukkitScheduler {
	private final List<long[]> tasks = new ArrayList<>(); // id, due tick, period (0: once)
	private final List<Runnable> runs = new ArrayList<>();
	private long now;
	private int lastId;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/**
	 * A period of 0 runs the task only once here, unlike CraftBukkit's scheduler, which treats a
	 * period of 0 as every tick.
	 */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		tasks.add(new long[] { ++lastId, now + Math.max(1, delay), period });
		runs.add(task);
		return lastId;
	}

	public void cancelTask(int id) {
		for (int i = 0; i < tasks.size(); i++)
			if (tasks.get(i)[0] == id) {
				tasks.remove(i);
				runs.remove(i);
				return;
			}
	}

	public void tick(long count) {
		for (long end = now + count; now < end;) {
			now++;
			for (int next; (next = nextDue()) >= 0;) {
				long[] t = tasks.get(next);
				Runnable r = runs.get(next);
				if (t[2] > 0)
					t[1] += t[2];
				else
					cancelTask((int) t[0]);
				try {
					r.run();
				} catch (RuntimeException e) {
					Bukkit.getServer().out.println("task " + t[0] + " failed: " + e);
				}
			}
		}
	}

	private int nextDue() {
		int best = -1;
		for (int i = 0; i < tasks.size(); i++) {
			long[] t = tasks.get(i);
			if (t[1] <= now && (best < 0 || t[1] < tasks.get(best)[1]))
				best = i;
		}
		return best;
	}
}
