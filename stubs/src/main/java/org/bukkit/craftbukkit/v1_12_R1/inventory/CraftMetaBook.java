/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_12_R1.IChatBaseComponent;

import org.bukkit.inventory.meta.BookMeta;

/** The server's own book meta, whose pages the plug-in writes through the public field. */
public class CraftMetaBook extends BookMeta {
	public List<IChatBaseComponent> pages = new ArrayList<>();

	@Override
	public CraftMetaBook copy() {
		CraftMetaBook meta = (CraftMetaBook) super.copy();
		meta.pages = new ArrayList<>(pages);
		return meta;
	}

	@Override
	public String toString() {
		return super.toString() + ": " + pages;
	}
}
