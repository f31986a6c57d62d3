/*
 * Stand-in for the Minecraft server: loads each plug-in jar in ./plugins, enables it, and runs the
 * console lines read from standard input on the main thread. Players are only names here.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer extends Server {
    private final File root;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public ConsoleServer(File root) {
        this.root = root;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars != null ? jars : new File[0]) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, ConsoleServer.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.equals("stop")) {
            // sleep pauses the reader, not the main thread, so scheduled work goes on.
            if (line.startsWith("sleep ")) Thread.sleep(Long.parseLong(line.substring(6).trim()));
            else if (!line.isBlank()) server.run(line);
        }
        server.stop();
        System.exit(0);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it on the main thread. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        plugin.init(this, name, new File(root, "plugins/" + name), loader, commands.keySet());
        plugins.add(plugin);
        // Each plug-in is enabled as soon as it is loaded, and onLoad is never called; Bukkit
        // loads every plug-in first, then enables them.
        onMainThread(() -> getPluginManager().enablePlugin(plugin));
        return plugin;
    }

    /** Runs one console line on the main thread and waits for it. */
    public void run(String line) {
        try {
            onMainThread(() -> handle(line));
        } catch (Exception e) {
            System.out.println("Error in '" + line + "': " + e.getCause());
        }
    }

    public void stop() throws Exception {
        // Disables in load order; Bukkit disables in reverse.
        onMainThread(() -> plugins.forEach(getPluginManager()::disablePlugin));
        getScheduler().shutdown();
    }

    private void onMainThread(Runnable task) throws Exception {
        getScheduler().callSyncMethod(null, Executors.callable(task)).get();
    }

    private void handle(String line) {
        String[] words = line.split(" ");
        Player player = words.length > 1 ? getPlayerExact(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = known.computeIfAbsent(words[1].toLowerCase(), key -> new Player(words[1]));
                player.setOp(words.length > 2 && words[2].equals("op"));
                online.add(player);
            }
            case "quit" -> {
                player.closeInventory();
                online.remove(player);
            }
            case "give" -> player.getInventory().setItem(player.getInventory().firstEmpty(),
                    new ItemStack(Material.valueOf(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "xp" -> player.setLevel(Integer.parseInt(words[2]));
            case "gamemode" -> {
                GameMode mode = GameMode.valueOf(words[2]);
                // The new mode is always applied after the event; Bukkit's event is cancellable
                // and a cancelled change keeps the old mode.
                getPluginManager().callEvent(new PlayerGameModeChangeEvent(player, mode));
                player.setGameMode(mode);
            }
            case "die" -> {
                getPluginManager().callEvent(new PlayerDeathEvent(player));
                // Clears the inventory outright after the event; Bukkit drops the items unless
                // keep-inventory is set.
                player.getInventory().clear();
            }
            case "as", "tab" -> command(words[0].equals("tab"), words[1], line.split(" ", 3)[2]);
            case "click" -> {
                int slot = Integer.parseInt(words[2]);
                InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), slot);
                getPluginManager().callEvent(event);
                // An uncancelled click takes the item out onto the cursor.
                if (!event.isCancelled()) event.getInventory().setItem(slot, null);
            }
            case "inv" -> System.out.println(player.getName() + ": " + player.getGameMode() + ", level " + player.getLevel()
                    + "\n inventory:" + describe(player.getInventory()) + "\n ender chest:" + describe(player.getEnderChest()));
            case "view" -> {
                Inventory open = player.getOpenInventory();
                System.out.println(open != null ? ChatColor.stripColor(open.getTitle()) + describe(open) : "no open inventory");
            }
            default -> System.out.println("Unknown console command: " + words[0]);
        }
    }

    private void command(boolean tab, String senderName, String commandLine) {
        CommandSender sender = senderName.equals("console") ? console : getPlayerExact(senderName);
        String[] words = commandLine.split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = plugins.stream().map(p -> p.getCommand(words[0])).filter(Objects::nonNull).findFirst().orElse(null);
        if (sender == null || command == null || command.getExecutor() == null) {
            System.out.println("Unknown player or command: " + commandLine);
        } else if (tab) {
            // Calls only the set completer; Bukkit falls back to the executor if it is a
            // TabCompleter, then to matching online player names.
            System.out.println(command.getTabCompleter().onTabComplete(sender, command, words[0], args));
        } else {
            // The result is ignored; Bukkit shows the command's usage message when onCommand
            // returns false.
            command.getExecutor().onCommand(sender, command, words[0], args);
        }
    }

    private static String describe(Inventory inventory) {
        StringBuilder out = new StringBuilder();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) out.append("\n  ").append(slot).append(": ").append(inventory.getItem(slot));
        }
        return out.toString();
    }
}
