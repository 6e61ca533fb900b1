/*
 * Builds a per-player sidebar scoreboard of statistics read from an ArenaPointList. The
 * constructor registers a sidebar objective, then writes six stat lines and the fixed spacer and
 * footer lines. reloadScores removes the six previous stat lines by their exact text before
 * rewriting them, so the scores list must hold the lines that were last written.
 */
package com.evneto.gravity;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

@SuppressWarnings("deprecation")
public class PlayerScoreboard {

	private Player pl;
	private Scoreboard nsb = Bukkit.getScoreboardManager().getNewScoreboard();
	/**
	 * Holds the six stat lines in display order; reloadScores depends on indexes 0 to 5.
	 */
	private ArrayList<String> scores = new ArrayList<String>();
	private Objective objective;
	private ArenaPointList pointObj;

	PlayerScoreboard(ArenaPointList pointO, Player p) {
		this.pointObj = pointO;
		this.pl = p;
		objective = nsb.registerNewObjective("scorebb", "dummy");
		objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		objective.setDisplayName("§c§lPlayer §bSta§at§es");

		writeScores();
		writeSpacers();
	}

	Scoreboard getSocreBoard() {
		return nsb;
	}

	void reloadScores() {
		// Entries are keyed by their text, so each old line must be reset by its exact string, or
		// it stays beside the updated one.
		nsb.resetScores(scores.get(0));
		nsb.resetScores(scores.get(1));
		nsb.resetScores(scores.get(2));
		nsb.resetScores(scores.get(3));
		nsb.resetScores(scores.get(4));
		nsb.resetScores(scores.get(5));

		writeScores();
	}

	void writeScores() {
		scores = new ArrayList<String>();

		int played = pointObj.getPlayed(pl);
		int finished = pointObj.getFinished(pl);
		int fall = pointObj.getFails(pl);
		int perfect = pointObj.getPerfect(pl);
		int won = pointObj.getWon(pl);

		// widest number, so the bracketed values line up
		int del = 0;
		if (String.valueOf(played).length() > del)
			del = String.valueOf(played).length();
		if (String.valueOf(finished).length() > del)
			del = String.valueOf(finished).length();
		if (String.valueOf(perfect).length() > del)
			del = String.valueOf(perfect).length();
		if (String.valueOf(won).length() > del)
			del = String.valueOf(won).length();
		scores.add("§1[§a"
				+ String.format("%1$" + del + "s", played).replace(" ",
						"\u2807\u2807") + "§1]" + " §6Played Games");
		scores.add("§1[§a"
				+ String.format("%1$" + del + "s", finished).replace(" ",
						"\u2807\u2807") + "§1]" + " §6Times Finished");
		scores.add("§6Deaths §1>§a" + fall + "§1<");
		scores.add("§1[§a"
				+ String.format("%1$" + del + "s", perfect).replace(" ",
						"\u2807\u2807") + "§1]" + " §6Perfect Runs");
		scores.add("§1[§a"
				+ String.format("%1$" + del + "s", won).replace(" ",
						"\u2807\u2807") + "§1]" + " §6Won");
		// The string form of VpA is cut to six characters at most, so 0.3333333 becomes "0.3333".
		// Infinity is cut to "Infini", which is why that text is checked below.
		int scoreVPA = String.valueOf(pointObj.getVpA(pl)).length();
		if (scoreVPA > 6)
			scoreVPA = 6;
		String vpa = String.valueOf(pointObj.getVpA(pl)).substring(0,
				scoreVPA);

		if (vpa.equalsIgnoreCase("NaN") || vpa.equalsIgnoreCase("Infini"))
			vpa = "0.00000";
		scores.add("§6VPA §1>§a" + vpa + "§1<");

		// Scores 12 down to 4 set the order from top to bottom, and writeSpacers fills the gaps at
		// 10, 8 and 5.
		objective.getScore(scores.get(0)).setScore(12);
		objective.getScore(scores.get(1)).setScore(11);
		objective.getScore(scores.get(2)).setScore(9);
		objective.getScore(scores.get(3)).setScore(7);
		objective.getScore(scores.get(4)).setScore(6);
		objective.getScore(scores.get(5)).setScore(4);

	}

	void writeSpacers() {
		// Each spacer needs its own text because entries are keyed by name, and a lone color code
		// shows as a blank line.
		objective.getScore("§1").setScore(13);
		objective.getScore("§2").setScore(10);
		objective.getScore("§3").setScore(8);
		objective.getScore("§4").setScore(5);
		objective.getScore("§5").setScore(3);
		objective.getScore("§8-------------").setScore(2);
		objective.getScore("§6").setScore(1);
		objective.getScore("§r" + pointObj.getSite()).setScore(0);
	}

}
