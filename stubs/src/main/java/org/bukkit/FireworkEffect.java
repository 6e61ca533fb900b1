/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public class FireworkEffect {
	public final List<Color> colors = new ArrayList<>();
	public final List<Color> fades = new ArrayList<>();
	public boolean flicker, trail;

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private final FireworkEffect effect = new FireworkEffect();

		public Builder flicker(boolean b) {
			effect.flicker = b;
			return this;
		}

		public Builder trail(boolean b) {
			effect.trail = b;
			return this;
		}

		public Builder withColor(Color c) {
			effect.colors.add(c);
			return this;
		}

		public Builder withFade(Color c) {
			effect.fades.add(c);
			return this;
		}

		/**
		 * This returns the builder's own effect, even with no colour; Bukkit builds a new effect
		 * and refuses one with no colour.
		 */
		public FireworkEffect build() {
			return effect;
		}
	}
}
