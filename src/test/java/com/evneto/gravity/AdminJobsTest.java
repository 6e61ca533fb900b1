/*
 * Drives admin commands through whole server starts. Each run call starts the server once, feeds
 * it console lines and returns what it printed, and the tests then check that output and the files
 * left behind, chiefly arena.yml. The server folder is emptied only before each test, so within
 * one test a later run sees all that an earlier one saved. points() and arena() build on this:
 * arena() calls points() and then a second start.
 */
package com.evneto.gravity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/** J2 to J14 of JOBS.md (but J9), each run from the console. */
class AdminJobsTest extends ServerRun {

	/**
	 * A prefixes a console query of one block in arena_10_64_0. The tests expect that world for
	 * the arena whose sign is at 10 64 0, and arena_20_64_0 for a sign at 20 64 0.
	 */
	static final String YML = "plugins/KGBgravity/arena.yml", A = "block arena_10_64_0 ";
	/**
	 * The sign as printed after /newarena 2 4 2 3. [Min:2] and [Drops:2] echo the minimum players
	 * and the point count, and 0/4 means no player of the maximum 4.
	 */
	static final String SIGN = "world 10 64 0: WALL_SIGN 0 NORTH [Gravity]|[Min:2] [Drops:2]|In Lobby|0/4";
	/**
	 * Queries a corner and the centre of each stage: 0 and 10 are first corners, and 1 and 11 are
	 * the centres, where the portals stand.
	 */
	static final String[] STAGES = { A + "0 250 0", A + "1 250 1", A + "10 250 10", A + "11 250 11" };

