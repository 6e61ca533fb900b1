/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.inventory.meta;

public class BookMeta extends ItemMeta {
	private String title, author;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@Override
	public String toString() {
		return super.toString() + " '" + title + "' by " + author;
	}
}
