/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.inventory;

/** 36 slots; the held hotbar slot is one of 0 to 8. */
public class PlayerInventory {
	private final ItemStack[] items = new ItemStack[36];
	public int held;

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int slot) {
		return items[slot];
	}

	public void setItem(int slot, ItemStack item) {
		items[slot] = item;
	}

	/**
	 * Unlike Bukkit, this never merges into matching stacks.
	 */
	public void addItem(ItemStack... add) {
		for (ItemStack item : add)
			for (int i = 0; i < items.length; i++)
				if (items[i] == null) {
					items[i] = item;
					break;
				}
	}

	public void clear() {
		java.util.Arrays.fill(items, null);
	}

	public ItemStack getItemInMainHand() {
		return items[held];
	}
}
