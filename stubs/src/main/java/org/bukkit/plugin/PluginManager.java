/*
 * Stand-in for Bukkit's PluginManager: enables and disables plug-ins and hands each fired event
 * to the @EventHandler methods that take its type.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();
    private final Set<Plugin> enabled = new HashSet<>();

    public void registerEvents(Listener listener, Plugin plugin) { listeners.put(listener, plugin); }
    public boolean isPluginEnabled(Plugin plugin) { return enabled.contains(plugin); }

    public void enablePlugin(Plugin plugin) {
        enabled.add(plugin);
        // Exceptions from onEnable propagate here; Bukkit catches and logs them.
        plugin.onEnable();
    }

    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin)) return;
        listeners.values().removeIf(plugin::equals);
        plugin.onDisable();
    }

    public void callEvent(Event event) {
        listeners.forEach((listener, plugin) -> {
            // Only public handler methods are seen; Bukkit also finds non-public ones.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        java.util.logging.Logger.getLogger(plugin.getName()).log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        });
    }
}
