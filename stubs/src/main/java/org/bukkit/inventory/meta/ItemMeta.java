/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.inventory.meta;

/** Its text (display name, and for books title and pages) is what ItemStack compares. */
public class ItemMeta implements Cloneable {
	private String displayName;

	public void setDisplayName(String name) {
		displayName = name;
	}

	public ItemMeta copy() {
		try {
			return (ItemMeta) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return displayName == null ? "" : " \"" + displayName + "\"";
	}
}
