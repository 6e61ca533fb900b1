/*
 * Drives player jobs through whole server starts. arena() spends two starts on a main spawn, two
 * stages and an arena sign, and each test then runs a third start with players. Tests check the
 * printed output and players.yml. Because run joins its lines with newlines, a constant holding
 * several newline-separated lines, like ROUND or FINISH, becomes that many console lines. has,
 * matches and count check for a substring, a regex find and a number of occurrences.
 */
package com.evneto.gravity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * J15 to J28 on an arena of two stages: p1 (spawn 0,256,0, portal 5,240,5) and p2 (spawn
 * 100,256,100, portal 105,240,105), drawn in either order. The main spawn is 3,70,3 of world.
 */
class PlayerJobsTest extends ServerRun {
	/**
	 * STAGE lets x and z each be 0 or 100 on its own, so either stage spawn matches.
	 */
	static final String MAIN = "world 3.0 70.0 3.0 ", STAGE = "arena_10_64_0 (0|100)\\.0 256\\.0 (0|100)\\.0 ",
			SIGN = "world 10 64 0: WALL_SIGN 0 NORTH [Gravity]|[Min:2] [Drops:2]|", STATS = "plugins/KGBgravity/players.yml";
	/** bob and cat join from the sign; the round starts at tick 400, and one tick more passes. */
	static final String ROUND = "join bob\njoin cat\nbob right 10 64 0\ncat right 10 64 0\ntick 401";
	/** bob walks into both portals, which finishes the course in either order. */
	static final String FINISH = "bob move 5 240 5\nbob move 105 240 105";

	/** Start 1 builds the main spawn and the two stages, start 2 the arena sign at 10 64 0. */
	static void arena(String minMaxPointsMinutes) throws IOException {
		// The portals at 5 240 5 and 105 240 105 lie outside the stage areas. The spawns are where
		// ann stands at each /newspawnpoint: 0 256 0 after /goto, and 100 256 100 after the move.
		run("join ann op", "ann move 3 70 3", "ann /setmainlobby", "ann /goto gravityworld", "ann give WOOD_AXE",
				"ann hold 1", "ann left 0 250 0", "ann right 2 250 2", "ann place 5 240 5 PORTAL", "ann /newspawnpoint p1",
				"ann move 100 256 100", "ann left 100 250 100", "ann right 102 250 102", "ann place 105 240 105 PORTAL",
				"ann /newspawnpoint p2", "ann /quit", "tick 5");
		run("join ann op", "ann /newarena " + minMaxPointsMinutes, "ann place 10 64 1 STONE",
				"ann place 10 64 0 WALL_SIGN NORTH");
	}

	static void has(String out, String... parts) {
		for (String part : parts)
			assertTrue(out.contains(part), part + " not in:\n" + out);
	}

	static void matches(String out, String regex) {
		assertTrue(Pattern.compile(regex).matcher(out).find(), regex + " not in:\n" + out);
	}

	static int count(String out, String part) {
		// split with limit -1 keeps a trailing empty string, so a match at the very end still
		// counts: "x," split on "," gives two pieces, one occurrence. Pattern.quote makes part
		// literal.
		return out.split(Pattern.quote(part), -1).length - 1;
	}

	@Test
	void j15JoiningShowsStatsFromPlayersYmlGivesTheStarAndWelcomesAtTheMainSpawn() throws IOException {
		has(run("join bob", "tick 20"), "[bob] [Gravity] Main lobby spawn location is not set. Please inform server admin");
		arena("2 4 2 3");
		// The stats are written between starts, so this join reads them. 3 played games matches
		// done 2 plus unfinished 1, and Deaths shows fail.
		Files.write(Paths.get(STATS), "bob: {done: 2, unfinished: 1, fail: 4, perfect: 1, won: 1}".getBytes());
		String out = run("join bob", "see bob", "tick 19", "tick 1");
		has(out, "bob in " + MAIN, "mode SURVIVAL", "sidebar: Player Stats", "[3] Played Games", "[2] Times Finished",
				"Deaths >4<", "[1] Perfect Runs", "[1] Won", "VPA >1.25<", "slot 0: NETHER_STAR x1 \"Auto Join\"");
		assertTrue(out.indexOf("[bob] [Gravity] Welcome to gravity.") > out.indexOf("> tick 1\n"), out);
	}

