/*
 * Base class that boots a ConsoleServer in a fresh temporary directory for each test. It loads
 * VitaInvent from the test classpath and empties the three vi_ tables through the plugin's own
 * pool. Everything printed to standard output is captured in output, which the tests compare
 * against expected message lines. It also offers helpers for SQL and for polling.
 */
package com.galtatec.vitainvent;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import standin.ConsoleServer;

/**
 * Runs the stand-in server in-process with the plug-in from the classpath, on the MariaDB that
 * config.yml names, with its tables emptied before each test.
 */
abstract class ServerTest {
    /**
     * Kept so stopServer can put the real stream back after each test redirects it.
     */
    private static final PrintStream STDOUT = System.out;
    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();
    protected ConsoleServer server;
    protected VitaInvent plugin;

    @BeforeEach
    void startServer() throws Exception {
        start();
        // Runs after start because the pool only exists once the plugin has connected; restarts
        // inside a test do not empty the tables.
        for (String table : new String[] {"inventories", "backups", "audit_logs"}) sql("DELETE FROM vi_" + table);
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop();
        System.setOut(STDOUT);
    }

    /** Starts a server whose config.yml has each text of the pairs given replaced by the next. */
    protected void start(String... edits) throws Exception {
        Path root = Files.createTempDirectory("vitainvent");
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
        // Works in pairs like MessageManager's placeholders: edits (a, b) replace every a with b
        // in the config text.
        for (int i = 0; i < edits.length; i += 2) config = config.replace(edits[i], edits[i + 1]);
        Files.writeString(Files.createDirectories(root.resolve("plugins/VitaInvent")).resolve("config.yml"), config);
        // Every start points stdout at the same buffer, so output spans restarts within a test.
        System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
        server = new ConsoleServer(root.toFile());
        plugin = (VitaInvent) server.load(getClass().getClassLoader());
    }

    protected Player player(String name) {
        return server.getPlayerExact(name);
    }

    protected InventoryHolder openGui(String name) {
        return player(name).getOpenInventory() != null ? player(name).getOpenInventory().getHolder() : null;
    }

    /** Runs a statement; gives the first column of the first row, or the update count. */
    protected Object sql(String query, Object... params) throws Exception {
        try (Connection conn = plugin.getDatabaseManager().getConnection(); PreparedStatement ps = conn.prepareStatement(query)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            // execute returns false for statements without a result set, such as DELETE, and their
            // update count is returned instead.
            if (!ps.execute()) return ps.getUpdateCount();
            try (ResultSet rs = ps.getResultSet()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    protected long count(String query, Object... params) throws Exception {
        // The query passed is the text after FROM, as in count("vi_backups WHERE type = 'DEATH'").
        return ((Number) sql("SELECT COUNT(*) FROM " + query, params)).longValue();
    }

    /** Waits for work the plug-in does off the main thread. */
    protected void await(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for at most 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("Timed out waiting for " + what);
            Thread.sleep(50);
        }
    }
}
