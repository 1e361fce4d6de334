/*
 * Keeps one static JDBC connection to a per-world SQLite file and performs every warehouse read
 * and write through it with prepared statements. open creates the five tables if needed. Every
 * data method first checks isOpen, then runs a query keyed by the owner's UUID string. All methods
 * lock on the class, so calls from the server and client threads take turns on the shared
 * connection. SQL errors are printed and answered like a closed database, so callers cannot tell a
 * failure from missing data.
 */
package com.rpgwarehouse.storage.db;

import com.welrolin.db.AHDatabaseManager;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_2371;

import org.sqlite.Function;

/**
 * The warehouse's SQLite store: slots (as SNBT), slot locks, currency balances, unlocked tabs,
 * tab names and themes. Stacks are stored as SNBT with the auction house's own helpers. One
 * connection, opened on server start in <world>/rpg_warehouse and closed on server stop. Methods
 * are synchronized because the client thread also asks for locks.
 * Without an open database, reads answer empty / 0 / false / null and writes do nothing.
 */
public class DatabaseManager {
    /**
     * Upper bound applied to the stored unlocked-tab count in getUnlockedTabs.
     */
    private static final int MAX_TABS = 64;

    /**
     * The only long-lived connection: replaced by open, set to null by close or by a failed open.
     */
    private static Connection connection;

    /** Loads the SQLite JDBC driver. The world path is not needed by the xerial driver. */
    public static void ensureDriverLoaded(Path worldPath) {
        // Loading the class registers the driver with DriverManager; failure is raised as
        // IllegalStateException, which open catches.
        try {
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("SQLite JDBC driver (org.xerial:sqlite-jdbc) not found", e);
        }
    }

    /**
     * A new connection per call, auto-commit on, with REGEXP_REPLACE(text, pattern, replacement)
     * available (Java regex; a NULL argument gives NULL).
     */
    public static Connection getSQLiteConnection(String url) throws SQLException {
        // Each call opens an independent connection; only the one made by open is kept here, so
        // other callers own and must close theirs.
        Connection conn = DriverManager.getConnection(url);
        // Set explicitly so each single statement commits at once; saveItems turns it off only for
        // its own transaction.
        conn.setAutoCommit(true);
        // Registered per connection, so the function exists only on connections built by this
        // method.
        Function.create(conn, "REGEXP_REPLACE", new Function() {
            @Override
            protected void xFunc() throws SQLException {
                // A call with the wrong number of arguments fails the SQL statement that made it.
                if (args() != 3) throw new SQLException("REGEXP_REPLACE takes 3 arguments");
                String text = value_text(0);
                String pattern = value_text(1);
                String replacement = value_text(2);
                if (text == null || pattern == null || replacement == null) {
                    result();
                    return;
                }
                // The pattern is compiled on every call, and the replacement uses Java's $n group
                // syntax; e.g. REGEXP_REPLACE('a1b2', '[0-9]', '') gives 'ab'.
                result(Pattern.compile(pattern).matcher(text).replaceAll(replacement));
            }
        });
        return conn;
    }

    // --- Lifecycle ---

    public static synchronized void open(Path worldPath) {
        // Any previous connection is closed first, so reopening for another world does not keep
        // the old one.
        close();
        try {
            ensureDriverLoaded(worldPath);
            File dir = new File(worldPath.toFile(), "rpg_warehouse");
            // If the directory cannot be made, the connection attempt below throws and is caught.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File dbFile = new File(dir, "warehouse.db");
            connection = getSQLiteConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
            // Tables are created before the success message, so a failure here also ends with no
            // connection.
            createTables();
            System.out.println("[RPG Warehouse] SQLite database opened: " + dbFile);
        } catch (Exception e) {
            System.err.println("[RPG Warehouse] Failed to open database:");
            e.printStackTrace();
            // Null on any failure, so isOpen is false and every method answers in closed mode.
            connection = null;
        }
    }

    public static synchronized void close() {
        // Closing with nothing open, or closing twice, does nothing.
        if (connection == null) return;
        try {
            connection.close();
            System.out.println("[RPG Warehouse] SQLite database closed.");
        } catch (SQLException e) {
            System.err.println("[RPG Warehouse] Error closing database:");
            e.printStackTrace();
        }
        // Cleared even when close throws, so isOpen is false afterwards.
        connection = null;
    }