	@Test
	void j16SignClickJoinsTheLobbyAndASneakingModOnlyListsThePlayers() throws IOException {
		arena("2 4 2 3");
		// ann is an op who sneaks, and her click only lists the players instead of joining.
		String out = run("join bob", "bob right 10 64 0", "tick 1", "see bob", "block world 10 64 0", "join ann op",
				"ann sneak on", "ann right 10 64 0");
		matches(out, "bob in " + STAGE);
		has(out, "sidebar: KGB Gravity", "8 #1  Waiting...", "4 #5  Waiting...", "0 your.site.host", "boss bar: 1/2 (",
				"action bar: Awaiting more players: 1/2", "slot 8: SLIME_BALL x1 \"Quit\"", SIGN + "In Lobby|1/4",
				"[ann] InArena: bob\n[ann] InSpec:\n");
	}

	@Test
	void j17AutoJoinStarJoinsTheFullestArena() throws IOException {
		arena("2 4 2 3");
		// bob joins the second arena, at 20 64 0. cat's click into the air, with what a new player
		// holds, is expected to send cat to that arena, the one with a player.
		has(run("join ann op", "ann /newarena 2 4 2 3", "ann place 20 64 1 STONE", "ann place 20 64 0 WALL_SIGN NORTH",
				"join bob", "bob right 20 64 0", "join cat", "cat right", "see cat"), "cat in arena_20_64_0 ");
	}

	@Test
	void j18CountdownAtMinPlayersStartsTheRoundAt400Ticks() throws IOException {
		arena("2 4 2 3");
		// The title must come right after the last tick, 20 + 379 + 1 = 400 ticks after the second
		// join. At tick 20 the boss bar reads 19 or 20 seconds.
		String out = run("join bob", "join cat", "bob right 10 64 0", "cat right 10 64 0", "block world 10 64 1",
				"tick 20", "see bob", "tick 379", "tick 1");
		has(out, "world 10 64 1: STAINED_GLASS 2", "[bob] sound ENTITY_EXPERIENCE_ORB_PICKUP pitch 2.0");
		matches(out, "boss bar: 00:(19|20) 2/4 \\(.*GREEN\\)");
		assertTrue(out.indexOf("[bob] title: p") > out.indexOf("> tick 1\n"), out);
	}

	@Test
	void j19RoundStartGivesItemsAndTitleAndEmptiesTheCourse() throws IOException {
		arena("2 4 2 3");
		String out = run(ROUND, "see bob", "block world 10 64 0", "block world 10 64 1", "block arena_10_64_0 1 250 1",
				"block arena_10_64_0 101 250 101");
		has(out, "[bob] title: p", "slot 3: INK_SACK:1 x1 \"Restart\"", "slot 8: SLIME_BALL x1 \"Quit\"",
				SIGN + "Started|", "world 10 64 1: STAINED_GLASS 11", "arena_10_64_0 1 250 1: AIR",
				"arena_10_64_0 101 250 101: AIR", "action bar: 1 of 2 [Map: p");
		matches(out, "boss bar: 0(3:00|2:59) Awaiting Lead\\. \\(.*BLUE\\)");
	}

	@Test
	void j20PortalsAdvanceStagesAndTheFirstFinishCutsTheRoundToTwoMinutes() throws IOException {
		arena("2 4 2 3");
		// Console prints a move's place after its event, so a portal that teleports shows as "bob
		// is at" a stage spawn. The second portal comes after 20 ticks, and 20 + 2380 = 2400
		// ticks, two minutes, later cat is at the main spawn.
		String out = run(ROUND, "bob move 5 240 5", "tick 20", "see bob", "bob move 105 240 105", "tick 20", "see bob",
				"see cat", "tick 2380", "see cat");
		matches(out, "\\[bob\\] title: p\\d / \nbob is at " + STAGE);
		has(out, "[Lead: bob] (Map: 1)", "action bar: 2 of 2 [Map: p", "[bob] [Gravity] GZ. You finish all etapes.",
				"flight allowed", "slot 0: WRITTEN_BOOK", "{/tpame bob}", "{/tpame cat}", "hidden: bob", "cat in " + MAIN);
		matches(out, "8 #1  \\[\\d+s\\] bob");
		assertFalse(out.contains(" failed: "), out);
	}

