/*
 * Maps each Player object to its GamePlayer state; addPlayer replaces any earlier entry with a
 * fresh one, and getPlayer returns null for unknown players.
 */
package com.evneto.gravity;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class PlayerList {


	HashMap<Player, GamePlayer > plist = new HashMap<Player, GamePlayer>();
	

	PlayerList(){
		
	}
	
	void addPlayer(Player p){
		plist.put(p, new GamePlayer(p));
	}

	GamePlayer getPlayer(Player p){
		return plist.get(p);
	}
	
	void removePlayer(Player p){
		plist.remove(p);
	}
	
	boolean doPlayerExsist(Player p){
		return plist.containsKey(p);
	}
}