	/**
	 * Builds a new array with a's lines followed by b's, so a caller's array can be reused
	 * unchanged.
	 */
	static String[] and(String[] a, String... b) {
		String[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** Main spawn at 3 64 3; in gravityWorld a stone at 5 100 5 and points p1 (area 0..2 250 0..2) and p2 (10..12 250 10..12), a portal in each centre. */
	static String points(String... more) throws Exception {
		// The order counts here. /setmainlobby must come before /goto gravityworld, which lands at
		// 0 256 0. Each /newspawnpoint takes the player's place as spawn and the last two axe
		// clicks as area, so the move to 11 256 11 gives p2 its spawn.
		return run(and(new String[] { "join alice op", "alice move 3 64 3", "alice /setmainlobby", "alice /goto gravityworld",
				"alice give WOOD_AXE", "alice hold 1", "alice place 5 100 5 STONE", "alice left 2 250 2", "alice right 0 250 0",
				"alice place 1 250 1 PORTAL", "alice /newspawnpoint p1", "alice move 11 256 11", "alice left 10 250 10",
				"alice right 12 250 12", "alice place 11 250 11 PORTAL", "alice /newspawnpoint p2" }, more));
	}

	/** The points, a restart, /newarena 2 4 2 3 and a wall sign at 10 64 0 of world on a stone. */
	static String arena(String... more) throws Exception {
		// The first start ends in a restart because /newarena right after new points only asks for
		// one. The wall sign at 10 64 0 needs the stone at 10 64 1.
		points("alice /quit", "tick 5");
		return run(and(new String[] { "join alice op", "alice /newarena 2 4 2 3", "alice place 10 64 1 STONE",
				"alice place 10 64 0 WALL_SIGN NORTH" }, more));
	}

	/** The first stage of the course is filled (glass data 2, centre data 3), the other emptied. */
	static void oneStageFilled(String out) {
		// Stage order is not fixed, so either stage may be the filled one, and the other's centre
		// must then be air.
		assertTrue(out.contains(" 0 250 0: STAINED_GLASS 2") && out.contains(" 1 250 1: STAINED_GLASS 3") && out.contains(" 11 250 11: AIR")
				|| out.contains(" 10 250 10: STAINED_GLASS 2") && out.contains(" 11 250 11: STAINED_GLASS 3") && out.contains(" 1 250 1: AIR"), out);
	}

	@Test
	void setMainLobbySavesSpawnForJoiningPlayers() throws Exception {
		assertTrue(run("join alice op", "alice move 3 64 3", "alice /setmainlobby").contains("[alice] [Gravity] Your main spawn location is now set."));
		assertTrue(file(YML).contains("mainspawn: world,3.0,64.0,3.0,0.0,0.0"));
		assertTrue(run("join bob", "see bob").contains("bob in world 3.0 64.0 3.0 "));
	}

	@Test
	void gotoGravityWorldTeleportsAndHints() throws Exception {
		// Hint i is expected once ticks[i] + 1 ticks have passed since the one before. That is 20
		// ticks after the last /goto, then 120, 160, 160, 100 and 100.
		String[] hints = { "Welcome", "All arenas", "Fist", "Then", "Try", "To leave" }, ticks = { "19", "119", "159", "159", "99", "99" };
		String[] lines = { "join alice op", "alice /goto", "alice /goto gravityworld", "alice /setmainlobby", "tick 20", "alice /goto gravityworld", "see alice" };
		for (String t : ticks)
			lines = and(lines, "tick " + t, "tick 1");
		String out = run(lines);
		assertTrue(out.contains("[alice] [Gravity] Command needed is /goto gravityworld"));
		assertTrue(out.contains("[alice] [Gravity] You did not set main lobby spawn location. Please use '/setmainlobby' in order to continue."));
		assertTrue(out.contains("alice in gravityWorld 0.0 256.0 0.0 "));
		for (int i = 0; i < 6; i++)
			assertTrue(out.contains("> tick " + ticks[i] + "\n> tick 1\n[alice] [Gravity] " + hints[i]), out);
		assertTrue(file(YML).contains("updateWorlds: true"));
	}

	@Test
	void woodenAxeClicksSetCorners() throws Exception {
		// Splitting on the text yields five parts, so all four axe clicks in points() were
		// cancelled.
		assertTrue(points().split("click cancelled").length == 5);
		// The corners are stored smaller then larger, whichever click made them. Here left 2 250 2
		// and right 0 250 0 give 0,250,0 then 2,250,2, while in the next test left 1 2 3 and right
		// 4 5 6 keep their order.
		assertTrue(file(YML).contains("p1: 0,256,0,0.0,0.0,0,250,0,2,250,2\n"));
	}

	@Test
	void newSpawnPointSavesPointAndAnswersMistakes() throws Exception {
		String out = run("join alice op", "alice /setmainlobby", "alice /newspawnpoint p", "alice /goto gravityworld", "alice /newspawnpoint p",
				"alice give WOOD_AXE", "alice hold 1", "alice left 1 2 3", "alice right 4 5 6", "alice /newspawnpoint", "alice move 7 8 9",
				"alice /newspawnpoint p");
		assertTrue(out.contains("Your need to be in 'gravityWorld' to use this command! '/goto gravityWorld'"));
		assertTrue(out.contains("Your drop location is not set, use any 'Axe' witn left click and right click to define 'glass' removable blocks."));
		assertTrue(out.contains("[alice] [Gravity] You did not include point name"));
		assertTrue(out.contains("[alice] [Gravity] You created arena point with name p"));
		assertTrue(file(YML).contains("p: 7,8,9,0.0,0.0,1,2,3,4,5,6\narenatitle:\n  p: ''\narenasubtitle:\n  p: ''"));
	}

	@Test
	void pointsListPagesWithinRange() throws Exception {
		// One point per page. Both no page and page 0 give page 1, and page 9 with two points
		// gives the last page. The arrows name the pages around the shown one, even 0 and 3, and
		// the tp index counts from 0.
		String out = points("alice /pointsList", "alice /pointsList 0", "alice /pointsList 9");
		String first = "[alice] <<-{/pointsList 0}  1  ->>{/pointsList 2}   [tp:p1] {/pointsListtp 0}\n";
		assertTrue(out.contains("> alice /pointsList\n" + first + "> alice /pointsList 0\n" + first
				+ "> alice /pointsList 9\n[alice] <<-{/pointsList 1}  2  ->>{/pointsList 3}   [tp:p2] {/pointsListtp 1}\n"), out);
	}

	@Test
	void pointsListTpTeleportsToPoint() throws Exception {
		// Index 1 is p2, whose spawn was set at 11 256 11, and 2 is past the end of the two
		// points.
		String out = points("alice move 0 256 0", "alice /pointsListTP 1", "see alice", "alice /pointsListTP 2");
		assertTrue(out.contains("alice in gravityWorld 11.0 256.0 11.0 "));
		assertTrue(out.contains("[alice] [Gravity] Something is worng, this point index does not exsist"));
	}

	@Test
	void removePointAnswers() throws Exception {
		String out = points("alice /removepoint p1", "alice /removepoint p1", "alice /removepoint");
		assertTrue(out.contains("[alice] [Gravity] Point p1 removed.\n> alice /removepoint p1\n[alice] [Gravity] Point p1 does not exsist."));
		assertTrue(out.contains("[alice] [Gravity] Command usage need to be '/removepoint <pointName>'"));
		assertFalse(file(YML).contains("p1"));
	}

	@Test
	void leavingGravityWorldUnloadsItWhenEmpty() throws Exception {
		// While bob stays, alice's /quit cannot unload gravityWorld. After bob's /quit, the unload
		// message comes on the second tick and a block query then fails. blocks.txt still holding
		// the portal shows the world was saved first.
		String out = points("join bob op", "bob /goto gravityworld", "alice /quit", "tick 2", "block gravityWorld 1 250 1", "bob /quit", "tick 1",
				"tick 1", "block gravityWorld 1 250 1");
		assertTrue(out.contains("[alice] [Gravity] gravityWorld cannot be unloaded while there are players in it.\n"));
		assertTrue(out.contains("gravityWorld 1 250 1: PORTAL 0"));
		assertTrue(out.contains("> tick 1\n> tick 1\n[bob] [Gravity] gravityWorld is now unloaded.\n"));
		assertTrue(out.contains("> block gravityWorld 1 250 1\nerror:"));
		assertTrue(file("gravityWorld/blocks.txt").contains("PORTAL"));
	}

	@Test
	void newArenaWaitsForWallSign() throws Exception {
		assertTrue(points("alice /newarena 2 4 2 3", "alice /quit", "tick 5").contains("Your gravityWorld have pending changes. Please restart server"));
		// A fresh start. A missing fourth parameter and a zero are refused, and two valid calls
		// still leave a single sign in slot 1. Only the wall sign on the stone becomes an arena
		// sign, while the sign post at 10 64 5 stays blank.
		String out = run("join alice op", "alice /newarena 2 4 2", "alice /newarena 2 4 0 3", "alice /newarena 2 4 2 3", "alice /newarena 2 4 2 3",
				"see alice", "alice place 10 64 5 SIGN_POST", "alice place 10 64 1 STONE", "alice place 10 64 0 WALL_SIGN NORTH");
		assertTrue(out.contains("[alice] [Gravity] Parametars needed:"));
		assertTrue(out.contains("[alice] [Gravity] <minPl> <maxPl> <pointCount> <arenaLastInMinutes> cant be 0"));
		assertTrue(out.contains("[alice] [Gravity] /newarena <minPl>=2 <maxPl>=4 <pointCount>=2 <arenaLastInMinutes>=3"));
		assertTrue(out.contains("slot 1: SIGN x1") && !out.contains("slot 2:"));
		assertTrue(out.contains("world 10 64 5: SIGN_POST 0 NORTH |||\n") && out.contains(SIGN), out);
	}

	@Test
	void wallSignMakesArenaFromFreshCopy() throws Exception {
		String out = arena(and(STAGES, "join bob", "bob right 10 64 0", "see bob", "block world 10 64 1", A + "5 100 5"));
		assertTrue(out.contains(SIGN), out);
		assertTrue(file(YML).contains("signList:\n- 10,64,0,2,4,2,3\n"));
		assertTrue(out.contains("bob in arena_10_64_0 ") && out.contains("(world time 6000)"));
		assertTrue(out.contains("world 10 64 1: STAINED_GLASS 5") && out.contains("5 100 5: STONE 0"));
		// Differing uid.dat files show the arena world is its own copy of gravityWorld.
		assertNotEquals(file("gravityWorld/uid.dat"), file("arena_10_64_0/uid.dat"));
		oneStageFilled(out);
	}

	@Test
	void breakingArenaSignRemovesArena() throws Exception {
		String out = arena("join bob", "bob break 10 64 0", "bob right 10 64 0", "alice gamemode CREATIVE", "alice break 10 64 0",
				"alice gamemode SURVIVAL", "alice break 10 64 0", "block world 10 64 1", "see bob", "tick 1", "tick 1");
		assertTrue(out.contains("[bob] [Gravity] You can't do that."));
		assertTrue(out.contains("[alice] [Gravity] You need to be in a GameMode.SURVIVAL to do that."));
		assertTrue(out.contains("world 10 64 1: STAINED_GLASS 14") && out.contains("bob in world 3.0 64.0 3.0 "));
		assertTrue(out.contains("> tick 1\n> tick 1\n[alice] [Gravity] Arena removed."));
		assertFalse(new File("arena_10_64_0").exists() || file(YML).contains("10,64,0"));
	}

	@Test
	void restartRebuildsSignAndRecopiesArenas() throws Exception {
		// The sign is replaced by air and the stone by glass before the restart. The next start
		// therefore shows the sign rebuilt from arena.yml and the edited gravityWorld copied
		// again.
		arena("alice place 10 64 0 AIR", "alice /goto gravityworld", "alice place 5 100 5 GLASS", "alice /quit", "tick 5");
		String out = run(and(STAGES, "block world 10 64 0", A + "5 100 5"));
		assertTrue(out.contains(SIGN) && out.contains("5 100 5: GLASS 0"), out);
		oneStageFilled(out);
		assertTrue(file(YML).contains("updateWorlds: false"));
		FileUtils.deleteDirectory(new File("arena_10_64_0"));
		out = run();
		assertTrue(out.contains("ARENA WORLD FOLDER DO NOT EXSISTT >\\arena_10_64_0\\<!!!!") && out.contains("CREATING OF THIS ARENA IS SKIPPED!"), out);
	}
}
