package com.evneto.gravity;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaBook;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

public class Arena {
	/**
	 * Spectators. Values are always null; only the key set is read.
	 */
	HashMap<Player, Integer> spec = new HashMap<>();
	/**
	 * Set only by arenaStop. After that, addPlayer refuses every join.
	 */
	private boolean areneRemove = false;
	private int minIgraca = 2;
	private int maxIgrac = 5;
	private int maxPointa = 5;
	private int maxTimeBar = 300;
	/**
	 * Round length in ticks, which is seconds times 20. The constructor recomputes it, e.g. 5
	 * minutes gives 300 s and 6000 ticks.
	 */
	private int trajanjeArene = maxTimeBar * 20;
	private boolean arenastarted = false;
	/**
	 * Start of the round clock. It is moved to the current time when the round is shortened to two
	 * minutes.
	 */
	private Instant timerint;
	private Instant countdownStart;
	/**
	 * Start of the round for finish times. Unlike timerint, it is not reset when the round is
	 * shortened.
	 */
	private Instant timerPscore;

	private int roundTimerTask;
	private int countdownEndTask,roundEndTask,countdownTimerTask;// scheduler task ids

	/**
	 * Id of the waiting-message task. Only arenaStop cancels it.
	 */
	private int runActionTimer;
	private BossBar bossBar = Bukkit.createBossBar("", BarColor.BLUE, BarStyle.SOLID);
	/**
	 * True from the countdown start until the countdown fails or arenaEnd runs, so it stays true
	 * through a running round.
	 */
	private boolean preStart = false;
	/**
	 * Maps a racer to the number of stages cleared, from 0 to maxPointa. Below maxPointa, the
	 * value is also the index of the racer's current stage in pointiUareni.
	 */
	private HashMap<Player, Integer> playerState = new HashMap<>();
	/**
	 * Stage list for the current round. arenaEnd replaces it with a new random list.
	 */
	private ArrayList<ArenaPoint> pointiUareni;
	private World arenaWorld;
	private Objective objective;
	private Scoreboard nsb = Bukkit.getScoreboardManager().getNewScoreboard();
	private Scoreboard emptysb = Bukkit.getScoreboardManager().getNewScoreboard();
	/**
	 * The exact entry texts currently shown for places 1 to 5. Sidebar entries are keyed by their
	 * text, so the old text must be kept to reset a line before new text replaces it.
	 */
	private ArrayList<String> scores = new ArrayList<>();
	/**
	 * Counts countdown ticks so sounds can be timed. It is reset when the countdown ends and in
	 * arenaEnd.
	 */
	private int xtimes = 0;

	private ArenaPointList pointObj;
	Location signLocation;

	/**
	 * Makes the two-minute shortening happen at most once per round.
	 */
	private boolean didtimerdecreased = false;

	private int minuta;
	/**
	 * Highest stage count any racer has reached this round. The lead text changes only when
	 * someone passes it.
	 */
	private int curpoint = 0;
	private String leadnick = "§rAwaiting Lead.";

	/**
	 * Finish lines of up to five finishers, in finish order. Index 0 is the winner.
	 */
	private ArrayList<String> topstop = new ArrayList<>();

	ItemStack book;
	Block glass;

	/**
	 * Stores the settings and derives the round length from minutes. It then draws the first stage
	 * list, clears every drop area of that list and fills only the first one. Finally it lays out
	 * the sidebar and starts the waiting-message task.
	 */
	Arena(World world, ArenaPointList pointO, Location sign, int min, int max, int pcount, int minutes, Block glassBlock) {

		glass = glassBlock;
		minuta = minutes;
		maxTimeBar = minutes * 60;
		trajanjeArene = maxTimeBar * 20;
		maxPointa = pcount;
		signLocation = sign;
		minIgraca = min;
		maxIgrac = max;
		bossBar.setColor(BarColor.YELLOW);
		pointObj = pointO;
		arenaWorld = world;
		pointiUareni = pointObj.getRandomArenaPointList();

		for (ArenaPoint point : pointiUareni) {
			emptyDropPoint(point.getMinPoint(arenaWorld), point.getMaxPoint(arenaWorld));
		}

		refillDropPoint(pointiUareni.get(0).getMinPoint(arenaWorld), pointiUareni.get(0).getMaxPoint(arenaWorld));
		bossBar.removeFlag(BarFlag.CREATE_FOG);
		bossBar.removeFlag(BarFlag.DARKEN_SKY);
		bossBar.removeFlag(BarFlag.PLAY_BOSS_MUSIC);

		objective = nsb.registerNewObjective("scorebb", "dummy");
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		objective.setDisplayName("§c§lKGB §bGra§avi§ety");
		scores.add("§7§l#1§r  Waiting...");
		scores.add("§7§l#2§r  Waiting...");
		scores.add("§7§l#3§r  Waiting...");
		scores.add("§7§l#4§r  Waiting...");
		scores.add("§7§l#5§r  Waiting...");
		// Blank sidebar lines use different colour codes because each entry needs unique text.
		// Scores 9 down to 0 fix the line order from top to bottom.
		objective.getScore("§1").setScore(9);
		objective.getScore(scores.get(0)).setScore(8);
		objective.getScore(scores.get(1)).setScore(7);
		objective.getScore(scores.get(2)).setScore(6);
		objective.getScore(scores.get(3)).setScore(5);
		objective.getScore(scores.get(4)).setScore(4);
		objective.getScore("§2").setScore(3);
		objective.getScore("§8-------------").setScore(2);
		objective.getScore("§3").setScore(1);
		objective.getScore("§r"+pointObj.getSite()).setScore(0);

		actionTimer();

	}

