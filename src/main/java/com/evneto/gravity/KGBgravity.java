/*
 * Runs a gravity (dropper-style) minigame as a Bukkit plugin: it handles player and admin commands
 * and listens to server events on arenas it keeps in a static list. Admins build arenas in a flat
 * world named gravityWorld. They use /setmainlobby, then /goto gravityworld, then mark a box by
 * left- and right-clicking with a wooden axe, then run /newspawnpoint to store that box with their
 * standing spot. /newarena stores settings that take effect when the admin next places a wall
 * sign. The static maps parenaList (player to arena) and portanje (last portal hit) are shared by
 * the command, move, damage, teleport and interact handlers. Most other listeners cancel world
 * changes such as spawns, growth, drops, healing and rain, so the lobby and arena worlds stay
 * fixed.
 */
package com.evneto.gravity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFormEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockSpreadEvent;
import org.bukkit.event.block.LeavesDecayEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class KGBgravity extends JavaPlugin implements Listener{

	/**
	 * Colour-coded tag put in front of most messages this class sends to players.
	 */
	public static String prefix="§c§l[§b§lGra§a§lvi§e§lty§c§l] §6";
	
	/**
	 * Every arena the plugin knows about. It grows only through addToArenaList. Sign clicks, the
	 * auto-join star and sign breaking all find an arena here by comparing its sign location.
	 */
	private static ArrayList<Arena> arene = new ArrayList<Arena>();
	/**
	 * Arena each player is currently in. The command, damage, move, teleport and item handlers
	 * read it, but this class never adds to it or removes from it directly.
	 */
	public static HashMap<Player,Arena> parenaList = new HashMap<Player,Arena>();
	/**
	 * Where each player's last counted portal hit was recorded. onPlayerMoveEvent uses it to
	 * ignore repeat triggers within 10 blocks in the same world.
	 */
	public static HashMap<Player,Location> portanje = new HashMap<Player,Location>();
	/**
	 * Assigned only by /goto when gravityWorld is not loaded yet. /pointsListTP and /goto teleport
	 * into this reference.
	 */
	public static World gravityWorld;
	/**
	 * Config-backed store of the lobby spawn, arena points, titles and signs. It is created in
	 * onEnable, before any command or event can use it.
	 */
	private static ArenaPointList listaPointa;
	static PlayerList listaPlejeraInfo;
	/**
	 * Set in onEnable; SendMsgTimed passes it to the scheduler as the owning plugin.
	 */
	private static Plugin instance;
	/**
	 * Corners of the current wooden-axe selection. They belong to the plugin instance, not to a
	 * player, so two admins selecting at once overwrite each other. Both are cleared after a
	 * successful /newspawnpoint.
	 */
	private Location axeLeft;
	private Location axeRight;
	public static Plugin getInstance()
	{
		return instance;
	}
	static final Logger log = Logger.getLogger("Minecraft");
	
	/**
	 * Lobby location. It stays null until /setmainlobby or the config provides one, and several
	 * handlers branch on that null.
	 */
	public static Location mainSpawn;

	/**
	 * Scoreboard per online player, created on join and dropped on kick or quit.
	 */
	static HashMap<Player,PlayerScoreboard> psb = new HashMap<Player,PlayerScoreboard>();
	
	/**
	 * The interact handler matches held items against these with ItemStack.equals, which also
	 * compares amount and meta. The display names set in onEnable are therefore part of the match,
	 * and a stack of two will not count.
	 */
	static ItemStack restartItem=new ItemStack(Material.INK_SACK,1,(short)1);
	static ItemStack quitItem=new ItemStack(Material.SLIME_BALL);
	static ItemStack rJoinItem=new ItemStack(Material.NETHER_STAR);
	
	/**
	 * Pending /newarena settings per player. The player's next wall sign consumes them and removes
	 * the entry.
	 */
	HashMap<Player,ArenaPreCreator> signforarenacreator= new HashMap<Player,ArenaPreCreator>();
	@Override
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);

		// getItemMeta hands back a copy, so each name only takes effect once it is written back
		// with setItemMeta.
		ItemMeta im=restartItem.getItemMeta();
		im.setDisplayName("Restart");
		restartItem.setItemMeta(im);
		
		ItemMeta im2=quitItem.getItemMeta();
		im2.setDisplayName("Quit");
		quitItem.setItemMeta(im2);
		
		ItemMeta im3=rJoinItem.getItemMeta();
		im3.setDisplayName("Auto Join");
		rJoinItem.setItemMeta(im3);
		
		instance=this;
        // Player stats and the point list are built after instance is set; the spawn is then read
        // from the freshly loaded point list.
        listaPlejeraInfo=new PlayerList();
        
        //Load points from config
        listaPointa = new ArenaPointList();
        
        //main spawn location
        mainSpawn=listaPointa.getSpawn();
        
	}

	@Override
	public void onDisable(){}
	/**
	 * Accepts only players; any other sender gets false at once. Each command is a separate if on
	 * the command name, and every block falls through to the shared return false at the end. /quit
	 * and /tpame are open to everyone, and the rest sit behind the likeaboss permission check.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		Player p=null;
		if(sender instanceof Player)
			p = (Player)sender;
			else return false;
		
		if (cmd.getName().equalsIgnoreCase("quit")&& p !=null)
		{
			// Without a lobby spawn, /quit does nothing at all, so the player is not shown to
			// anyone and keeps any spectator entries.
			if (mainSpawn==null)
			{
				p.sendMessage(prefix+"Main lobby spawn location is not set. Please inform server admin about this problem.");
				return false;
			}
			else
				p.teleport(mainSpawn);
			
			//Unhide player
            for(Player p2:Bukkit.getOnlinePlayers())
            {
            	p2.showPlayer(p);
            	if (!p.canSee(p2))
            		p.showPlayer(p2);
            }
            
            //delete me from arene spec list
            for(Arena a:arene)
            {
            	if (a.hasSpec(p))
            		a.delSpec(p);
            }
		}
		
		// Two ways to reach another player. If both are in the same running arena and the
		// requester already has the arena's maximum points, the requester joins the target.
		// Otherwise a spectator of the target's arena may teleport to them. A null target fails
		// the first test and matches nothing in the second.
		if (cmd.getName().equalsIgnoreCase("tpame")&& p !=null && args.length>0)
		{
			Player tpto = getServer().getPlayer(args[0]);
			if (tpto!=null && parenaList.containsKey(p) && parenaList.containsKey(tpto) && parenaList.get(p).equals(parenaList.get(tpto)))
			{
				if (parenaList.get(p).isArenaRunning() && parenaList.get(p).getPlayerPointCount(p) >= parenaList.get(p).getMaxArnaPoints())
					p.teleport(tpto.getPlayer().getLocation());
			}
			else
				for(Arena a:arene)
				{
					if (a.hasSpec(p) && parenaList.containsKey(tpto) && a.equals(parenaList.get(tpto)))
							p.teleport(tpto.getPlayer().getLocation());
				}
		}
		
		// Every command below this line needs kgbgravity.likeaboss. /quit and /tpame do not return
		// early, so they also end here with false.
		if (!p.hasPermission("kgbgravity.likeaboss")) 
			return false;
		
		if (cmd.getName().equalsIgnoreCase("setmainlobby")&& p !=null)
		{
		
			Location lo = p.getLocation();
			// The spawn is passed as "world,x,y,z,yaw,pitch", and setSpawn's returned Location
			// becomes the new mainSpawn.
			mainSpawn=listaPointa.setSpawn(lo.getWorld().getName()+","+lo.getX()+","+lo.getY()+","+lo.getZ()+","+lo.getYaw()+","+lo.getPitch());
			p.sendMessage(prefix+"Your main spawn location is now set.");
			p.sendMessage(prefix+"You can now continue to create arenas in 'gravityWorld'.");
			p.sendMessage(prefix+"To go there use '/goto gravityWorld'.");
		}
		
	    if (cmd.getName().equalsIgnoreCase("removepoint")&& p !=null)
		{
		    // The world name check here ignores case; /newspawnpoint further down requires the
		    // exact name gravityWorld.
		    if (!p.getWorld().getName().equalsIgnoreCase("gravityworld"))
    	    {
    	    	p.sendMessage(prefix+"You need to be in a gravity world to do this");
    	    	return false;
    	    }
			
			if (args.length==1)
			{
				String result = listaPointa.removePoint(args[0]);
				p.sendMessage(prefix+result);
			}
			else
			{
				p.sendMessage(prefix+"Command usage need to be '/removepoint <pointName>'");
				return false;
			}
		}
	    
	    if (cmd.getName().equalsIgnoreCase("addarenatitle")&& p !=null)
  		{
	    	if (!p.getWorld().getName().equalsIgnoreCase("gravityworld"))
	    	{
	    		p.sendMessage(prefix+"You need to be in a gravity world to do this");
	    		return false;
	    	}
  			if (args.length>0)
  			{
  				// Joins all arguments with a space after each, so "/addarenatitle Big Drop" stores
  				// "Big Drop " with a trailing space.
  				StringBuilder sb = new StringBuilder();
  				for (String arg:args)
  				    sb.append(arg).append(" ");
  				
  				String descr=sb.toString();
  				String result = listaPointa.addArenaTitle(descr);
  				p.sendMessage(prefix+result);
  			}
  			else
  			{
  				p.sendMessage(prefix+"Command usage need to be '/addarenatitle <description for arena>'");
  				return false;
  			}
  		}

	    //tp to location in config file
	    if (cmd.getName().equalsIgnoreCase("pointsListTP")&& p !=null && args.length>0)
		{
	    	if (!p.getWorld().getName().equalsIgnoreCase("gravityworld"))
	    	{
	    		p.sendMessage(prefix+"You need to be in a gravity world to do this");
	    		return false;
	    	}
			// The argument must be a whole number or parseInt throws. The /pointsList tp button
			// sends its own page number minus one here.
			int call = Integer.parseInt(args[0]);
			String point = listaPointa.getLocation2(call);
			if (point==null)
			{
				p.sendMessage(prefix+"Something is worng, this point index does not exsist");
				return false;
			}
			String[] sp=point.split(",");
			
			// Only the first three comma fields are used, parsed as whole block coordinates;
			// /newspawnpoint stores x, y and z as ints for this reason.
			p.teleport(new Location(gravityWorld,Integer.parseInt(sp[0]), Integer.parseInt(sp[1]), Integer.parseInt(sp[2])));
		}
	    
	    //list points
	    if (cmd.getName().equalsIgnoreCase("pointsList")&& p !=null)
	    	{
	    			    	    
	    	if (!p.getWorld().getName().equalsIgnoreCase("gravityworld"))
	    	{
	    		p.sendMessage(prefix+"You need to be in a gravity world to do this");
	    		return false;
	    	}
	    	    	    	
	    	// Pages through points one at a time with a 1-based page number clamped into 1..size.
	    	// With 5 points, "/pointsList 9" shows page 5 and "/pointsList -2" shows page 1.
	    	int call = 0;
	    	if (args.length==0)
	    		call = 1;
	    	else
	    	{
	    		call = Integer.parseInt(args[0]);
	    		if (call<=0) call=1;
	    		if (call>=listaPointa.getLocationSize()) call = listaPointa.getLocationSize(); 
	    	}
	    	
	    	String point=listaPointa.getLocation(call);
	    	    	
	    	String[] list = point.split(",");
	    	
	    	TextComponent msg = new TextComponent("");
	        
	        TextComponent msgAdd = new TextComponent("§a<<-");
	        // The arrow buttons simply rerun /pointsList with call-1 or call+1 and rely on the
	        // clamping above, so clicking past either end stays on the first or last page.
	        msgAdd.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pointsList "+(call-1)));
	        msg.addExtra(msgAdd);
	        msgAdd = new TextComponent("  "+call+"  ");
	        msg.addExtra(msgAdd);
	        msgAdd = new TextComponent("§a->>");
	        msgAdd.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pointsList "+(call+1)));
	        msg.addExtra(msgAdd);
	        msgAdd = new TextComponent("   ");
	        msg.addExtra(msgAdd);
	        msgAdd = new TextComponent("§a[tp:"+list[0]+"] ");
	        // The tp button passes call-1, which keeps the 1-based page number here apart from the
	        // index /pointsListTP takes. Command names match without regard to case, so
	        // "pointsListtp" reaches that handler.
	        msgAdd.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/pointsListtp "+(call-1)));
	        msg.addExtra(msgAdd);

	        p.spigot().sendMessage(msg);
	    	}
	    
		//Command, create new arena
		if (cmd.getName().equalsIgnoreCase("newarena")&& p !=null)
		{
			//Check if arena world has pending changes or is loaded
			if (listaPointa.isUpdateNeeded())
			{
				p.sendMessage(prefix+"Your gravityWorld have pending changes. Please restart server before creating new arenas!");
				return false;
			}
		    if (Bukkit.getServer().getWorld("gravityWorld")!=null)
		    {
		    	p.sendMessage(prefix+"Your gravityWorld is loaded. Please tell OP-s to exit it and restart server before creating new arenas!");
				return false;
		    }
		    
		    if (args.length!=4)
	        {
	        	p.sendMessage(prefix+"Parametars needed:");
	        	p.sendMessage(prefix+"  /newarena <minPlayers> <maxPlayers> <pointCount> <arenaLastInMinutes>");
				return false;
	        }
		    
		    int minPlayers = Integer.parseInt(args[0]);
	    	int maxPlayers = Integer.parseInt(args[1]);
	    	int pointCount = Integer.parseInt(args[2]);
	    	int arenaLastInMinutes = Integer.parseInt(args[3]);
		    
	    	// Any zero among the four numbers is rejected; every other value parseInt accepts goes
	    	// on to the pending settings.
	    	if (minPlayers==0||maxPlayers==0||pointCount==0||arenaLastInMinutes==0)
	    		{
	    			p.sendMessage(prefix+"<minPl> <maxPl> <pointCount> <arenaLastInMinutes> cant be 0");
					return false;
	    		}
	    	
	    	//arena is created once the player places a wall sign
	    	signforarenacreator.put(p, new ArenaPreCreator(minPlayers,maxPlayers,pointCount,arenaLastInMinutes));
	    	

	    	p.sendMessage(prefix+"/newarena <minPl>="+minPlayers+" <maxPl>="+maxPlayers+" <pointCount>="+pointCount+" <arenaLastInMinutes>="+arenaLastInMinutes);
	    	p.sendMessage(prefix+"   will be created as soon as you place your wall sign anywhere");
			
	        PlayerInventory inv = p.getInventory();
	        // Hands out one sign unless the inventory already holds one. Returning false on a
	        // found sign only skips the handout, because the settings above are already stored.
	        for (int n=0;n<inv.getSize();n++)
	        {
	        	ItemStack itm=inv.getItem(n);
	        	if (itm!=null && itm.getType().equals(Material.SIGN)) return false;
	        }
	        inv.addItem(new ItemStack(Material.SIGN,1));
	
		}
	
		if(cmd.getName().equalsIgnoreCase("goto")&& p !=null)
		{
			if (args.length<1)
			{
				p.sendMessage(prefix+"Command needed is /goto gravityworld");
				return false;
			}
			
	        if (args[0].toLowerCase().equals("gravityworld"))
	        {
	        	if (mainSpawn==null)
	        	{
	        		p.sendMessage(prefix+"You did not set main lobby spawn location. Please use '/setmainlobby' in order to continue.");
		 			return false;
	        	}
	        	    	        	
	        	//Load world if not loaded yet.
		        if (Bukkit.getServer().getWorld("gravityWorld")==null)
		        {
		        	// Creates or loads gravityWorld as a flat world with the given generator
		        	// settings and no structures, and keeps the reference in the static
		        	// gravityWorld.
		        	gravityWorld= Bukkit.getServer().createWorld(new WorldCreator("gravityWorld").type(WorldType.FLAT).generatorSettings("3;minecraft:air;2").generateStructures(false));
		        }
		                		 
		        //Update worlds
	        	listaPointa.updateaWorldsOnServerRestart();
		        
		        //Teleport user to world
		        p.teleport(new Location(gravityWorld,0,256,0));
		        // Tutorial lines are spaced in seconds from now, so they arrive 1, 7, 15, 23, 28
		        // and 33 seconds after the teleport.
		        SendMsgTimed(p,1, "Welcome to gravityWorld. Heare you can set your arena drop and arena spawn points.");
		        SendMsgTimed(p,7, "All arenas need to be defined inside of this world.");
		        SendMsgTimed(p,15, "Fist you need you drop location, use wooden 'Axe' witn left click and right click to define 'glass' removable blocks.");
		        SendMsgTimed(p,23, "Then you can use command '/newspawnpoint' to save 'Axe' sellection and save your arena spawn location from where you stand.");
		        SendMsgTimed(p,28, "Try to make at least 5 arena drop/spawn point and you shud be all set.");
		        SendMsgTimed(p,33, "To leave this world you can use '/quit' command.");
	        }
		}
		
		if (cmd.getName().equalsIgnoreCase("newspawnpoint")&& p !=null)
    	{
    		if (mainSpawn==null)
    		{
    			p.sendMessage(prefix+"You did not set main lobby spawn location. Please use '/setmainlobby' in order to continue.");
 			    return false;
    		}
    		
    		if (!p.getWorld().getName().equals("gravityWorld"))
    		{
    			p.sendMessage(prefix+"Your need to be in 'gravityWorld' to use this command! '/goto gravityWorld'");
    			return false;
    		}
    		
    		// Both axe corners must be set, one by a left click and one by a right click in
    		// onPlayerInteractEvent.
    		if (axeLeft==null || axeRight==null)
    		{
    			p.sendMessage(prefix+"Your drop location is not set, use any 'Axe' witn left click and right click to define 'glass' removable blocks.");
    			return false;
    		}
    		
    		if (args.length==0)
    		{
    			p.sendMessage(prefix+"You did not include point name");
    			return false;
    		}

			Location pl = p.getLocation();
    		
			World world = axeLeft.getWorld();
			Location min=new Location(world,0,0,0);
			Location max=new Location(world,0,0,0);

			// Builds opposite corners axis by axis. Left (10,64,-3) and right (4,70,5) give min
			// (4,64,-3) and max (10,70,5), whichever corner was clicked first.
			if (axeLeft.getX() < axeRight.getX())
				min.setX(axeLeft.getX());
			else
				min.setX(axeRight.getX());
			if (axeLeft.getY() < axeRight.getY())
				min.setY(axeLeft.getY());
			else
				min.setY(axeRight.getY());
			if (axeLeft.getZ() < axeRight.getZ())
				min.setZ(axeLeft.getZ());
			else
				min.setZ(axeRight.getZ());
			
			if (axeLeft.getX() > axeRight.getX())
				max.setX(axeLeft.getX());
			else
				max.setX(axeRight.getX());
			if (axeLeft.getY() > axeRight.getY())
				max.setY(axeLeft.getY());
			else
				max.setY(axeRight.getY());
			if (axeLeft.getZ() > axeRight.getZ())
				max.setZ(axeLeft.getZ());
			else
				max.setZ(axeRight.getZ());
						
			String arenaName = args[0];
			
    		// Stores eleven comma-separated fields: standing x,y,z as ints, then yaw and pitch,
    		// then the min corner, then the max corner. Example:
    		// "12,80,-4,90.0,0.0,4,64,-3,10,70,5".
    		boolean callback = listaPointa.writeToConfig(p,arenaName,(int)pl.getX()+","+(int)pl.getY()+","+(int)pl.getZ()+","+pl.getYaw()+","+pl.getPitch()+","+
    				(int)min.getX()+","+(int)min.getY()+","+(int)min.getZ()+","+
    				(int)max.getX()+","+(int)max.getY()+","+(int)max.getZ());
    		
    		if (callback)
    		{
    			// The selection is cleared only when the write succeeds, so a failed save keeps
    			// both corners for another try.
    			axeLeft=null;
    			axeRight=null;
    			p.sendMessage(prefix+"You created arena point with name "+arenaName);
    		}
    	}
		
		
		return false;
	}	

	
	
	
	
	
	@EventHandler
	public void onPlayerJoinEvent(PlayerJoinEvent e)
	{
		// Each join starts a player fresh. The inventory is cleared down to the auto-join star, a
		// new scoreboard replaces any stored one, and the game mode is forced to survival. The
		// player is sent to the lobby only when one is set.
		Player p = e.getPlayer();
		PlayerScoreboard nsbo= new PlayerScoreboard(listaPointa,p);
		
		p.getInventory().clear();
		p.getInventory().addItem(rJoinItem);
		
		psb.put(p, nsbo);
		
		p.setScoreboard(nsbo.getSocreBoard());
		
		if (!p.getGameMode().equals(GameMode.SURVIVAL))
			p.setGameMode(GameMode.SURVIVAL);
		
		if (mainSpawn==null)
		{if (!p.hasPermission("kgbgravity.likeaboss")) SendMsgTimed(p,1,"Main lobby spawn location is not set. Please inform server admin about this problem.");
		else
 			SendMsgTimed(p,1,"Your main lobby spawn location is not set. Please use '/setmainlobby' in order to continue.");
		}
			else
			{
				SendMsgTimed(p,1, "Welcome to gravity. You can always quit arena using '/quit' command.");
				p.teleport(mainSpawn);
			}
		p.setGlowing(false);
	}
	
	
	
	
	
	//back to spawn of arena
	@EventHandler
	public void onEntityDamageEvent(EntityDamageEvent e)
	{
		// Checks run in order and the first match wins. Explosion damage is cancelled. A player
		// holding the arena's maximum points takes no damage. With no lobby spawn, or in the
		// lobby's own world, all damage is cancelled. Elsewhere only a lethal fall is handled;
		// other damage passes through.
		if (!(e.getEntity() instanceof Player)) return;
		
		Player p = (Player)e.getEntity();
		if (e.getCause() == DamageCause.ENTITY_EXPLOSION)
		{
			e.setCancelled(true);
			return;
		}
		
		if (parenaList.containsKey(p))
		{
			Arena arena = parenaList.get(p);
			if (arena.getPlayerPointCount(p)>=arena.getMaxArnaPoints())
			{
				e.setCancelled(true);
				return;
			}
		}
		
		if(mainSpawn!=null && !mainSpawn.getWorld().equals(p.getWorld()))
		{
			if (e.getCause() == DamageCause.FALL)
			{
				// Only a fall that would kill is handled. At 6 health a fall of 8 gives -2, so the
				// player is rescued; at 10 health a fall of 4 leaves 6, and the damage is simply
				// taken.
				if (p.getHealth() - e.getFinalDamage()>0) return;
				
				e.setCancelled(true);
				// Health is reset to full. Healing is cancelled everywhere, so this rescue and the
				// restart item are the only things that restore health.
				p.setHealth(20);
				if (parenaList.containsKey(p))
			 	{	
					Arena arena = parenaList.get(p);
					arena.tpPlayerToSpawn(p);
					if (arena.getPlayerPointCount(p) < arena.getMaxArnaPoints())
					{
						arena.informPlayersOfArena(prefix+p.getName()+"§7 fell to their death.");
						listaPlejeraInfo.getPlayer(p).upFail();
					}
			 	}
			}
		}
		else
		{
			e.setCancelled(true);
			return;
		}
	}
	
	@EventHandler
	public void onEntityDamageEventVoid(EntityDamageEvent e)
	{
		// This second handler sees the same damage events for every entity and cancels void and
		// fire damage.
		if (e.getCause() == DamageCause.VOID)
			e.setCancelled(true);
		if (e.getCause() == DamageCause.FIRE)
			e.setCancelled(true);
	}
	
	

	@EventHandler
	public void onEntityRegainHealthEvent(EntityRegainHealthEvent e)
	{
		// Cancels health regeneration from every cause, so health lost to survivable falls stays
		// lost until a rescue.
		e.setCancelled(true);
	}


	@EventHandler
	void callPlayerKickEvent(PlayerKickEvent e)
	{
		playerExited(e.getPlayer());
	}
	
	@EventHandler
	void callPlayerQuitEvent(PlayerQuitEvent e)
	{
		playerExited(e.getPlayer());
	}
	
	//player left the server
	void playerExited(Player p)
	{
		//while in game arena
		if (parenaList.containsKey(p))
		{
			// The arena is told to remove the player through its running-game path whether or not
			// the game has started; portanje is left as it is.
			parenaList.get(p).delPlayerWhileRunning(p);
		}
		
		//remove scoreboard
		if (psb.containsKey(p))
		{
			psb.remove(p);
		}
		
		
	}
	
	@EventHandler
	public void onPlayerMoveEvent(PlayerMoveEvent e)
	{
		// Skips moves that stay inside one block, such as head turns, so the portal logic runs
		// only when the player changes block.
		if (e.getTo().getBlock().equals(e.getFrom().getBlock()))//Optimization
           return;
		
		// Counts only the step into a portal from outside one. Standing in or walking through
		// adjacent portal blocks adds nothing more.
		if (e.getTo().getBlock().getType().equals(Material.PORTAL) && !e.getFrom().getBlock().getType().equals(Material.PORTAL))
		{
			Player p = e.getPlayer();
			
			// The first portal hit always counts. It calls increasPlayer, records the current
			// location and sends the player back to spawn. Players not in an arena are ignored.
			if (!portanje.containsKey(p))
			{	
				Arena arena =parenaList.get(p);
				if (arena==null) return;
				
				arena.increasPlayer(p);
				portanje.put(p,p.getLocation());
				
				arena.tpPlayerToSpawn(p);
			}
			else
			{    
				// A hit stored in another world is no repeat of this one.
				if (portanje.get(p).getWorld().equals(p.getWorld()) && portanje.get(p).distance(p.getLocation())<10) return;
				
				Arena arena =parenaList.get(p);
				if (arena==null) return;
				
				arena.increasPlayer(p);
				
				// With no spawn for this player the hit is still counted, but there is no teleport
				// and the stored spot stays the old one.
				if (arena.getPlayerToSpawn(p)==null) return;
				portanje.put(p,arena.getPlayerToSpawn(p));
				arena.tpPlayerToSpawn(p);
			}
			
		}
	}

	@EventHandler
	public void onPlayerTeleportEvent(PlayerTeleportEvent e)
	{
		Player p = e.getPlayer();
		
		//If playe is leaving gravity world
		final World wFrom=e.getFrom().getWorld();
		final World wTo=e.getTo().getWorld();
				
	    // Leaving gravityWorld schedules its unload. The return below means the arena-leave check
	    // is skipped for this teleport.
	    if (wFrom.getName().equals("gravityWorld")  && !wTo.getName().equals("gravityWorld"))
	    {
	    	Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
			{
	            @Override
	            public void run() 
	            {
	               // The unload runs two ticks later, after the teleport has moved the player out.
	               // If anyone is still in the world it stays loaded and the player is told to
	               // restart.
	               if (wFrom.getPlayers().size()!=0)
	               {
	            	   p.sendMessage(prefix+"gravityWorld cannot be unloaded while there are players in it.");
	            	   p.sendMessage(prefix+"Restart your server in order to load new points and update arenas.");
	            	   return;
	               }
	               
	                 for (Chunk chunk:wFrom.getLoadedChunks())
	                 	chunk.unload();
	                    	                   
	                 // Chunks are unloaded first, then the world is unloaded with saving on.
	                 Bukkit.getServer().unloadWorld(wFrom, true);

	                 p.sendMessage(prefix+"gravityWorld is now unloaded.");
	                 p.sendMessage(prefix+"Restart your server in odred to load new points and update arenas.");
	            }
	        }, 2L);
	    	return;
	    }
		
		
		// Leaving the arena's world for any other world removes the player from the arena. First
		// the player and everyone playing or spectating there are made visible to each other
		// again.
		if (parenaList.containsKey(p) && !parenaList.get(p).getWorld().equals(e.getTo().getWorld()))
		{
			if (parenaList.get(p).isArenaRunning())
			{
				//show player to *in game*
				for(Player p2:parenaList.get(p).getPlejeriuAreni().keySet())
				{
					p2.showPlayer(p);//show current player to agm p2
					if (!p.canSee(p2))
						p.showPlayer(p2);
				}
				
				//show player to *spec plejeri*
				for(Player p2:parenaList.get(p).getPlejeriuSpecu().keySet())
				{
					p2.showPlayer(p);//show current player to spec p2
					if (!p.canSee(p2))
						p.showPlayer(p2);
				}
				
				// A running arena drops the player through its running-game path; an arena still
				// in its lobby uses delPlayer.
				parenaList.get(p).delPlayerWhileRunning(p);
			}
			else 
			{
				//show player to *in game*
				for(Player p2:parenaList.get(p).getPlejeriuAreni().keySet())
				{
					p2.showPlayer(p);//show current player to agm p2
					if (!p.canSee(p2))
						p.showPlayer(p2);
				}
				
				//show player to *spec plejeri*
				for(Player p2:parenaList.get(p).getPlejeriuSpecu().keySet())
				{
					p2.showPlayer(p);//show current player to spec p2
					if (!p.canSee(p2))
						p.showPlayer(p2);
				}
				
				parenaList.get(p).delPlayer(p);
			}
		}
	}
	
	
	//Protect arena from changes
	@EventHandler
	public static void callBlockPlaceEvent(BlockPlaceEvent e)
	{
		// Only kgbgravity.likeaboss holders may place blocks; everyone else is told off and the
		// placement is cancelled.
		if (!e.getPlayer().hasPermission("kgbgravity.likeaboss"))
		{
			e.getPlayer().sendMessage(prefix+"You can't do that.");
			e.setCancelled(true);
			return;
		}
	}
	
	@EventHandler
	public static void callPlayerToggleFlightEvent(PlayerToggleFlightEvent e)
	{
		// Only turning flight on is blocked for non-admins; turning it off always goes through.
		if (e.isFlying() && !e.getPlayer().hasPermission("kgbgravity.likeaboss") )
			e.setCancelled(true);
	}
	
	@EventHandler
	public static void onCreatureSpawnEvent(CreatureSpawnEvent e)
	{
		// Every creature spawn is cancelled in every world, whatever its reason.
		e.setCancelled(true);
	}
	
	@EventHandler
	public static void callPlayerDropItemEvent(PlayerDropItemEvent e)
	{
		// Item drops are cancelled for everyone, so the join, quit and restart items cannot be
		// thrown away.
		e.setCancelled(true);
	}
	
	@EventHandler
	public static void onFoodLevelChangeEvent(FoodLevelChangeEvent e)
	{
		// Hunger is frozen: food and saturation are refilled and the change itself is cancelled.
		if (e.getEntity() instanceof Player)
		{
			((Player)e.getEntity()).setFoodLevel(20);
			((Player)e.getEntity()).setSaturation(40);
			e.setCancelled(true);
		}
	}

	@EventHandler
	public static void onWeatherChangeEvent(WeatherChangeEvent e)
	{
		// Only changes to rain are cancelled; a change back to clear weather is allowed.
		if (e.toWeatherState())
			e.setCancelled(true);
	}

	@EventHandler
	public static void onLeavesDecayEvent(LeavesDecayEvent e)
	{
		// Leaf decay, block spread, block forming, structure and block growth, and burning are
		// cancelled in every world, so arena builds never change on their own.
		e.setCancelled(true);
	}

	@EventHandler
	public static void onBlockSpreadEvent(BlockSpreadEvent e)
	{
		e.setCancelled(true);
	}
	@EventHandler
	public static void oBlockFormEvent(BlockFormEvent e)
	{
		e.setCancelled(true);
	}
	@EventHandler
	public static void onStructureGrowEvent(StructureGrowEvent e)
	{
		e.setCancelled(true);
	}
	
	@EventHandler
	public static void onBlockGrowEvent(BlockGrowEvent e)
	{
		e.setCancelled(true);
	}
	
	@EventHandler
	public static void onBlockBurnEvent(BlockBurnEvent e)
	{
		e.setCancelled(true);
	}

	
	@EventHandler
	void onPlayerInteractEventItem(PlayerInteractEvent e)
	{
		// Acts only on right clicks with an item. Each special item is tested in turn, and an item
		// matches at most one test.
		if (!((e.getAction().equals(Action.RIGHT_CLICK_AIR))||(e.getAction().equals(Action.RIGHT_CLICK_BLOCK)))) return;
		
		if (e.getItem()==null) return;
		
		// The quit item reuses /quit, so its lobby teleport and the arena removal in the teleport
		// handler both apply.
		if (e.getItem().equals(quitItem))
			e.getPlayer().performCommand("quit");
		
		// A wall sign clicked with the star is left to the sign's own handler (join or list).
		if (e.getItem().equals(rJoinItem) && (e.getClickedBlock()==null || !e.getClickedBlock().getType().equals(Material.WALL_SIGN)))
		{
			// Candidates are arenas not running and not full, keyed to their player count.
			Map<Arena, Integer> mapa = new HashMap<Arena, Integer>();
			
			for(Arena ar:arene)
			{
			   	if (ar.isArenaRunning()) continue;
			   	if (ar.getPlayerCount()>= ar.getMaxPlayerCount()) continue;
			   		
			   	mapa.put(ar, ar.getPlayerCount());
			}
			   
			Set<Map.Entry<Arena, Integer>> set = mapa.entrySet();
    	    List<Map.Entry<Arena, Integer>> list = new ArrayList<Map.Entry<Arena, Integer>>(set);
    	    Collections.sort( list, new Comparator<Map.Entry<Arena, Integer>>()
    	    {
    	            public int compare( Map.Entry<Arena, Integer> o1, Map.Entry<Arena, Integer> o2 )
    	            {
    	                // Sorts by player count, highest first, so the fullest open arena wins.
    	                // With A at 3/8, B at 5/8 and C at 8/8, C is full and skipped and B is
    	                // chosen. Ties follow HashMap order, and with no candidate nothing
    	                // happens.
    	                return (o2.getValue()).compareTo( o1.getValue() );
    	            }
    	    } );
    	    
    	    Arena arenaSendTo = null;
    	    
    	    // Takes only the first entry of the sorted list.
    	    for(Map.Entry<Arena, Integer> entry:list)
    	    {
    	         arenaSendTo=entry.getKey();
    	         break;
    	    }
    	    
    	    if (arenaSendTo!=null)
    	    	arenaSendTo.addPlayer(e.getPlayer());
			
		}
		
		if (e.getItem().equals(restartItem))
		{			
		    Player p = e.getPlayer();
		    // The click is cancelled so the restart item does nothing else. Players outside an
		    // arena are otherwise ignored.
		    e.setCancelled(true);
			if (parenaList.containsKey(p))
			{
				Arena arena =parenaList.get(p);
				ArenaPoint po=arena.getPointuAreni(p);
				
				// Works only below the player's spawn height. With spawn at Y 120, a player at Y
				// 95 is sent back; at 120 or above the click is ignored.
				if (p.getLocation().getBlockY() >= po.getSpawnPoint(arena.getWorld()).getBlockY())
					return;
				
				arena.tpPlayerToSpawn(p);
				
				// A fail is counted only for players who have not reached the arena's maximum
				// points.
				if (arena.getPlayerPointCount(p) < arena.getMaxArnaPoints())
				{
					arena.informPlayersOfArena(p.getName()+ " fell to their death.");
					listaPlejeraInfo.getPlayer(p).upFail();
				}
				// Clearing velocity and fall distance after the teleport stops the player carrying
				// momentum or taking fall damage on landing.
				p.setVelocity(new Vector(0,0,0));
				p.setFallDistance(0);
				p.setHealth(20);
			}
		}
	}

	
	
	@SuppressWarnings("deprecation")
	@EventHandler(priority=EventPriority.HIGHEST) 
	void onPlayerInteractEvent(PlayerInteractEvent e)
	{
		
		// Axe selection happens only in gravityWorld. HIGHEST priority makes this run after this
		// class's default-priority handlers of the same click.
		if (!e.getPlayer().getWorld().getName().equals("gravityWorld")) return;
		
		
		
		
		if (e.getAction().equals(Action.LEFT_CLICK_BLOCK))
		{
			 if (e.getPlayer().getInventory().getItemInMainHand()==null) return;
			 
			 if (e.getPlayer().getInventory().getItemInMainHand().getType().equals(Material.WOOD_AXE))
			 {
			 	// The left-clicked block marks one corner; /newspawnpoint pairs it with the
			 	// right-click corner.
			 	axeLeft = e.getClickedBlock().getLocation();
			 }
			 else
				 return;
			 
			 // Cancelling keeps the marked block from being broken or used by the click.
			 if (!e.isCancelled()) 
			 	 e.setCancelled(true); //Keep the selected block untouched
			 return;
		}
        
	
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK))
		{
			 if (e.getPlayer().getInventory().getItemInMainHand()==null) return;
			 
			 if (e.getPlayer().getInventory().getItemInMainHand().getType().equals(Material.WOOD_AXE))
			 {
				 axeRight = e.getClickedBlock().getLocation();
			 }
			 else
				 return;
			 
			 if (!e.isCancelled()) 
			 	 e.setCancelled(true); //Keep the selected block untouched
			 return;
		}
	}
	@EventHandler
	public void onSignChangeEvent(SignChangeEvent e)
	{
		// Only the wall sign of a player with pending /newarena settings becomes an arena sign;
		// any other sign is left as written.
		if (!signforarenacreator.containsKey(e.getPlayer())) return;
		
		if (!e.getBlock().getType().equals(Material.WALL_SIGN)) return;
		
		ArenaPreCreator signSettings=signforarenacreator.get(e.getPlayer());
		
		e.setLine(0, "§6[§eGravity§6]");
		// For min 2 and 5 drops the second line reads "[Min:2] [Drops:5]"; the fourth line starts
		// the count at 0 out of the maximum, for example "0/8".
		e.setLine(1,"§6[§eMin§6:§a"+signSettings.getMin()+"§6] §6["+"§eDrops§6:§a"+signSettings.getPcount()+"§6]");
		e.setLine(2, "§aIn Lobby");
		e.setLine(3, "§e0§6/§a"+signSettings.getMax());
		
		// Writes the sign and its settings to config. No Arena object is built here; arene grows
		// only through addToArenaList.
		listaPointa.writeSignToConfig(e.getPlayer(),e.getBlock(),
				signSettings.getMin(),
				signSettings.getMax(),
				signSettings.getPcount(),
				signSettings.getLinmin());
		
		//Remove pending arena settings
		signforarenacreator.remove(e.getPlayer());
		
		// Reads the sign's facing through the old material data API to find the block it hangs on.
		org.bukkit.material.Sign signm=(org.bukkit.material.Sign)e.getBlock().getState().getData();
		BlockFace face=signm.getAttachedFace();
		
		Block glass = e.getBlock().getRelative(face);
		
		// The block behind the sign becomes stained glass with data value 5.
		glass.setType(Material.STAINED_GLASS);
		glass.setData((byte)5);
	
	}
	
	static void addToArenaList(Arena data)
	{
		// The only way into arene, so arenas loaded elsewhere join sign clicks, auto-join and sign
		// breaking through this call.
		arene.add(data);
	}
	
	
	//Click on arena sign
	@EventHandler
	public static void callPlayerInteractEvent(PlayerInteractEvent e){
		// Handles right clicks on wall signs. The star handler skips wall-sign clicks, so the two
		// never act on the same click.
		if (e.getClickedBlock()==null) return;
		if (!e.getClickedBlock().getType().equals(Material.WALL_SIGN)) return;
		if (!e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) return;
		
		
		// A sneaking kgbgravity.likeamod holder gets a list of who is playing and who is
		// spectating, and is not joined.
		if (e.getPlayer().hasPermission("kgbgravity.likeamod") && e.getPlayer().isSneaking())
		{
			for(Arena x:arene)
			{
				if (x.getSignLocation().equals(e.getClickedBlock().getLocation()))
	        	{
	        		String uareni="";
	        		String uspecu="";
	        		
	        		HashMap<Player,Integer> ar=x.getPlejeriuAreni();
	        		
	        		for (Player p:ar.keySet())
	        		{
	        			if (!p.isOnline()) continue;
	        			
	        			// Each name is added with a leading space, so two players read "InArena:
	        			// Alex Sam"; offline entries are skipped.
	        			uareni=uareni+" "+p.getName();
	        		}
	        		
	        	    HashMap<Player,Integer> sp=x.getPlejeriuSpecu();
	 	        		
		        	for (Player p:sp.keySet())
		        	{
	        			if (!p.isOnline()) continue;
	        			
	        			uspecu=uspecu+" "+p.getName();

	        		}

        			e.getPlayer().sendMessage("InArena:"+uareni);
        			e.getPlayer().sendMessage("InSpec:"+uspecu);
	        	}
			}
			
			return;
		}
		
		
       for(Arena x:arene)
       {
    	   // A normal click joins the first arena whose sign sits at the clicked block.
    	   if (x.getSignLocation().equals(e.getClickedBlock().getLocation()))
           {
    		   x.addPlayer(e.getPlayer());
    		   return;
           }
        }
		
	}
		
	//Protect blocks, remove arena when its sign is broken
	@EventHandler
	void callBlockBreakEvent(BlockBreakEvent e)
	{
		// Non-admins cannot break any block. Admins break normal blocks freely, but an arena sign
		// may only be broken in survival mode.
		if (!e.getPlayer().hasPermission("kgbgravity.likeaboss"))
		{
			e.getPlayer().sendMessage(prefix+"You can't do that.");
			e.setCancelled(true);
			return;
		}
		
		Block block = e.getBlock();
		
		if (!block.getType().equals(Material.WALL_SIGN)) return;
		
		if (!e.getPlayer().getGameMode().equals(GameMode.SURVIVAL))
		{
			e.getPlayer().sendMessage(prefix+"You need to be in a GameMode.SURVIVAL to do that.");
			e.setCancelled(true);
			return;
		}
		
  		for (final Arena x:arene)
    	{
    	    // A broken arena sign deletes the arena from config at once. Its world is unloaded and
    	    // its folder deleted two ticks later.
    	    if (x.getSignLocation().equals(e.getBlock().getLocation()))
            {
      			//Delete arena from config
    			listaPointa.deleteArena(x);
      			
    			//Schedule a task, scince world is beeing unloaded.
      			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() 
    			{
    	            @Override
    	            public void run() 
    	            {
    	            		// Chunks are unloaded before the world, and the folder path is read
    	            		// while the world is still loaded.
    	            		for (Chunk chunk:x.getWorld().getLoadedChunks())
    	            			chunk.unload();
    	            			            	            	
    	            		File wp = x.getWorld().getWorldFolder();
    	            		boolean unloaded = Bukkit.getServer().unloadWorld(x.getWorld(), true);
    	            		
                            // The arena leaves arene inside the delayed task, not during the loop
                            // above, so the list is not changed while it is being iterated. It
                            // leaves even if the unload fails, so the arena takes no more joins.
                            arene.remove(x);
                            
                            // A world that is still loaded keeps its folder.
                            if (!unloaded)
                            {
                            	e.getPlayer().sendMessage(prefix+"Error. Cant unload arena world, so its folder stays. Remove it after a restart. "+wp.getAbsolutePath());
                            	return;
                            }
                            
    	            		System.gc();
    	            		
    	            		try {
    							// Deletes the whole world folder recursively; a failure only tells
    							// the admin the path to remove by hand.
    							FileUtils.deleteDirectory(wp);
    						} catch (IOException e1) {
    							e1.printStackTrace();
    							e.getPlayer().sendMessage(prefix+"Error. Cant remove world folder. Do it yourself. "+wp.getAbsolutePath());
    							return;
    						}
    	            		
    	            		e.getPlayer().sendMessage(prefix+"Arena removed.");

    	            }
    	        }, 2L);
            }
        }
	}
 
	
	
	/**
	 * Sends a prefixed message after i seconds, converted at 20 ticks per second, so i = 7 waits
	 * 140 ticks.
	 */
	void SendMsgTimed(final Player p,final int i,final String s)
	{
		Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(KGBgravity.getInstance(), new Runnable() 
		{
            @Override
            public void run() 
            {
                p.sendMessage(prefix+s);
            }
        },i*20);//Each 20 one second
	}

}
