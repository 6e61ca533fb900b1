/*
 * A first start enables the plug-in and writes arena.yml with its site line and updateWorlds:
 * false.
 */
package com.evneto.gravity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ServerRun {

	@Test
	void enablingWritesArenaYmlWithPlaceholders() throws Exception {
		assertTrue(run().contains("Enabling KGBgravity"));
		String yml = file("plugins/KGBgravity/arena.yml");
		assertTrue(yml.contains("yoursite: §cyour§e.§asite§e.§bhost"), yml);
		assertTrue(yml.contains("updateWorlds: false"), yml);
	}
}
