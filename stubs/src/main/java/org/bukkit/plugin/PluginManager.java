/* Stand-in for the Minecraft server's API, written from KGBgravity's calls. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Every handler sees the same event, by priority; one that throws is reported and the rest still run. */
public class PluginManager {
	private final List<Method> methods = new ArrayList<>();
	private final List<Listener> listeners = new ArrayList<>();

	/**
	 * The plugin argument is ignored and every listener is accepted, unlike Bukkit, which refuses
	 * registration from a plugin that is not enabled.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method m : listener.getClass().getDeclaredMethods())
			if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1) {
				m.setAccessible(true);
				methods.add(m);
				listeners.add(listener);
			}
	}

	public <T extends Event> T callEvent(T event) {
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < methods.size(); i++)
			if (methods.get(i).getParameterTypes()[0] == event.getClass())
				order.add(i);
		order.sort(Comparator.comparing(i -> methods.get(i).getAnnotation(EventHandler.class).priority()));
		for (int i : order)
			try {
				methods.get(i).invoke(listeners.get(i), event);
			} catch (InvocationTargetException e) {
				Bukkit.getServer().out.println("handler " + methods.get(i).getName() + " failed: " + e.getCause());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		return event;
	}
}
