/*
 * Reads text from the config, turns & color codes into chat colors and sends it after the
 * configured prefix; formatDate renders timestamps with settings.date_format.
 */
package com.galtatec.vitainvent.managers;

import com.galtatec.vitainvent.VitaInvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * Colors config text and sends the configured messages.
 */
public class MessageManager {
    private final VitaInvent plugin;

    public MessageManager(VitaInvent plugin) {
        this.plugin = plugin;
    }

    public String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public List<String> colorList(List<String> lines) {
        return lines.stream().map(this::color).collect(Collectors.toList());
    }

    public String formatDate(Date date) {
        // A new formatter per call, since SimpleDateFormat keeps state and GUIManager calls this
        // from pooled threads.
        return new SimpleDateFormat(plugin.getConfig().getString("settings.date_format", "dd/MM/yyyy HH:mm")).format(date);
    }

    /**
     * Sends messages.&lt;key&gt; after the prefix. The placeholders come in pairs: the text to
     * find, then its value.
     */
    public void sendMessage(CommandSender sender, String key, String... placeholders) {
        // A missing key falls back to the key itself, so the text sent would be, for example,
        // usage.
        String message = plugin.getConfig().getString("messages." + key, key);
        // i + 1 < length drops an unpaired last placeholder instead of reading past the end.
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            message = message.replace(placeholders[i], placeholders[i + 1]);
        }
        sender.sendMessage(color(plugin.getConfig().getString("messages.prefix", "") + message));
    }
}
