/*
 * Tracks one player's round: whether they finished, how many times they failed, and whether they
 * came first; flags only switch on, and fails only grow.
 */
package com.evneto.gravity;

import org.bukkit.entity.Player;

public class GamePlayer {

	private boolean playerDone=false;
	private int playerFail=0;
	private boolean first=false;

	public GamePlayer(Player p){
		
	}
	
	void setDone(){
		playerDone=true;
	}

	boolean isDone(){
		return playerDone;
	}
	
	void upFail(){
		playerFail++;
	}

	int getFailCount(){
		return playerFail;
	}

	boolean Failed(){
		if (playerFail>0) return true;
		return false;
	}

	void setFirst(){
		first=true;
	}

	boolean getFirst(){
		return first;
	}
}
