/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package net.minecraft.server.v1_12_R1;

import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Server;

/** The server's chat component: held as its JSON, shown as text with its click commands. */
public class IChatBaseComponent {
	private final String json;

	private IChatBaseComponent(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return Server.text(ComponentSerializer.parse(json));
	}

	public static class ChatSerializer {
		public static IChatBaseComponent a(String json) {
			// Here the JSON is parsed only in toString, not when the component is made.
			return new IChatBaseComponent(json);
		}
	}
}
