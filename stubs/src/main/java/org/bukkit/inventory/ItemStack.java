/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaBook;
import org.bukkit.inventory.meta.ItemMeta;

/** Equal when type, amount, durability and meta (name, book title and pages) are. */
public class ItemStack {
	private final Material type;
	private final int amount;
	private final short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
		meta = type == Material.WRITTEN_BOOK ? new CraftMetaBook() : new ItemMeta();
	}

	public Material getType() {
		return type;
	}

	public ItemMeta getItemMeta() {
		return meta.copy();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta.copy();
		// Always reports success and keeps the meta whatever the item type, unlike Bukkit, which
		// returns false when the meta does not suit the type.
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ItemStack && toString().equals(o.toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return type + (durability == 0 ? "" : ":" + durability) + " x" + amount + meta;
	}
}
