/*
 * Loads and saves the arena settings in arena.yml and per-player statistics in players.yml, and
 * turns each stored sign entry into a running arena. Construction reads both files, caches the
 * site text, builds the checkpoint list from the arenapoints section, then creates an arena world
 * and sign for every signList entry. Arena worlds are folders copied from a gravityWorld template
 * in the server's working directory and named from the sign coordinates. The point-editing methods
 * change only the YAML file, and the statistics methods read and write players.yml by player name.
 */
package com.evneto.gravity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ArenaPointList {

	/**
	 * Filled only by the constructor, so points added, removed or retitled later through the YAML
	 * methods reach this list only when a new instance is built.
	 */
	private ArrayList<ArenaPoint> arenaPointLista = new ArrayList<ArenaPoint>();
	YamlConfiguration mainArenaFile;
	YamlConfiguration mainPlayerFile;

	File arenaFile = new File(KGBgravity.getInstance().getDataFolder(), File.separator + "arena.yml");
	File playerFile;
	/**
	 * Cached copy of the yoursite value, set once by setSite during construction.
	 */
	String arenaHost;
	
	/**
	 * Order matters: loadArenaFromSigns reads the updateWorlds flag, and only afterwards is the
	 * flag set to false and saved, so a flag set to true recopies the arena worlds on one start
	 * and is then cleared.
	 */
	ArenaPointList() {
				//Arena.yml
				mainArenaFile = YamlConfiguration.loadConfiguration(arenaFile);
				//players.yml
				playerFile = new File(KGBgravity.getInstance().getDataFolder(), File.separator + "players.yml");
				mainPlayerFile = YamlConfiguration.loadConfiguration(playerFile);
				setSite();
				//ladowanie arenapoints
			if (	mainArenaFile.getConfigurationSection("arenapoints")!=null){
			Set<String> keys = mainArenaFile.getConfigurationSection("arenapoints").getKeys(false);
			for (String key : keys) {
				// Each value is eleven comma-separated floats: spawn x, y, z, yaw and pitch, then
				// min x, y, z and max x, y, z, e.g. 0,65,0,90,0,-5,60,-5,5,70,5; fewer fields or a
				// bad number throw and abort construction.
				String[] p = mainArenaFile.getString("arenapoints."+key).split(",");
				String title = mainArenaFile.getString("arenatitle."+key);
				String subtitle = mainArenaFile.getString("arenasubtitle."+key);
				// Only the subtitle gets an empty default; a missing title stays null.
				if (subtitle==null) subtitle="";
				     	arenaPointLista.add(new ArenaPoint(
				     			Float.parseFloat(p[0]),Float.parseFloat(p[1]),Float.parseFloat(p[2]),
				     			Float.parseFloat(p[3]),Float.parseFloat(p[4]),
				     			Float.parseFloat(p[5]),Float.parseFloat(p[6]),Float.parseFloat(p[7]),
				     			Float.parseFloat(p[8]),Float.parseFloat(p[9]),Float.parseFloat(p[10]),
				     			key,title,subtitle));
			}
			}
			loadArenaFromSigns();
			mainArenaFile.set("updateWorlds", false);
			try {
				mainArenaFile.save(arenaFile);
				} catch (IOException ec) {
					ec.printStackTrace();
				}
			
	}

	ArrayList<ArenaPoint> getRandomArenaPointList(){
		//mieszam elementy w dloistach
		ArrayList<ArenaPoint> novalista = new ArrayList<ArenaPoint>(arenaPointLista);
	    // Shuffles a copy so the stored order stays untouched; each call gets a fresh Random
	    // seeded from nanoTime.
	    Collections.shuffle(novalista,new Random(System.nanoTime()));

		return novalista;

	}
	
	/**
	 * Stores the raw point data under the given key with an empty title and subtitle, then saves;
	 * returns false only when saving fails.
	 */
	boolean writeToConfig(Player p,String path,String data){
		
		if (mainArenaFile.contains("arenapoints."+path)){
			p.sendMessage("That point already exsist, please use command that edit points");
		}
		mainArenaFile.set("arenapoints."+path, data);
		mainArenaFile.set("arenatitle."+path, "");
		mainArenaFile.set("arenasubtitle."+path, "");
		try {
		mainArenaFile.save(arenaFile);
		} catch (IOException ec) {
			ec.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Appends an entry in the form x,y,z,min,max,pointCount,time, e.g. 100,64,-20,2,8,5,10, saves,
	 * and then builds the arena at once from that same string; if saving fails, no arena is built.
	 */
	void writeSignToConfig(Player p,Block block,int minPlayers,int maxPlayers,int pointCount,int time){
		List<String> signs = mainArenaFile.getStringList("signList");
		signs.add(block.getX()+","+block.getY()+","+block.getZ()+","+minPlayers+","+maxPlayers+","+pointCount+","+time);
		mainArenaFile.set("signList", signs);
		try {
			mainArenaFile.save(arenaFile);
			} catch (IOException ec) {
				ec.printStackTrace();
				return;
			}

		loadArenaFromSign(block.getX()+","+block.getY()+","+block.getZ()+","+minPlayers+","+maxPlayers+","+pointCount+","+time);
		return;
	}



	void deleteArena(Arena arena){
		List<String> signsList = mainArenaFile.getStringList("signList");
		// Iterates a copy so the live list can be changed inside the loop; only the first entry
		// equal to the arena's sign string is removed and saved, and the arena is stopped only
		// when such an entry is found.
		List<String> tmp=new ArrayList<>(signsList);
		for (String sign : tmp) {
			if (sign.equals(arena.getSignString())){
				signsList.remove(sign);
				mainArenaFile.set("signList", signsList);
				try {
					mainArenaFile.save(arenaFile);
					} catch (IOException ec) {
						ec.printStackTrace();
					}
				arena.arenaStop();
				return;
			}
		}	
	}
	
	void loadArenaFromSigns(){
		List<String> signs = mainArenaFile.getStringList("signList");
		for (String string : signs) {
			// Fields are x, y, z, min players, max players, point count and time, in that order.
			String[] s = string.split(",");
			
			// Folder name comes from the sign block coordinates with minus signs replaced by m,
			// e.g. -12,64,30 becomes arena_m12_64_30.
			String aname=("arena_"+s[0]+"_"+s[1]+"_"+s[2]).replace("-", "m");
			// Absolute path of the working directory, where the world folders and the gravityWorld
			// template sit.
			String path = new File("").toPath().toAbsolutePath().toString();
			
			// A world is loaded if a recopy was requested or its folder already exists; otherwise
			// the entry is only logged and skipped.
			if (isUpdateNeeded() || new File(path+File.separator+aname).exists()) {
				
				if (isUpdateNeeded()){
					try {
						KGBgravity.log.info("");
						KGBgravity.log.info("***----------------***");

						if (new File(path+File.separator+aname).exists()){
							FileUtils.deleteDirectory(new File(path+File.separator+aname));
							KGBgravity.log.info("resetting world "+ aname);

						}
						
						// A fresh copy of the template replaces the previous arena world, so
						// changes made during play are discarded.
						FileUtils.copyDirectory(new File(path+File.separator+"gravityWorld"), new File(path+File.separator+aname));
						KGBgravity.log.info("copying from gravityWorld to "+ aname);

						// Removing uid.dat makes the server give each copy its own world identity
						// instead of the template's.
						if (new File(path+File.separator+aname+File.separator+"uid.dat").exists()){
							new File(path+File.separator+aname+File.separator+"uid.dat").delete();
						}
						KGBgravity.log.info("***----------------***");
						KGBgravity.log.info("");
					} catch (IOException e1) {
						e1.printStackTrace();
						// A failed delete or copy skips only this arena.
						continue;
					}
				}
				// Loads or creates the world as flat with the given generator settings and no
				// structures.
				WorldCreator worldcreator = WorldCreator.name(aname).type(WorldType.FLAT).generatorSettings("3;minecraft:air;2").generateStructures(false);
				World world = Bukkit.getServer().createWorld(worldcreator);

				
				// Sign coordinates refer to the world named world, not to the arena world.
				Location signLoc = new Location(Bukkit.getServer().getWorld("world"),Float.parseFloat(s[0]),Float.parseFloat(s[1]),Float.parseFloat(s[2]));

					Sign sign;
					// An existing sign block is reused as it is; any other block is replaced by a
					// wall sign if a neighbour can hold it.
					if (signLoc.getBlock().getType().equals(Material.SIGN) || signLoc.getBlock().getType().equals(Material.SIGN_POST) || signLoc.getBlock().getType().equals(Material.WALL_SIGN)){
						sign = (Sign)signLoc.getBlock().getState();
					}else {
						BlockFace orientation = null;
						// Neighbours are tried south, east, west, north; the first non-air one
						// becomes the support and the sign faces away from it, e.g. a solid block
						// to the south gives a sign facing north.
						if (orientation == null) if(!signLoc.getBlock().getRelative(BlockFace.SOUTH).getType().equals(Material.AIR)) orientation = BlockFace.NORTH;
						if (orientation == null) if(!signLoc.getBlock().getRelative(BlockFace.EAST).getType().equals(Material.AIR)) orientation = BlockFace.WEST;
						if (orientation == null) if(!signLoc.getBlock().getRelative(BlockFace.WEST).getType().equals(Material.AIR)) orientation = BlockFace.EAST;
						if (orientation == null) if(!signLoc.getBlock().getRelative(BlockFace.NORTH).getType().equals(Material.AIR)) orientation = BlockFace.SOUTH;
						if (orientation == null) {
							KGBgravity.log.info("----------------------------------");
							KGBgravity.log.info("  >>>>ERROR!!!!");
							KGBgravity.log.info("  >>>>SIGN TO ENTER ARENE DO NOT EXSIST!!!!");
							KGBgravity.log.info("  >>>>PLACE SUPPORT BLOCK FOR SIGN_WALL AND RESTART SERVER TO RECREATE SIGN AUTOMATICLY OR PLACE SIGN IN ORDER TO REMOVE ARENA AFTER IT!!!!");
							KGBgravity.log.info("  >>>>"+signLoc.toString());
							KGBgravity.log.info("  >>>>CREATING OF THIS ARENA IS SKIPPED!");
							KGBgravity.log.info("----------------------------------");
							continue;
						}
						
						//setup wall_sign with right blockinfo
						signLoc.getBlock().setType(Material.WALL_SIGN);
						// The block type is set first so getState returns a Sign; the facing is
						// applied through the material data and written back by update.
						sign = (Sign)signLoc.getBlock().getState();
	                    org.bukkit.material.Sign matSign = new org.bukkit.material.Sign(Material.WALL_SIGN);
	                    matSign.setFacingDirection(orientation);
	                    sign.setData(matSign);
	                    sign.update();
						
					}
				// Sign layout: header, minimum players and drop count from fields 3 and 5, lobby
				// status, and current over maximum players starting at 0.
				sign.setLine(0, ChatColor.GOLD+"["+ChatColor.YELLOW+"Gravity"+ChatColor.GOLD+"]");
				sign.setLine(1, ChatColor.GOLD+"["+ChatColor.YELLOW+"Min"+ChatColor.GOLD+":"+ChatColor.GREEN+s[3]+ChatColor.GOLD+"] "
												+ChatColor.GOLD+"["+ChatColor.YELLOW+"Drops"+ChatColor.GOLD+":"+ChatColor.GREEN+s[5]+ChatColor.GOLD+"]");
				sign.setLine(2, ChatColor.GREEN+"In Lobby");
				sign.setLine(3, ChatColor.YELLOW+""+0+ChatColor.GOLD+"/"+ChatColor.GREEN+s[4]);
				sign.update();

				//stworzenie  bariery
				BlockFace face = ((org.bukkit.material.Sign)sign.getData()).getAttachedFace();
				Block glass = signLoc.getBlock().getRelative(face);
				glass.setType(Material.STAINED_GLASS);
				glass.setData((byte) 5);
				
				//wrzucenie sign na mape i nowej arenki.
				KGBgravity.addToArenaList(new Arena(world,this,signLoc,Integer.parseInt(s[3]),Integer.parseInt(s[4]),Integer.parseInt(s[5]),Integer.parseInt(s[6]),glass));
				// Time stops advancing, so the arena world stays at the same time of day.
				world.setGameRuleValue("doDaylightCycle", "false");
				world.setTime(6000);
			} else {
				KGBgravity.log.info("----------------------------------");
				KGBgravity.log.info("  >>>>ERROR!!!!");
				KGBgravity.log.info("  >>>>ARENA WORLD FOLDER DO NOT EXSISTT >\\"+aname+"\\<!!!!");
				KGBgravity.log.info("  >>>>PLACE STOP SERVER AND CHANGE IN arena.yml updateWorlds TO true >updateWorlds: true<!!!!");
				KGBgravity.log.info("  >>>>THIS WILL RELOAD AND UPDATE ALL ARENAS INCLUDINT THE ONE YOUR MISSING!");
				KGBgravity.log.info("  >>>>CREATING OF THIS ARENA IS SKIPPED!");
				KGBgravity.log.info("----------------------------------");
			}
		}	
	}

	/**
	 * Builds one arena right after its sign is registered: unlike loadArenaFromSigns it recopies
	 * the template whatever updateWorlds says, and it expects a sign block already at the
	 * coordinates, since the state is cast to Sign without a type check; no sign lines are written
	 * here.
	 */
	void loadArenaFromSign(String string){
			String[] s = string.split(",");
			String aname=("arena_"+s[0]+"_"+s[1]+"_"+s[2]).replace("-", "m");
			try {
				
			String path = new File("").toPath().toAbsolutePath().toString();

			if (new File(path+File.separator+aname).exists()){
				FileUtils.deleteDirectory(new File(path+File.separator+aname));
			}
				
			FileUtils.copyDirectory(new File(path+File.separator+"gravityWorld"), new File(path+File.separator+aname));
			if (new File(path+File.separator+aname+File.separator+"uid.dat").exists()){
				new File(path+File.separator+aname+File.separator+"uid.dat").delete();
			}
			} catch (IOException e1) {
				e1.printStackTrace();
				// A failed copy returns before any world or arena is created.
				return;
			}
			WorldCreator worldcreator = WorldCreator.name(aname).type(WorldType.FLAT).generatorSettings("3;minecraft:air;2").generateStructures(false);
			World world = Bukkit.getServer().createWorld(worldcreator);

			Location signLoc = new Location(Bukkit.getServer().getWorld("world"),Float.parseFloat(s[0]),Float.parseFloat(s[1]),Float.parseFloat(s[2]));
            Sign sign = (Sign)signLoc.getBlock().getState();
			BlockFace face = ((org.bukkit.material.Sign)sign.getData()).getAttachedFace();
			Block glass = signLoc.getBlock().getRelative(face);
			glass.setType(Material.STAINED_GLASS);
			glass.setData((byte) 5);

			KGBgravity.addToArenaList(new Arena(world,this,signLoc,Integer.parseInt(s[3]),Integer.parseInt(s[4]),Integer.parseInt(s[5]),Integer.parseInt(s[6]),glass));
			world.setGameRuleValue("doDaylightCycle", "false");
			world.setTime(6000);
	}
	
	/**
	 * Only sets and saves the flag; the recopy happens in loadArenaFromSigns on the next
	 * construction, after which the constructor clears it again.
	 */
	void updateaWorldsOnServerRestart(){

		mainArenaFile.set("updateWorlds", true);
			try {
			mainArenaFile.save(arenaFile);
			} catch (IOException ec) {
				ec.printStackTrace();
			}						
	}	
	
	boolean isUpdateNeeded(){
		// Read from the loaded YAML on each call, defaulting to false when the key is absent.
		return mainArenaFile.getBoolean("updateWorlds", false);
	}	

	Location getSpawn(){
		// Stored as world,x,y,z,yaw,pitch, e.g. world,0.5,64,0.5,90,0; an empty or missing value
		// returns null.
		String s = mainArenaFile.getString("mainspawn", "");
		if (!s.isEmpty()){
			String[] spl = s.split(",");
			return new Location(Bukkit.getServer().getWorld(spl[0]),Float.parseFloat(spl[1]),Float.parseFloat(spl[2]),Float.parseFloat(spl[3]),Float.parseFloat(spl[4]),Float.parseFloat(spl[5]));
		}
		return null;
	}

	/**
	 * Saves the raw string and returns it parsed back through getSpawn, so the caller gets the
	 * same Location later reads produce, or null for an empty string; a failed save is only
	 * printed.
	 */
	Location setSpawn(String s){
			mainArenaFile.set("mainspawn",s);
				try {
				mainArenaFile.save(arenaFile);
				} catch (IOException ec) {
					ec.printStackTrace();
				}						
			return getSpawn();
	}
	
	/**
	 * Writes a default colour-coded placeholder when yoursite is missing or empty and caches the
	 * value in arenaHost; later edits to the file are not seen by getSite.
	 */
	void setSite(){
		String s =  mainArenaFile.getString("yoursite","");
		if (s.isEmpty()){
			mainArenaFile.set("yoursite","§cyour§e.§asite§e.§bhost");
				try {
				mainArenaFile.save(arenaFile);
				} catch (IOException ec) {
					ec.printStackTrace();
				}						
			arenaHost="§cyour§e.§asite§e.§bhost";
		} else {
			arenaHost=s;
		}
	}
	
	String getSite(){
		return arenaHost;
	}

	/**
	 * Adds one round to the player's totals: done raises done, otherwise a still-running arena
	 * raises unfinished; fails are added in full; a finish with zero fails raises perfect; first
	 * place raises won. Example: done, 0 fails and first adds one each to done, perfect and won.
	 * The player needs an entry in KGBgravity.listaPlejeraInfo.
	 */
	void savePlayer(Player p,Arena arena){
		int failattemps = KGBgravity.listaPlejeraInfo.getPlayer(p).getFailCount();
		boolean doneOrNot = KGBgravity.listaPlejeraInfo.getPlayer(p).isDone();
		if (doneOrNot){
			mainPlayerFile.set(p.getName()+".done", mainPlayerFile.getInt(p.getName()+".done", 0)+1);
		} else if (arena.isArenaRunning()){
			mainPlayerFile.set(p.getName()+".unfinished", mainPlayerFile.getInt(p.getName()+".unfinished", 0)+1);
		}
		if (failattemps>0){
			int fail = mainPlayerFile.getInt(p.getName()+".fail", 0);
			mainPlayerFile.set(p.getName()+".fail", fail+failattemps);
		}
		if (failattemps==0 && doneOrNot){
			int perfect = mainPlayerFile.getInt(p.getName()+".perfect", 0);
			mainPlayerFile.set(p.getName()+".perfect", perfect+1);
		}
		if (KGBgravity.listaPlejeraInfo.getPlayer(p).getFirst()){
			int won = mainPlayerFile.getInt(p.getName()+".won", 0);
			mainPlayerFile.set(p.getName()+".won", won+1);
		}
		try {
			mainPlayerFile.save(playerFile);
			} catch (IOException ec) {
				ec.printStackTrace();
			}
	}

	int getPlayed(Player p){
	// Rounds finished plus rounds left while the arena was running.
	return mainPlayerFile.getInt(p.getName()+".done", 0)+mainPlayerFile.getInt(p.getName()+".unfinished", 0);
	}

	int getFinished(Player p){
	return mainPlayerFile.getInt(p.getName()+".done", 0);
	}	
	
	int getFails(Player p){
	return mainPlayerFile.getInt(p.getName()+".fail", 0);
	}

	int getPerfect(Player p){
	return mainPlayerFile.getInt(p.getName()+".perfect", 0);
	}

	int getWon(Player p){
	return mainPlayerFile.getInt(p.getName()+".won", 0);
	}
	
	//victories per attempt
	double getVpA(Player p){
	// Each perfect adds three on top of its done count, divided by total fails: done 4, perfect 2,
	// fail 5 gives (4 + 6) / 5 = 2.0; with no fails the double division yields Infinity, or NaN
	// when the numerator is 0 too.
	return (mainPlayerFile.getInt(p.getName()+".done", 0)+(mainPlayerFile.getInt(p.getName()+".perfect", 0)* 3.0))/mainPlayerFile.getInt(p.getName()+".fail", 0);
	}
	
	/**
	 * 1-based lookup returning key,data for the loc-th key; any index without a match (0, negative
	 * or past the end) falls back to the first entry, an empty section gives an empty string and a
	 * missing one null. Keys a, b, c: loc 2 gives b's line, loc 5 gives a's.
	 */
	String getLocation(int loc){
		int x=0;
		String def="";
		if (	mainArenaFile.getConfigurationSection("arenapoints")!=null){
		Set<String> keys = mainArenaFile.getConfigurationSection("arenapoints").getKeys(false);
			for (String key : keys) {
				if (++x==1){
					def=key+","+mainArenaFile.getString("arenapoints."+key);
				}
				if (x==loc){
					return key+","+mainArenaFile.getString("arenapoints."+key);
				}
			}
			return def;
		}
		return null;
	}

	/**
	 * 0-based lookup returning only the stored value, or null past the end; the arenapoints
	 * section must exist.
	 */
	String getLocation2(int loc){
		int x=-1;
		Set<String> keys = mainArenaFile.getConfigurationSection("arenapoints").getKeys(false);
		for (String key : keys) {
			if (++x==loc){
				return mainArenaFile.getString("arenapoints."+key);
			}
		}
		return null;
	}

	/**
	 * Clears the point, title and subtitle keys together, saves, and returns a status message.
	 */
	String removePoint(String point){
		if (mainArenaFile.contains("arenapoints."+point)){
			mainArenaFile.set("arenapoints."+point, null);
			mainArenaFile.set("arenatitle."+point, null);
			mainArenaFile.set("arenasubtitle."+point, null);
				try {
				mainArenaFile.save(arenaFile);
				} catch (IOException ec) {
					ec.printStackTrace();
				}
				return "Point "+point+" removed.";
		}
		return "Point "+point+" does not exsist.";
	}

	String addArenaTitle(String punkt){
		// The title goes to the newest point, the last one /newspawnpoint wrote.
		if (getLocationSize()==0) return "There is no arena point yet.";
		String point=null;
		// Walks every key and keeps the last in the section's iteration order; only the title is
		// set, and the subtitle is left as it is.
		for (String key : mainArenaFile.getConfigurationSection("arenapoints").getKeys(false)) point=key;
		mainArenaFile.set("arenatitle."+point, punkt);
		try {
			mainArenaFile.save(arenaFile);
			} catch (IOException ec) {
				ec.printStackTrace();
			}
		return "Point "+point+" now has the title '"+punkt+"'.";
	}
	/**
	 * Number of point keys, or 0 when the section is missing.
	 */
	int getLocationSize(){
		if (	mainArenaFile.getConfigurationSection("arenapoints")!=null){
			return mainArenaFile.getConfigurationSection("arenapoints").getKeys(false).size();

		}
		return 0;
	}
	
}
