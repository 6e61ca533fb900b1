/*
 * Carries the minimum and maximum player counts, point count and duration set for a new arena,
 * each returned unchanged by its getter.
 */
package com.evneto.gravity;

public class ArenaPreCreator {

	int minPlayers;
	int maxPlayers;
	int pointCount;
	int arenaLastInMinutes;
	
	ArenaPreCreator(int min, int max, int pcount,int linmin){
		
		minPlayers=min;
		maxPlayers=max;
		pointCount=pcount;
		arenaLastInMinutes=linmin;
	}
	
	int getMin(){
		return minPlayers;
	}
	int getMax(){
		return maxPlayers;
	}
	int getPcount(){
		return pointCount;
	}
	int getLinmin(){
		return arenaLastInMinutes;
	}
}
