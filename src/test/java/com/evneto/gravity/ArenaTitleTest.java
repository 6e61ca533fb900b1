/*
 * Shows that /addarenatitle is refused before any point exists and otherwise titles the newest
 * point, keeping a trailing space after the joined words. In a second start, that title appears to
 * the player once the one-minute round begins at tick 400.
 */
package com.evneto.gravity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArenaTitleTest extends ServerRun {

	@Test
	void titleGoesToTheNewestPointAndIsShownWhenItsStageStarts() throws Exception {
		String out = run("join alice op", "alice /setmainlobby", "alice /goto gravityworld",
				"alice /addarenatitle Big Drop", "alice give WOOD_AXE", "alice hold 1", "alice left 0 250 0", "alice right 1 250 1",
				"alice /newspawnpoint p1", "alice /addarenatitle Big Drop", "alice /quit", "tick 5");
		assertTrue(out.contains("[alice] [Gravity] There is no arena point yet."), out);
		assertTrue(out.contains("[alice] [Gravity] Point p1 now has the title 'Big Drop '."), out);
		assertTrue(file("plugins/KGBgravity/arena.yml").contains("arenatitle:\n  p1: 'Big Drop '"));

		out = run("join alice op", "alice /newarena 1 2 1 1", "alice place 10 64 1 STONE",
				"alice place 10 64 0 WALL_SIGN NORTH", "alice right 10 64 0", "tick 400");
		assertTrue(out.contains("[alice] title: Big Drop  / "), out);
	}
}