	/**
	 * Every 20 ticks (one second), shows waiting racers the count against minIgraca, e.g.
	 * "Awaiting more players: 1/2". The task runs for the arena's whole life and only stays silent
	 * while preStart is true.
	 */
	void actionTimer() {
		this.runActionTimer = Bukkit.getScheduler().scheduleSyncRepeatingTask(KGBgravity.getInstance(), new Runnable() {

			@Override
			public void run() {
				if (preStart == false) {
					for (Player p : playerState.keySet()) {
						p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
								new TextComponent("Awaiting more players: " + playerState.size() + "/" + minIgraca));
					}
				} else {
					return;
				}

			}
		}, 0, 20);

	}

	/**
	 * Puts a late joiner in as a spectator at the first stage's spawn. The new spectator is hidden
	 * from racers and from other spectators. Racers who have finished and other spectators are
	 * hidden from it. It then gets the teleport book and the quit item in slot 8.
	 */
	void addSpecPlayer(Player p) {
		spec.put(p, null);
		p.setScoreboard(nsb);
		bossBar.addPlayer(p);
		Location loc = pointiUareni.get(0).getSpawnPoint(arenaWorld);
		p.teleport(loc);
		p.getInventory().clear();
		for (Player p2 : playerState.keySet()) {
			p2.hidePlayer(p);
			if (playerState.get(p2) == maxPointa) {
				p.hidePlayer(p2);
			}

		}
		for (Player p2 : spec.keySet()) {
			p2.hidePlayer(p);
			p.hidePlayer(p2);

		}

		p.getInventory().clear();
		p.getInventory().addItem(book);
		p.getInventory().setItem(8, KGBgravity.quitItem);
		p.setAllowFlight(true);
		p.sendTitle("Spectator", "You are currently spectating this arena.", 10, 70, 20);
		p.setAllowFlight(true);

	}

	/**
	 * Joins a player as a racer. If the arena is stopped, nothing happens. If a round is running,
	 * the player becomes a spectator. If the arena is full, the player is silently ignored.
	 */
	void addPlayer(Player p) {
		if (areneRemove)
			return;
		if (arenastarted) {

			addSpecPlayer(p);
			return;
		}

		if (playerState.size() + 1 > maxIgrac) {
			return;
		}
		p.setScoreboard(nsb);
		// The player is registered at stage 0 before tpPlayerToSpawn, because that method does
		// nothing for unregistered players.
		playerState.put(p, 0);
		bossBar.addPlayer(p);
		// While counting down, the countdown task owns the boss bar title, so the count is written
		// only before that.
		if (preStart == false)
			bossBar.setTitle(playerState.size() + "/" + minIgraca);
		KGBgravity.parenaList.put(p, this);
		tpPlayerToSpawn(p);
		p.getInventory().clear();
		KGBgravity.portanje.remove(p);
		// Reaching minIgraca starts the countdown and clears every racer's quit item. Later joins
		// call arenaPreStart again, which returns at once, but still clear inventories. For
		// example, with a minimum of 2, the first joiner keeps the quit item and the second join
		// clears both.
		if (playerState.size() >= minIgraca) {
			arenaPreStart();
			
			
			for (Player  pi: playerState.keySet()) {
				
				pi.getInventory().clear();
				
			}
		} else {

			p.getInventory().setItem(8, KGBgravity.quitItem);
		}

		Sign sign = (Sign) signLocation.getBlock().getState();
		sign.setLine(3, "§e" + playerState.size() + "§6/§a" + maxIgrac);
		sign.update();
		KGBgravity.listaPlejeraInfo.addPlayer(p);
		if (p.getGameMode().equals(GameMode.SURVIVAL) == false) {

			p.setGameMode(GameMode.SURVIVAL);
		}
		p.setHealth(20);
		p.setFlying(false);
		p.setAllowFlight(false);
	}

	/**
	 * Removes a racer outside a running round. The racer gets the rejoin item and their personal
	 * scoreboard back, and the state is saved through pointObj. If the last racer leaves, arenaEnd
	 * runs, which also cancels a pending countdown.
	 */
	void delPlayer(Player p) {
		p.getInventory().clear();
		p.getInventory().addItem(KGBgravity.rJoinItem);
		bossBar.removePlayer(p);
		KGBgravity.parenaList.remove(p);
		playerState.remove(p);
		spec.remove(p);
		KGBgravity.psb.get(p).reloadScores();
		p.setScoreboard(KGBgravity.psb.get(p).getSocreBoard());
		Sign sign = (Sign) signLocation.getBlock().getState();
		sign.setLine(3, "§e" + playerState.size() + "§6/§a" + maxIgrac);
		sign.update();
		pointObj.savePlayer(p, this);
		KGBgravity.listaPlejeraInfo.removePlayer(p);
		p.setFlying(false);
		p.setAllowFlight(false);
		checkArenaToStopOrNot();

	}

	/**
	 * Removes a spectator and restores visibility with every online player in both directions.
	 * arenaStop also uses it for racers.
	 */
	void delSpec(Player p) {
		p.getInventory().clear();
		p.getInventory().addItem(KGBgravity.rJoinItem);
		bossBar.removePlayer(p);
		spec.remove(p);
		
		KGBgravity.psb.get(p).reloadScores();
		p.setScoreboard(KGBgravity.psb.get(p).getSocreBoard());

		p.setFlying(false);
		p.setAllowFlight(false);

		if (p.getGameMode().equals(GameMode.SURVIVAL) == false) {
			p.setGameMode(GameMode.SURVIVAL);
		}
		for (Player p2 : Bukkit.getOnlinePlayers()) {
			p2.showPlayer(p);
			if (p.canSee(p2) == false) {
				p.showPlayer(p2);
			}
		}
	}

	/**
	 * Removes a racer during a round. arenaEnd does not cancel roundEndTask, so when the last
	 * racer leaves, the pending end task is cancelled here after ending the round.
	 */
	void delPlayerWhileRunning(Player p) {
		p.getInventory().clear();
		p.getInventory().addItem(KGBgravity.rJoinItem);
		bossBar.removePlayer(p);
		playerState.remove(p);
		spec.remove(p);
		KGBgravity.parenaList.remove(p);
		pointObj.savePlayer(p, this);
		KGBgravity.listaPlejeraInfo.removePlayer(p);
		KGBgravity.psb.get(p).reloadScores();
		p.setScoreboard(KGBgravity.psb.get(p).getSocreBoard());
		if (playerState.size() == 0) {
			this.arenaEnd();
			Bukkit.getScheduler().cancelTask(roundEndTask);
		}
		Sign sign = (Sign) signLocation.getBlock().getState();
		sign.setLine(3, "§e" + playerState.size() + "§6/§a" + maxIgrac);
		sign.update();
		p.setFlying(false);
		p.setAllowFlight(false);
		checkArenaToStopOrNot();
		
	}

	void checkArenaToStopOrNot() {

		if (playerState.size() == 0) {
			arenaEnd();
		}
	}

	/**
	 * Starts the 20-second countdown. It returns at once if a countdown or round is already under
	 * way. The leader text, top list and stage counter are reset here so each round starts clean.
	 */
	void arenaPreStart() {

		if (preStart == true) {
			return;
		}
		glass.setType(Material.STAINED_GLASS);
		glass.setData((byte) 2);
		curpoint = 0;
		leadnick = "§rAwaiting Lead.";
		topstop.clear();
		preStart = true;
		countdownStart = Instant.now();

		// After 400 ticks (20 s), it rechecks the racer count. Enough racers start the round. Too
		// few revert to waiting, with preStart false and the lobby glass value.
		countdownEndTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
			@Override
			public void run() {
				xtimes = 0;
				Bukkit.getScheduler().cancelTask(countdownTimerTask);
				if (playerState.size() >= minIgraca) {
					arenaStart();
				} else {
					bossBar.setTitle(playerState.size() + "/" + minIgraca);
					bossBar.setColor(BarColor.BLUE);
					preStart = false;
				glass.setType(Material.STAINED_GLASS);
				glass.setData((byte) 5);
				}
			}
		}, 20 * 20);
		// Each second, shows the remaining time and the racer count. The count is coloured by
		// state: full, enough, or too few. mm:ss formats remaining milliseconds, e.g. 5 s elapsed
		// gives 15000 ms and "00:15".
		countdownTimerTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(KGBgravity.getInstance(), new Runnable() {
			@Override
			public void run() {
				long diff = java.time.Duration.between(countdownStart, Instant.now()).toMillis();
				if (playerState.size() >= minIgraca) {
					if (playerState.size() == maxIgrac) {
						String tit = new SimpleDateFormat("mm:ss").format(new Date(20 * 1000 - diff)) + " §9"
								+ playerState.size() + "§r/" + maxIgrac;
						bossBar.setTitle(tit);
						actionChange("Starting in: " + tit);
					} else {
						String tit = new SimpleDateFormat("mm:ss").format(new Date(20 * 1000 - diff)) + " §a"
								+ playerState.size() + "§r/" + maxIgrac;
						bossBar.setTitle(tit);
						actionChange("Starting in: " + tit);
					}
				} else {

					String tit = new SimpleDateFormat("mm:ss").format(new Date(20 * 1000 - diff)) + " §c"
							+ playerState.size() + "§r/" + maxIgrac;
					bossBar.setTitle(tit);
					actionChange("Starting in: " + tit);
				}

				// Progress is diff divided by 20000 ms, e.g. 10 s gives 0.5. BossBar progress must
				// lie between 0 and 1, hence the clamps.
				double pr = 0.00005 * diff;
				if (pr < 0) {
					pr = 0;
				}
				// A lagging server can let more than 20 s pass before the last tick.
				if (pr > 1) {
					pr = 1;
				}
				bossBar.setProgress(pr);
				xtimes++;
				for (Player p : playerState.keySet()) {

					// xtimes is 1 on the first run, so sounds start only from tick 16, in the last
					// five seconds.
					switch (xtimes) {
					case 15:
					
						break;
					case 16:
						p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0);
					case 17:
						p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0);
					case 18:
						p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0);
					case 19:
						p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
					case 20:
						p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
					default:

						break;

					}
				}

			}
		}, 0, 20);
		bossBar.setColor(BarColor.GREEN);
	}

	void actionChange(String msg) {
		for (Player p : playerState.keySet()) {
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
		}
		for (Player p : spec.keySet()) {
			p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(msg));
		}
	}

	/**
	 * Starts the round. It builds the teleport book from the racers present now, gives each racer
	 * the restart item in slot 3 and quit in slot 8, clears all drop areas, and shows stage 0's
	 * title. It then schedules the end and the per-second display.
	 */
	void arenaStart() {

		// prepare tp book
		book = book();
		glass.setType(Material.STAINED_GLASS);
		glass.setData((byte) 11);

		for (Player p : playerState.keySet()) {
			p.getInventory().setItem(3, KGBgravity.restartItem);
			p.getInventory().setItem(8, KGBgravity.quitItem);
		}

		didtimerdecreased = false;
		// clear drop points
		for (ArenaPoint point : pointiUareni) {
			emptyDropPoint(point.getMinPoint(arenaWorld), point.getMaxPoint(arenaWorld));
		}
		ArenaPoint  po = pointiUareni.get(0);
		String title = po.getPointTitle();
		// An empty or missing title falls back to the stage name.
		if(title==null || title.isEmpty())title =po.getPointName();
		String subtitle = po.getPointSubTitle();
		for (Player p : playerState.keySet()) {
	
			p.sendTitle(title, subtitle, 10, 70, 20);
		}
		bossBar.setColor(BarColor.BLUE);
		arenastarted = true;
		timerint = Instant.now();
		timerPscore = Instant.now();
		// Ends the round after trajanjeArene ticks unless it is cancelled first by all racers
		// finishing, shortening, or the last racer leaving.
		roundEndTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {

			@Override
			public void run() {
				arenaEnd();
			}
		}, trajanjeArene);

		Sign sign = (Sign) signLocation.getBlock().getState();
		sign.setLine(2, "§aStarted");
		sign.update();

		roundTimerTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(KGBgravity.getInstance(), new Runnable() {
			@Override
			public void run() {
				// Remaining time is maxTimeBar*1000 minus elapsed. For example, 300 s with 45 s
				// gone gives 255000 ms, "04:15" and progress 1 - 45000/300000 = 0.85. Only the
				// lower clamp is needed, since elapsed time is not negative.
				long diff = java.time.Duration.between(timerint, Instant.now()).toMillis();
				// Once anyone finishes, the winner's line replaces the per-stage lead text set in
				// increasPlayer.
				if (topstop.size() > 0)
					leadnick = "[Top Player: §a" + topstop.get(0) + "§r]";
				bossBar.setTitle(new SimpleDateFormat("mm:ss").format(new Date(maxTimeBar * 1000 - diff)) + " "
						+ leadnick);
				double pr = 1 - (1.0 / (maxTimeBar * 1000)) * diff;
				if (pr < 0) {
					pr = 0;
				}
				bossBar.setProgress(pr);
				Sign sign = (Sign) signLocation.getBlock().getState();
				sign.setLine(3,
						"§e" + new SimpleDateFormat("mm:ss").format(new Date(maxTimeBar * 1000 - diff)));
				sign.update();
				for (Player p : playerState.keySet()) {

					// Players who finished have no stage left to show.
					if (playerState.get(p) >= maxPointa) {
						p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("Your all done"));
						continue;
					}
					// Stage numbers are shown 1-based.
					p.spigot().sendMessage(
							ChatMessageType.ACTION_BAR,
							new TextComponent(
									(playerState.get(p) + 1) + " of " + maxPointa + " [Map: §a"
											+ pointiUareni.get(playerState.get(p)).getPointName()
											+ "§r] " + "§e"
											+ new SimpleDateFormat("mm:ss").format(new Date(maxTimeBar * 1000 - diff))
											+ " " + leadnick));
				}
				// Spectators get only the time and the leader.
				for (Player p : spec.keySet()) {
					if (p.isValid()) {
						p.spigot().sendMessage(
								ChatMessageType.ACTION_BAR,

								new TextComponent("§e"
										+ new SimpleDateFormat("mm:ss").format(new Date(maxTimeBar * 1000 - diff))
										+ " " + leadnick));
					}
				}

			}
		}, 0, 20);

	}

	boolean isArenaRunning() {
		return arenastarted;
	}

	/**
	 * Resets the arena for a new round. It cancels the countdown tasks and the round timer,
	 * restores the sidebar placeholders, and sends spectators and racers to the main spawn. It
	 * then clears the drop areas, draws a new stage list, fills its first drop area, and returns
	 * the sign and glass to lobby state.
	 */
	void arenaEnd() {
		Bukkit.getScheduler().cancelTask(countdownEndTask);
		Bukkit.getScheduler().cancelTask(countdownTimerTask);
		xtimes = 0;
		// Each place line is removed by its current text before placeholders are set back at
		// scores 8 to 4.
		for(String key : scores) {
			
			nsb.resetScores(key);
		}
		scores.clear();
		scores.add("§7§l#1§r  Waiting...");
		scores.add("§7§l#2§r  Waiting...");
		scores.add("§7§l#3§r  Waiting...");
		scores.add("§7§l#4§r  Waiting...");
		scores.add("§7§l#5§r  Waiting...");
		objective.getScore(scores.get(0)).setScore(8);
		objective.getScore(scores.get(1)).setScore(7);
		objective.getScore(scores.get(2)).setScore(6);
		objective.getScore(scores.get(3)).setScore(5);
		objective.getScore(scores.get(4)).setScore(4);
		
		bossBar.setColor(BarColor.YELLOW);

		preStart = false;
		Bukkit.getScheduler().cancelTask(roundTimerTask);
		Location tpout = KGBgravity.mainSpawn;
		// The loop works on a copy because delSpec removes from spec, and changing a map while
		// iterating it throws ConcurrentModificationException.
		HashMap<Player, Integer> tmpspac = new HashMap<>(spec);
		for (Player p : tmpspac.keySet()) {
			if (p.isOnline() == false)
				continue;
			p.teleport(tpout);
			this.delSpec(p);
		}
			HashMap<Player, Integer> tmp = new HashMap<>(playerState);
		for (Player p : tmp.keySet()) {
			if (p.isOnline() == false)
				continue;
			// Racers who are offline or have no player info skip everything below, including the
			// teleport.
			if (KGBgravity.listaPlejeraInfo.getPlayer(p) == null)
					continue;
			// The winner, marked by setFirst in increasPlayer, glows for 15 s and gets nine
			// fireworks at ticks 1, 30, 60, 80, 90, 120, 130, 160 and 170.
			if (KGBgravity.listaPlejeraInfo.getPlayer(p).getFirst()) {

				p.setGlowing(true);
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						p.setGlowing(false);
					}
				}, 15 * 20);

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);
					}
				}, 8 * 20);
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);
					}
				}, (long) (8.5 * 20));

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);
					}
				}, 6 * 20);

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);
					}
				}, (long) (6.5 * 20));

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);
					}
				}, 4 * 20);

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);
					}
				}, (long) (4.5 * 20));

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);
					}
				}, 3 * 20);

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {

						fireWorkSp(tpout, p);

					}
				}, (long) (1.5 * 20));

				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {
					@Override
					public void run() {
						fireWorkSp(tpout, p);

					}
				}, 1L);

			}
			p.teleport(tpout);
			p.setFlying(false);
			p.setAllowFlight(false);
		

		}

		// clear drop points
		for (ArenaPoint point : pointiUareni) {
			emptyDropPoint(point.getMinPoint(arenaWorld), point.getMaxPoint(arenaWorld));
		}
		// New maps drop every Player reference, so maps handed out earlier by the getters no
		// longer reflect the arena.
		playerState = new HashMap<>();
		spec = new HashMap<>();
		pointiUareni = pointObj.getRandomArenaPointList();

		refillDropPoint(pointiUareni.get(0).getMinPoint(arenaWorld), pointiUareni.get(0).getMaxPoint(arenaWorld));
		arenastarted = false;
		glass.setType(Material.STAINED_GLASS);
		glass.setData((byte) 5);

		Sign sign = (Sign) signLocation.getBlock().getState();
		sign.setLine(2, "§aIn Lobby");
		sign.update();

	}

	/**
	 * Spawns one firework at the player if online, otherwise at pos. It uses two fixed colours
	 * fading to the second. Power 0 makes it burst soon after spawning.
	 */
	void fireWorkSp(Location pos, Player p) {
		if (p.isOnline() == true)
			pos = p.getLocation();

		Firework f = pos.getWorld().spawn(pos, Firework.class);
		FireworkMeta fm = f.getFireworkMeta();
		fm.addEffect(FireworkEffect.builder().flicker(false).trail(false).withColor(Color.fromRGB(16755200))
				.withColor(Color.fromRGB(5592575)).withFade(Color.fromRGB(5592575)).build());
		fm.setPower(0);
		f.setFireworkMeta(fm);

	}

	/**
	 * Advances a racer by one cleared stage, up to maxPointa, and heals them. It updates the
	 * leader and, on finishing, moves them to spectating the last stage and records their place.
	 * It then ends the round if all have finished, or shortens it once.
	 */
	void increasPlayer(Player p) {
		p.setHealth(20);
		if ((playerState.get(p) + 1) > maxPointa)
			return;
		playerState.put(p, playerState.get(p) + 1);
		// Counts grow by one at a time, so a single increment keeps curpoint at the highest count.
		// For example, with curpoint 2 a racer reaching 3 becomes the lead with "Map: 3".
		if (curpoint < playerState.get(p)) {
			curpoint++;
			leadnick = "§r[Lead: §a" + p.getName() + "§r] (Map: §a" + curpoint + "§r)";

		}

		if (playerState.get(p) == maxPointa) {
			// There is no stage at index maxPointa, so a finisher is placed at the last stage's
			// spawn, index maxPointa-1.
			Location loc = pointiUareni.get(playerState.get(p) - 1).getSpawnPoint(arenaWorld);
			p.teleport(loc);

			p.sendMessage(KGBgravity.prefix + "GZ. You finish all etapes.");

			
			for (Player p2 : playerState.keySet()) {
				p2.hidePlayer(p);
			}
			for (Player p2 : spec.keySet()) {
				p2.hidePlayer(p);

			}

			p.getInventory().clear();
			p.getInventory().addItem(book);
			p.getInventory().setItem(8, KGBgravity.quitItem);
			p.setAllowFlight(true);
			KGBgravity.listaPlejeraInfo.getPlayer(p).setDone();

			if (topstop.size() != 5) {

				// Finish time is whole seconds since timerPscore, e.g. 83.7 s is recorded as 83s.
				topstop.add("§6[" + (int) (java.time.Duration.between(timerPscore, Instant.now()).toMillis() / 1000)
						+ "s§6] §a" + p.getName());
				if (topstop.size() == 1) {

					KGBgravity.listaPlejeraInfo.getPlayer(p).setFirst();

				}
				
					// Place n uses scores index n-1 and sidebar score 9-n, e.g. second place uses
					// index 1 and score 7.
					nsb.resetScores(scores.get(topstop.size()-1));
				
				scores.set(topstop.size()-1,"§9§l#" + topstop.size() + "§r  " + topstop.get(topstop.size() - 1));
				Score scO = objective.getScore(scores.get(topstop.size()-1));
				switch (topstop.size()) {
				case 1:
					scO.setScore(8);
					break;
				case 2:
					scO.setScore(7);
					break;
				case 3:
					scO.setScore(6);
					break;
				case 4:
					scO.setScore(5);
					break;
				case 5:
					scO.setScore(4);
					break;

				}
			}

			
		} else {
			ArenaPoint  po = pointiUareni.get(playerState.get(p));
			String title = po.getPointTitle();
			if(title==null || title.isEmpty())title =po.getPointName();
			String subtitle = po.getPointSubTitle();
			p.sendTitle(title, subtitle, 10, 70, 20);
		}
		// arena end
		boolean arenaend = true;
		for (int s : playerState.values()) {
			if (s != maxPointa) {
				arenaend = false;
			}
		}
		// The round ends as soon as every racer in playerState has reached maxPointa.
		if (arenaend) {
			Bukkit.getScheduler().cancelTask(roundEndTask);
			Bukkit.getScheduler().cancelTask(roundTimerTask);
			this.arenaEnd();
			return;
		}
		if(didtimerdecreased)return;
		boolean decreastimer = false;
		for (int s : playerState.values()) {
			if (s == maxPointa) {
				decreastimer = true;
				didtimerdecreased = true;
				break;
			}

		}
		// The first finish cuts the round to two minutes only if more than two minutes remain. For
		// example, in a 300 s round a finish at 100 s leaves 200 s, so the clock restarts at 2:00.
		// A finish at 200 s leaves 100 s and changes nothing. didtimerdecreased is set either way,
		// so this is never retried.
		if (decreastimer && ((maxTimeBar * 1000) - java.time.Duration.between(timerint, Instant.now()).toMillis()) > 2
				* 1000 * 60) { // 2min je maximum od startovanja
			Bukkit.getScheduler().cancelTask(roundEndTask);
			Bukkit.getScheduler().cancelTask(roundTimerTask);
			timerint = Instant.now();
			// 2400 ticks is 120 s, matching the 2 * 1000 * 60 ms used by the replacement timer
			// below.
			roundEndTask = Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() {

				@Override
				public void run() {
					arenaEnd();
				}
			}, 2400);

			roundTimerTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(KGBgravity.getInstance(), new Runnable() {
				@Override
				public void run() {
					long diff = java.time.Duration.between(timerint, Instant.now()).toMillis();
					if (topstop.size() > 0)
						leadnick = "§r[Top Player: §a" + topstop.get(0) + "§r]";
					bossBar.setTitle(new SimpleDateFormat("mm:ss").format(new Date(2 * 1000 * 60 - diff)) + " "
							+ leadnick);
					double pr = 1 - ((1.0 / (2 * 1000 * 60)) * diff);
					if (pr < 0) {
						pr = 0;
					}
					bossBar.setProgress(pr);
					for (Player p : playerState.keySet()) {
						if (playerState.get(p) >= maxPointa) {
							p.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent("Your all done"));
						} else {
							p.spigot().sendMessage(
									ChatMessageType.ACTION_BAR,
									new TextComponent(
											(playerState.get(p) + 1) + " of " + maxPointa
													+ " [Map: §a"
													+ pointiUareni.get(playerState.get(p))
															.getPointName()
													+ "§r] "
													+ "§e"
													+ new SimpleDateFormat("mm:ss").format(
															new Date(2 * 1000 * 60 - diff))
													+ " " + leadnick));
						}
					}
					Sign sign = (Sign) signLocation.getBlock().getState();
					sign.setLine(3,
							"§e" + new SimpleDateFormat("mm:ss").format(new Date(2 * 1000 * 60 - diff)));
					sign.update();

				}
			}, 0, 20);

		}

	}

	/**
	 * Returns null for a player who is not racing in this arena.
	 */
	Integer getPlayerPointCount(Player p) {
		return playerState.get(p);
	}

	Integer getMaxArnaPoints() {
		return maxPointa;
	}

	void informPlayersOfArena(String msg) {
		for (Player p : playerState.keySet()) {
			p.sendMessage(msg);

		}

	}

	/**
	 * Does nothing for non-racers and for finishers, who have no stage left. Otherwise it
	 * teleports to the spawn of the current stage index.
	 */
	void tpPlayerToSpawn(Player p) {

		if (playerState.containsKey(p) == false)
			return;
		if (playerState.get(p) == maxPointa)
			return;
		Location loc = pointiUareni.get(playerState.get(p)).getSpawnPoint(arenaWorld);
		p.teleport(loc);

	}

	Location getPlayerToSpawn(Player p) {
		// Finished players have no stage spawn left, as in tpPlayerToSpawn.
		if (playerState.containsKey(p) == false || playerState.get(p) == maxPointa)
			return null;

		return pointiUareni.get(playerState.get(p)).getSpawnPoint(arenaWorld);

	}

	World getWorld() {
		return arenaWorld;
	}

	/**
	 * Fills the box from min to max, inclusive, with glass data 2, then overwrites a centre core
	 * with data 3. On each axis, a width of 0 or an even width gives one centre block. An odd
	 * width gives two blocks: the centre and the one below on X and Z, or the one above on Y. For
	 * example, x from 10 to 13 gives 10.5 and 11.5, truncated to blocks 10 and 11.
	 */
	void refillDropPoint(Location min, Location max) {
		Location loc = new Location(arenaWorld, 0, 0, 0);
		// If a min coordinate exceeds its max, that axis has no iterations and nothing is placed.
		for (double x = min.getX(); x <= max.getX(); x++) {

			for (double y = min.getY(); y <= max.getY(); y++) {
				for (double z = min.getZ(); z <= max.getZ(); z++) {
					loc.setX(x);
					loc.setY(y);
					loc.setZ(z);
					loc.getBlock().setType(Material.STAINED_GLASS);
					loc.getBlock().setData((byte) 2);
				}
			}

		}
		// glavni dropspot
		Location loc2 = new Location(arenaWorld, 0, 0, 0);
		Location minloc = new Location(arenaWorld, 0, 0, 0);
		Location maxloc = new Location(arenaWorld, 0, 0, 0);

		if (((int) max.getX()) - ((int) min.getX()) == 0) {

			minloc.setX(min.getX() + (max.getX() - min.getX()) / 2);
			maxloc.setX(min.getX() + (max.getX() - min.getX()) / 2);

		} else if ((((int) max.getX()) - ((int) min.getX())) % 2 == 0) {
			minloc.setX(min.getX() + (max.getX() - min.getX()) / 2);
			maxloc.setX(min.getX() + (max.getX() - min.getX()) / 2);

		} else {

			minloc.setX(min.getX() + (max.getX() - min.getX()) / 2 - 1);
			maxloc.setX(min.getX() + (max.getX() - min.getX()) / 2);

		}
		if (((int) max.getY()) - ((int) min.getY()) == 0) {

			minloc.setY(min.getY() + (max.getY() - min.getY()) / 2);
			maxloc.setY(min.getY() + (max.getY() - min.getY()) / 2);

		} else if ((((int) max.getY()) - ((int) min.getY())) % 2 == 0) {
			minloc.setY(min.getY() + (max.getY() - min.getY()) / 2);
			maxloc.setY(min.getY() + (max.getY() - min.getY()) / 2);

		} else {

			minloc.setY(min.getY() + (max.getY() - min.getY()) / 2);
			maxloc.setY(min.getY() + (max.getY() - min.getY()) / 2 + 1);

		}
		if (((int) max.getZ()) - ((int) min.getZ()) == 0) {

			minloc.setZ(min.getZ() + (max.getZ() - min.getZ()) / 2);
			maxloc.setZ(min.getZ() + (max.getZ() - min.getZ()) / 2);

		} else if ((((int) max.getZ()) - ((int) min.getZ())) % 2 == 0) {
			minloc.setZ(min.getZ() + (max.getZ() - min.getZ()) / 2);
			maxloc.setZ(min.getZ() + (max.getZ() - min.getZ()) / 2);

		} else {

			minloc.setZ(min.getZ() + (max.getZ() - min.getZ()) / 2 - 1);
			maxloc.setZ(min.getZ() + (max.getZ() - min.getZ()) / 2);

		}

		for (int x = (int) minloc.getX(); x <= (int) maxloc.getX(); x++) {

			for (int y = (int) minloc.getY(); y <= (int) maxloc.getY(); y++) {
				for (int z = (int) minloc.getZ(); z <= (int) maxloc.getZ(); z++) {
					loc2.setX(x);
					loc2.setY(y);
					loc2.setZ(z);
					loc2.getBlock().setType(Material.STAINED_GLASS);
					loc2.getBlock().setData((byte) 3);
				}
			}

		}

	}

	/**
	 * Sets every block in the inclusive box from min to max to air, using the same loop bounds as
	 * refillDropPoint.
	 */
	void emptyDropPoint(Location min, Location max) {
		Location loc = new Location(arenaWorld, 0, 0, 0);
		for (double x = min.getX(); x <= max.getX(); x++) {

			for (double y = min.getY(); y <= max.getY(); y++) {
				for (double z = min.getZ(); z <= max.getZ(); z++) {
					loc.setX(x);
					loc.setY(y);
					loc.setZ(z);
					loc.getBlock().setType(Material.AIR);
				}
			}

		}

	}

	Location getSignLocation() {

		return signLocation;
	}

	/**
	 * Builds a comma-separated "x,y,z,min,max,points,minutes" string with coordinates cast to int,
	 * e.g. "12,64,-3,2,5,5,5".
	 */
	String getSignString() {
		return (int) signLocation.getX() + "," + (int) signLocation.getY() + "," + (int) signLocation.getZ() + ","
				+ minIgraca + "," + maxIgrac + "," + maxPointa + "," + minuta;
	}

	/**
	 * Shuts the arena down for good. It sets areneRemove, cancels all five task ids including the
	 * waiting message, sends racers and spectators to the main spawn through delSpec, empties both
	 * maps, and sets the glass to its stopped value.
	 */
	public void arenaStop() {
		areneRemove = true;
		Bukkit.getScheduler().cancelTask(roundEndTask);
		Bukkit.getScheduler().cancelTask(roundTimerTask);
		Bukkit.getScheduler().cancelTask(countdownTimerTask);
		Bukkit.getScheduler().cancelTask(countdownEndTask);
		Bukkit.getScheduler().cancelTask(runActionTimer);
		Location tpout = KGBgravity.mainSpawn;
		HashMap<Player, Integer> tmp = new HashMap<>(playerState);
		for (Player p : tmp.keySet()) {
			if (p.isOnline() == false)
				continue;

			p.teleport(tpout);
			delSpec(p);

		}
		HashMap<Player, Integer> tmpspac = new HashMap<>(spec);
		for (Player p : tmpspac.keySet()) {
			p.teleport(tpout);
			delSpec(p);

			if(p.getGameMode().equals(GameMode.SURVIVAL)==false)p.setGameMode(GameMode.SURVIVAL);
			p.setFlying(false);
			p.setAllowFlight(false);
			p.setScoreboard(KGBgravity.psb.get(p).getSocreBoard());
		}

		playerState = new HashMap<>();
		spec = new HashMap<>();
		glass.setType(Material.STAINED_GLASS);
		glass.setData((byte) 14);

	}

	/**
	 * Builds a written book with one page listing the current racers, where clicking a name runs
	 * "/tpame <name>". The page is added to CraftMetaBook's pages field, read by reflection. The
	 * Bungee component is converted to a server chat component through its JSON form. It returns
	 * null if the field cannot be read.
	 */
	ItemStack book() {

		ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
		BookMeta bookMeta = (BookMeta) book.getItemMeta();
		List<IChatBaseComponent> pages;

		try {
			pages = (List<IChatBaseComponent>) CraftMetaBook.class.getDeclaredField("pages").get(bookMeta);

		} catch (ReflectiveOperationException ex) {
			ex.printStackTrace();
			return null;
		}
		// create text component

		TextComponent mainText = new TextComponent("");
		for (Player p : playerState.keySet()) {
			TextComponent textAddition = new TextComponent("§a[" + p.getName() + "]" + "\n");
			textAddition.setColor(ChatColor.RESET);
			textAddition.setClickEvent(
					new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpame " + p.getName()));
			mainText.addExtra(textAddition);
		}
		// Add page and set book name
		IChatBaseComponent page = IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(mainText));
		pages.add(page);
		bookMeta.setTitle("Tp Book");
		bookMeta.setAuthor("KGBgravity");
		book.setItemMeta(bookMeta);
		return book;

	}

	/**
	 * Returns the stage at the racer's current count, used as an index into pointiUareni.
	 */
	ArenaPoint getPointuAreni(Player p) {
		return pointiUareni.get(playerState.get(p));

	}

	/**
	 * Returns the live map, not a copy. Changes made by callers affect the arena, and arenaEnd
	 * replaces the map, so a held reference stops tracking it.
	 */
	HashMap<Player, Integer> getPlejeriuAreni() {
		return playerState;
	}

	HashMap<Player, Integer> getPlejeriuSpecu() {
		return spec;
	}

	int getPlayerCount() {
		return playerState.size();
	}

	int getMaxPlayerCount() {
		return maxIgrac;
	}

	boolean hasSpec(Player p) {
		return spec.containsKey(p);
	}

}