    public static synchronized boolean isOpen() {
        try {
            // Also false if the driver reports the connection closed or the check itself fails.
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * IF NOT EXISTS lets this run on every open without touching stored data; it does not alter
     * tables that already exist.
     */
    private static void createTables() throws SQLException {
        try (Statement st = connection.createStatement()) {
            // One row per filled slot; the composite key lets setItem overwrite a slot with INSERT
            // OR REPLACE.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS warehouse_items ("
                    + "player_uuid TEXT NOT NULL, tab_index INTEGER NOT NULL, slot_index INTEGER NOT NULL, "
                    + "item_snbt TEXT NOT NULL, PRIMARY KEY (player_uuid, tab_index, slot_index))");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS slot_locks ("
                    + "player_uuid TEXT NOT NULL, tab_index INTEGER NOT NULL, slot_index INTEGER NOT NULL, "
                    + "reason TEXT, PRIMARY KEY (player_uuid, tab_index, slot_index))");
            // No row means a balance of 0; spendCurrency only succeeds where a row exists.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS currency_balances ("
                    + "player_uuid TEXT NOT NULL, currency_group TEXT NOT NULL, amount INTEGER NOT NULL DEFAULT 0, "
                    + "PRIMARY KEY (player_uuid, currency_group))");
            // A player without a row reads as 1 unlocked tab and the "default" theme.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS player_data ("
                    + "player_uuid TEXT PRIMARY KEY, unlocked_tabs INTEGER NOT NULL DEFAULT 1, theme TEXT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS tab_names ("
                    + "player_uuid TEXT NOT NULL, tab_index INTEGER NOT NULL, name TEXT NOT NULL, "
                    + "PRIMARY KEY (player_uuid, tab_index))");
        }
    }

    // --- Slots ---

    /** Exactly size stacks; slots without a row are field_8037. */
    public static synchronized class_2371<class_1799> getItems(UUID owner, int tab, int size) {
        // Filled before the open check, so even a closed database returns a full grid.
        class_2371<class_1799> items = class_2371.method_10213(size, class_1799.field_8037);
        if (!isOpen()) return items;
        String sql = "SELECT slot_index, item_snbt FROM warehouse_items WHERE player_uuid = ? AND tab_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setInt(2, tab);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int slot = rs.getInt("slot_index");
                    // Rows outside 0 to size-1 stay in the table but are not returned, e.g. after
                    // the grid shrinks in the config.
                    if (slot >= 0 && slot < size) {
                        items.set(slot, AHDatabaseManager.snbtToItem(rs.getString("item_snbt")));
                    }
                }
            }
        } catch (SQLException e) {
            // On an error, the slots read so far are still returned.
            e.printStackTrace();
        }
        return items;
    }

    /** Replaces the whole tab with the list (index = slot), in one transaction. */
    public static synchronized void saveItems(UUID owner, int tab, List<class_1799> items) {
        if (!isOpen()) return;
        try {
            // The delete and the inserts share one transaction, so a failure leaves the tab's old
            // rows in place.
            connection.setAutoCommit(false);
            try (PreparedStatement delete = connection.prepareStatement(
                    "DELETE FROM warehouse_items WHERE player_uuid = ? AND tab_index = ?");
                 PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?)")) {
                delete.setString(1, owner.toString());
                delete.setInt(2, tab);
                // The whole tab is cleared first, so slots that are empty in the list lose their
                // rows.
                delete.executeUpdate();
                for (int slot = 0; slot < items.size(); slot++) {
                    class_1799 stack = items.get(slot);
                    // Null and empty entries are skipped, keeping rows only for filled slots.
                    if (stack == null || stack.method_7960()) continue;
                    insert.setString(1, owner.toString());
                    insert.setInt(2, tab);
                    insert.setInt(3, slot);
                    insert.setString(4, AHDatabaseManager.itemToSnbt(stack));
                    insert.addBatch();
                }
                // An empty batch is allowed; the commit then just clears the tab.
                insert.executeBatch();
                connection.commit();
            } catch (SQLException e) {
                // Undoes the delete, then rethrows to the outer catch, which prints the error.
                connection.rollback();
                throw e;
            } finally {
                // Auto-commit is restored even after a rollback, so later single statements commit
                // immediately.
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** A new stack parsed from the slot's row, or field_8037. */
    public static synchronized class_1799 getItem(UUID owner, int tab, int slot) {
        if (!isOpen()) return class_1799.field_8037;
        String sql = "SELECT item_snbt FROM warehouse_items WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setInt(2, tab);
            ps.setInt(3, slot);
            try (ResultSet rs = ps.executeQuery()) {
                // The primary key lets at most one row match.
                if (rs.next()) {
                    return AHDatabaseManager.snbtToItem(rs.getString("item_snbt"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return class_1799.field_8037;
    }

    /** Writes one slot; an empty stack deletes the row. Locks are not checked. */
    public static synchronized void setItem(UUID owner, int tab, int slot, class_1799 stack) {
        if (!isOpen()) return;
        try {
            // A null or empty stack deletes the row instead of storing it, keeping one row per
            // filled slot.
            if (stack == null || stack.method_7960()) {
                try (PreparedStatement ps = connection.prepareStatement(
                        "DELETE FROM warehouse_items WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?")) {
                    ps.setString(1, owner.toString());
                    ps.setInt(2, tab);
                    ps.setInt(3, slot);
                    ps.executeUpdate();
                }
            } else {
                // INSERT OR REPLACE overwrites any row with the same owner, tab and slot.
                try (PreparedStatement ps = connection.prepareStatement(
                        "INSERT OR REPLACE INTO warehouse_items (player_uuid, tab_index, slot_index, item_snbt) VALUES (?, ?, ?, ?)")) {
                    ps.setString(1, owner.toString());
                    ps.setInt(2, tab);
                    ps.setInt(3, slot);
                    ps.setString(4, AHDatabaseManager.itemToSnbt(stack));
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // --- Locks ---

    /** False when no database is open (the client asks too). */
    public static synchronized boolean isSlotLocked(UUID owner, int tab, int slot) {
        // A null owner is answered without a query, since owner.toString() would throw.
        if (owner == null || !isOpen()) return false;
        String sql = "SELECT 1 FROM slot_locks WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setInt(2, tab);
            ps.setInt(3, slot);
            try (ResultSet rs = ps.executeQuery()) {
                // Any matching row means the slot is locked; the reason column is not read.
                return rs.next();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The reason is stored for reference only. */
    public static synchronized void lockSlot(UUID owner, int tab, int slot, String reason) {
        if (!isOpen()) return;
        // Locking a slot again replaces its reason.
        String sql = "INSERT OR REPLACE INTO slot_locks (player_uuid, tab_index, slot_index, reason) VALUES (?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setInt(2, tab);
            ps.setInt(3, slot);
            ps.setString(4, reason);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void unlockSlot(UUID owner, int tab, int slot) {
        if (!isOpen()) return;
        String sql = "DELETE FROM slot_locks WHERE player_uuid = ? AND tab_index = ? AND slot_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setInt(2, tab);
            ps.setInt(3, slot);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // --- Currency ---

    public static synchronized long getBalance(UUID owner, String group) {
        if (!isOpen()) return 0;
        String sql = "SELECT amount FROM currency_balances WHERE player_uuid = ? AND currency_group = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setString(2, group);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong("amount") : 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Takes the amount only if the balance covers it; nothing to take (0 or less) is true. */
    public static synchronized boolean spendCurrency(UUID owner, String group, long amount) {
        // Checked before isOpen, so spending 0 succeeds even without a database.
        if (amount <= 0) return true;
        if (!isOpen()) return false;
        // The balance check and the subtraction are one statement.
        String sql = "UPDATE currency_balances SET amount = amount - ? WHERE player_uuid = ? AND currency_group = ? AND amount >= ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setLong(1, amount);
            ps.setString(2, owner.toString());
            ps.setString(3, group);
            ps.setLong(4, amount);
            // One updated row means the balance covered the amount; e.g. a balance of 30 and a
            // spend of 50 update nothing, return false and leave 30.
            return ps.executeUpdate() == 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Adds to the balance, creating it for a new player or group. */
    public static synchronized void addCurrency(UUID owner, String group, long amount) {
        // Non-positive amounts are ignored, so this never lowers a balance.
        if (amount <= 0) return;
        if (!isOpen()) {
            System.err.println("[RPG Warehouse] No database: could not give " + amount + " " + group + " to " + owner);
            return;
        }
        // An upsert: the first grant inserts the amount, later grants add excluded.amount to the
        // stored value, e.g. 10 then 5 gives 15.
        String sql = "INSERT INTO currency_balances (player_uuid, currency_group, amount) VALUES (?, ?, ?) "
                + "ON CONFLICT(player_uuid, currency_group) DO UPDATE SET amount = amount + excluded.amount";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setString(2, group);
            ps.setLong(3, amount);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // --- Player data ---

    /** 1 for a new player, at most 64. */
    public static synchronized int getUnlockedTabs(UUID owner) {
        if (!isOpen()) return 1;
        String sql = "SELECT unlocked_tabs FROM player_data WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // Clamped to 1 to 64, e.g. a stored 0 gives 1 and a stored 100 gives 64.
                    return Math.max(1, Math.min(MAX_TABS, rs.getInt("unlocked_tabs")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // No row or an error means the single starting tab.
        return 1;
    }

    /** Null for an unnamed tab. */
    public static synchronized String getTabName(UUID owner, int tab) {
        if (!isOpen()) return null;
        String sql = "SELECT name FROM tab_names WHERE player_uuid = ? AND tab_index = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            ps.setInt(2, tab);
            try (ResultSet rs = ps.executeQuery()) {
                // An error also gives null, the same as an unnamed tab.
                return rs.next() ? rs.getString("name") : null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The player's theme name, "default" when none is stored. */
    public static synchronized String getPlayerTheme(UUID owner) {
        if (!isOpen()) return "default";
        String sql = "SELECT theme FROM player_data WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(sql)) {
            ps.setString(1, owner.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // A row with a NULL theme also falls back to "default".
                if (rs.next() && rs.getString("theme") != null) {
                    return rs.getString("theme");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "default";
    }
}