	/** bob's last portal hit was in arena 10's world; a portal in arena 20's world is no repeat of it. */
	@Test
	void aPortalInAnotherArenasWorldIsMeasuredAgainstNoEarlierHit() throws IOException {
		arena("2 4 2 3");
		// After finishing arena 10 and quitting, bob spectates arena 20 and steps onto its portal
		// at 5 240 5. bob stays there, as a spectator.
		String out = run("join ann op", "ann /newarena 2 4 2 3", "ann place 20 64 1 STONE", "ann place 20 64 0 WALL_SIGN NORTH",
				ROUND, FINISH, "bob /quit", "join dan", "join eve", "dan right 20 64 0", "eve right 20 64 0", "tick 401",
				"bob right 20 64 0", "bob move 5 240 5");
		has(out, "[bob] title: Spectator", "bob is at arena_20_64_0 5.0 240.0 5.0 ");
		assertFalse(out.contains(" failed: "), out);
	}

	@Test
	void j21LethalFallSendsBackToTheStageSpawnAndCountsAFail() throws IOException {
		arena("2 4 2 3");
		// 25 fall damage on 20 health is lethal, so it is cancelled and bob returns to a stage
		// spawn. The later substring check looks only after bob leaves, where fall damage is still
		// cancelled.
		String out = run(ROUND, "bob move 1 200 1", "bob damage FALL 25", "see bob", "bob /quit", "bob damage FALL 25");
		has(out, "[cat] [Gravity] bob fell to their death.", "damage cancelled\nbob has health 20.0");
		matches(out, "bob in " + STAGE);
		has(out.substring(out.indexOf("> bob /quit")), "damage cancelled");
		has(file(STATS), "fail: 1");
	}

	@Test
	void j22RestartItemBelowTheSpawnSendsBackAndCountsAFail() throws IOException {
		arena("2 4 2 3");
		String out = run(ROUND, "bob hold 3", "bob move 1 200 1", "bob right", "see bob", "bob /quit");
		has(out, "[cat] bob fell to their death.");
		matches(out, "bob in " + STAGE);
		has(file(STATS), "fail: 1");
	}

	@Test
	void j23JoiningARunningArenaMakesAHiddenSpectator() throws IOException {
		arena("2 4 2 3");
		String out = run(ROUND, "join dan", "dan right 10 64 0", "see dan", "see cat");
		has(out, "[dan] title: Spectator / You are currently spectating this arena.", "flight allowed",
				"{/tpame bob}", "{/tpame cat}", "hidden: dan");
		matches(out, "dan in " + STAGE);
		// The regex dot matches no newline, so slot 8 must directly follow slot 0, which means
		// slots 1 to 7 are empty.
		matches(out, "slot 0: WRITTEN_BOOK.*\nslot 8: SLIME_BALL x1 \"Quit\"");
	}

	@Test
	void j24TpameTakesFinishersAndSpectatorsToAPlayer() throws IOException {
		arena("2 4 2 3");
		// cat, still playing, stays at 1 200 1 after /tpame. Once bob has finished, bob and the
		// spectator dan both reach cat there.
		String out = run(ROUND, "join dan", "dan right 10 64 0", "cat move 1 200 1", "cat /tpame bob", "see cat", FINISH,
				"bob /tpame cat", "dan /tpame cat", "see bob", "see dan");
		has(out, "cat in arena_10_64_0 1.0 200.0 1.0 ", "bob in arena_10_64_0 1.0 200.0 1.0 ",
				"dan in arena_10_64_0 1.0 200.0 1.0 ");
	}

	/** Also the known fault: a finished player's action bar while the first round task runs. */
	@Test
	void j25TimeUpSendsAllToTheMainSpawnWithStatsFireworksAndTheLobbyBack() throws IOException {
		// A one-minute round. bob finishes at once, and 20 + 1200 ticks after tick 401 time is up.
		// Then 300 ticks later the lobby takes cat again.
		arena("2 4 2 1");
		String out = run(ROUND, FINISH, "tick 20", "see bob", "see cat", "tick 1200", "see bob", "see cat",
				"block world 10 64 0", "block world 10 64 1", "block arena_10_64_0 1 250 1",
				"block arena_10_64_0 101 250 101", "tick 300", "see bob", "cat right 10 64 0", "see cat");
		has(out, "action bar: Your all done");
		matches(out, "action bar: 1 of 2 \\[Map: p\\d\\] \\d\\d:\\d\\d \\[Top Player:");
		has(out, "bob in " + MAIN, "cat in " + MAIN, "[1] Won", "[1] Perfect Runs", "VPA >0.00000<",
				SIGN + "In Lobby|0/4", "world 10 64 1: STAINED_GLASS 5", ": STAINED_GLASS 3", "8 #1  Waiting...");
		// Exactly one of the six "see" reports may show a glowing player.
		assertEquals(1, count(out, ", glowing"));
		assertEquals(9, count(out, "Firework spawned at " + MAIN));
		has(file(STATS), "bob:\n  done: 1\n  perfect: 1\n  won: 1\n", "cat:\n  unfinished: 1\n");
	}

