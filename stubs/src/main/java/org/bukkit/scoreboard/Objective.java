/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

/** Scores by entry text; an entry shows once its score is set. */
public class Objective {
	public DisplaySlot slot;
	public String displayName;
	public final Map<String, Integer> scores = new HashMap<>();

	public void setDisplaySlot(DisplaySlot slot) {
		this.slot = slot;
	}

	public void setDisplayName(String name) {
		displayName = name;
	}

	public Score getScore(String entry) {
		return new Score(this, entry);
	}
}
