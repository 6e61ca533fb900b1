/*
 * Holds one checkpoint read from the config: a spawn position with yaw and pitch, a min and a max
 * corner, a key name, and a title and subtitle, all fixed at construction.
 */
package com.evneto.gravity;

import org.bukkit.Location;
import org.bukkit.World;

public class ArenaPoint {

      private float sX;    private float sY;    private float sZ;    private float yaw;    private float pitch;    private float minX;    private float minY;    private float minZ;    private float maxX;    private float maxY; private float maxZ;private String title; private String subtitle;private String pName;	ArenaPoint(float spawnX,float spawnY,float spawnZ,float y,float p,float miX,float miY,float miZ,float maX,float maY, float maZ,String name,String stitle,String ssubtitle){sX=spawnX;sY=spawnY;sZ=spawnZ;yaw=y;pitch=p;minX=miX;minY=miY;minZ=miZ;maxX=maX;maxY=maY;maxZ=maZ;pName=name;title=stitle;subtitle=ssubtitle;		}	//get dane
	/**
	 * Points keep no world; each getter builds a new Location in the world passed in, and the two
	 * corners carry no rotation.
	 */
	Location getSpawnPoint(World w){return new Location(w,sX,sY,sZ,yaw,pitch);	}	Location getMinPoint(World w){return new Location(w,minX,minY,minZ);	}	Location getMaxPoint(World w){return new Location(w,maxX,maxY,maxZ); }	String getPointName(){return pName;	}	String getPointTitle(){return title;	}	String getPointSubTitle(){	return subtitle; }	
		
	}