	@Test
	void j26QuitAndTheQuitItemLeaveArenaOrSpectatingForTheMainSpawn() throws IOException {
		has(run("join bob", "bob /quit"), "[bob] [Gravity] Main lobby spawn location is not set.");
		arena("2 4 2 3");
		// dan leaves spectating with /quit, and cat leaves by right-clicking with the quit item in
		// slot 8 held. Afterwards no player may still be hidden.
		String out = run(ROUND, "join dan", "dan right 10 64 0", "dan /quit", "cat hold 8", "cat right", "see dan",
				"see cat", "see bob");
		has(out, "dan in " + MAIN, "cat in " + MAIN, "[1] Played Games");
		assertFalse(out.contains("hidden:"), out);
		has(file(STATS), "cat:\n  unfinished: 1\n");
	}

	@Test
	void j27LeavingTheServerCountsAndTheLastLeaverEndsTheRound() throws IOException {
		arena("2 4 2 3");
		String out = run(ROUND, "quit cat", "block world 10 64 0", "kick bob", "block world 10 64 0",
				"block world 10 64 1");
		has(out, SIGN + "Started|", SIGN + "In Lobby|0/4", "world 10 64 1: STAINED_GLASS 5");
		has(file(STATS), "bob:\n  unfinished: 1\n", "cat:\n  unfinished: 1\n");
	}

	@Test
	void j28ProtectionsCancelBuildingFlyingWorldEventsAndHarmfulDamage() throws IOException {
		arena("2 4 2 3");
		// Every listed event name ends in "Event", so "Event cancelled" counts them, and all 11
		// must be cancelled. The three damage lines follow bob's joining the lobby.
		String out = run("join bob", "bob place 1 64 1 STONE", "bob break 10 64 0", "bob fly", "event CreatureSpawnEvent",
				"event PlayerDropItemEvent bob", "event WeatherChangeEvent", "event LeavesDecayEvent",
				"event BlockSpreadEvent", "event BlockFormEvent", "event BlockGrowEvent", "event BlockBurnEvent",
				"event StructureGrowEvent", "event EntityRegainHealthEvent bob", "event FoodLevelChangeEvent bob",
				"bob right 10 64 0", "bob damage ENTITY_EXPLOSION 5", "bob damage VOID 5", "bob damage FIRE 5", "see bob");
		has(out, "You can't do that.\nplace cancelled", "You can't do that.\nbreak cancelled", "flight cancelled",
				"health 20.0, food 20, saturation 40.0");
		assertEquals(11, count(out, "Event cancelled"));
		assertEquals(3, count(out, "damage cancelled"));
	}

	@Test
	void countdownFallsBackWhenPlayersLeaveAndAFullLobbyIgnoresClicks() throws IOException {
		// With a maximum of 2, dan's click leaves dan at the main spawn. cat's /quit drops the
		// lobby below the minimum, so 400 ticks pass with no title.
		arena("2 2 2 3");
		String out = run("join bob", "join cat", "join dan", "bob right 10 64 0", "cat right 10 64 0",
				"dan right 10 64 0", "see dan", "block world 10 64 0", "cat /quit", "tick 400", "see bob",
				"block world 10 64 1", "tick 20", "see bob");
		has(out, "dan in " + MAIN, SIGN + "In Lobby|2/2", "world 10 64 1: STAINED_GLASS 5",
				"action bar: Awaiting more players: 1/2");
		matches(out, "boss bar: 1/2 \\(.*BLUE\\)");
		assertFalse(out.contains("title:"), out);
	}

	@Test
	void restartAtSpawnHeightAndNonLethalFallsGoThroughAndNoFailsShowVpaZero() throws IOException {
		arena("2 4 2 3");
		// At spawn height the restart item does nothing. 5 fall damage is not lethal and is dealt,
		// and with no fail the finish counts as a perfect run.
		String out = run(ROUND, "bob hold 3", "bob right", "bob damage FALL 5", FINISH, "bob /quit", "see bob");
		has(out, "damage done\nbob has health 15.0", "[1] Perfect Runs", "VPA >0.00000<");
		assertFalse(out.contains("fell to their death"), out);
	}
}
