/*
 * Stores and trades auction-house data in one SQLite file: fixed-price player listings, player buy
 * orders, admin server orders, timed auctions, inbox messages, item categories, admin audit logs
 * and per-player announcement preferences. Every member is static and shares the single connection
 * that init opens; nearly every public method first checks isReady and returns an empty, false,
 * zero or error result when no usable connection exists. Items are written to the tables as SNBT
 * strings through itemToSnbt and read back through snbtToItem. Sales, refunds, returns and
 * deliveries are never paid out directly but written as inbox rows, which claimInboxMessage later
 * turns into warehouse items and currency through the warehouse API. The expected flow is: init at
 * startup; create a listing, buy order or auction and then run matchListing or matchBuyOrder; run
 * checkExpiredListings and checkExpiredAuctions periodically; close at shutdown.
 */
package com.welrolin.db;

import com.rpgwarehouse.storage.db.DatabaseManager;
import com.rpgwarehouse.storage.utils.SearchUtils;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is held in static fields and no method here takes a lock, so calls from different
 * threads share the same connection and statements with no coordination in this class.
 */
public class AHDatabaseManager {
    /**
     * Stays null until init succeeds in opening the database. close closes it but does not reset
     * the field, so isReady is the check that tells a closed connection apart from an open one.
     */
    private static Connection connection;
    /**
     * Set by init to the SQLite file inside the world folder; backupCompleteDatabase copies this
     * file and returns false while it is still null.
     */
    private static File dbFile;
    /**
     * Supplies the random character indices for generateUniqueId; one instance is shared by every
     * call.
     */
    private static final java.security.SecureRandom random = new java.security.SecureRandom();
    /**
     * Holds 31 characters (23 letters and 8 digits). Six draws give 31^6 = 887,503,681 possible
     * suffixes for each prefix before idExists has to reject a repeat.
     */
    private static final char[] ID_CHARS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789".toCharArray();

    /**
     * Maps a player UUID to that player's announcements-disabled flag.
     * isListingAnnouncementsDisabled fills it on first read, setListingAnnouncementsDisabled
     * overwrites it, clearCache drops one entry and close empties it, so a value read from the
     * table stays in memory until one of those runs.
     */
    private static final Map<java.util.UUID, Boolean> announcementsPreferenceCache = new ConcurrentHashMap<>();

    /**
     * In-memory form of a listings row. getActiveListings also uses it to show buy orders and
     * server orders in the same list, marking those with isBuyOrder and isServerOrder. quantity is
     * the full amount listed and soldQuantity the part already gone, so quantity - soldQuantity is
     * what is still for sale.
     */
    public static class Listing {
        public final String id;
        public final java.util.UUID sellerUuid;
        public final boolean anonymous;
        public final String itemSnbt;
        public final int quantity;
        public final int soldQuantity;
        public final long priceEach;
        public final String currencyGroup;
        public final Timestamp startTime;
        public final Timestamp endTime;
        public final String status;
        public final int tabIndex;
        public final int slotIndex;
        /**
         * Left mutable because getActiveListings sets these two flags after construction; a
         * Listing built from the listings table keeps both false.
         */
        public boolean isBuyOrder = false;
        public boolean isServerOrder = false;
        public final boolean autoRefill;
        /**
         * Defaults to "Player" and is never assigned by any method in this class.
         */
        public String sellerName = "Player";

        /**
         * Copies every argument into its field with no checks; for rows from the listings table
         * the argument order follows the column order of the SELECT statements that build it.
         */
        public Listing(String id, java.util.UUID sellerUuid, boolean anonymous, String itemSnbt, 
                       int quantity, int soldQuantity, long priceEach, String currencyGroup,
                       Timestamp startTime, Timestamp endTime, String status, int tabIndex, int slotIndex, boolean autoRefill) {
            this.id = id;
            this.sellerUuid = sellerUuid;
            this.anonymous = anonymous;
            this.itemSnbt = itemSnbt;
            this.quantity = quantity;
            this.soldQuantity = soldQuantity;
            this.priceEach = priceEach;
            this.currencyGroup = currencyGroup;
            this.startTime = startTime;
            this.endTime = endTime;
            this.status = status;
            this.tabIndex = tabIndex;
            this.slotIndex = slotIndex;
            this.autoRefill = autoRefill;
        }

        /**
         * Parses itemSnbt again on every call, then passes quantity - soldQuantity to method_7939
         * on the result. For example a listing of 64 with 20 sold passes 44, and a server order
         * built by getActiveListings passes 9999 - 0.
         */
        public net.minecraft.class_1799 getItemStack() {
            net.minecraft.class_1799 stack = snbtToItem(itemSnbt);
            stack.method_7939(quantity - soldQuantity); // Set quantity to remaining quantity
            return stack;
        }
    }

    /**
     * In-memory form of a buy_orders row. Unlike Listing it stores a registry item id string
     * instead of SNBT, so a buy order names an item type only and the matching code compares
     * against that string.
     */
    public static class BuyOrder {
        public final String id;
        public final java.util.UUID buyerUuid;
        public final String itemId;
        public final int quantity;
        public final int filledQuantity;
        public final long priceEach;
        public final String currencyGroup;
        public final Timestamp createdAt;
        public final String status;

        public BuyOrder(String id, java.util.UUID buyerUuid, String itemId,
                        int quantity, int filledQuantity, long priceEach, String currencyGroup,
                        Timestamp createdAt, String status) {
            this.id = id;
            this.buyerUuid = buyerUuid;
            this.itemId = itemId;
            this.quantity = quantity;
            this.filledQuantity = filledQuantity;
            this.priceEach = priceEach;
            this.currencyGroup = currencyGroup;
            this.createdAt = createdAt;
            this.status = status;
        }
    }

    /**
     * In-memory form of an auctions row. quantity is the size of the whole lot sold as one unit;
     * currentBid is 0 and currentBidderUuid null until the first accepted bid.
     */
    public static class AuctionListing {
        public final String id;
        public final java.util.UUID sellerUuid;
        public final boolean anonymous;
        public final String itemSnbt;
        public final int quantity;
        public final long startPrice;
        public final String currencyGroup;
        public final long currentBid;
        public final java.util.UUID currentBidderUuid;
        public final Timestamp startTime;
        public final Timestamp endTime;
        public final String status;
        public final int tabIndex;
        public final int slotIndex;
        public String sellerName = "Player";

        /**
         * Copies every argument into its field with no checks; currentBidderUuid may be null.
         */
        public AuctionListing(String id, java.util.UUID sellerUuid, boolean anonymous, String itemSnbt, int quantity, long startPrice, String currencyGroup, long currentBid, java.util.UUID currentBidderUuid, Timestamp startTime, Timestamp endTime, String status, int tabIndex, int slotIndex) {
            this.id = id;
            this.sellerUuid = sellerUuid;
            this.anonymous = anonymous;
            this.itemSnbt = itemSnbt;
            this.quantity = quantity;
            this.startPrice = startPrice;
            this.currencyGroup = currencyGroup;
            this.currentBid = currentBid;
            this.currentBidderUuid = currentBidderUuid;
            this.startTime = startTime;
            this.endTime = endTime;
            this.status = status;
            this.tabIndex = tabIndex;
            this.slotIndex = slotIndex;
        }

        /**
         * Unlike Listing.getItemStack this passes no count to the parsed stack, so the result
         * carries whatever count is stored inside the SNBT.
         */
        public net.minecraft.class_1799 getItemStack() {
            return snbtToItem(itemSnbt);
        }

        /**
         * Subtracts the current time from endTime and converts milliseconds to whole seconds,
         * rounding down. For example 90,500 ms left gives 90, and any end time already reached
         * gives 0, never a negative value.
         */
        public long getSecondsRemaining() {
            long diff = endTime.getTime() - System.currentTimeMillis();
            return diff <= 0 ? 0 : diff / 1000;
        }
    }

    /**
     * One row of inbox_messages as read by getInboxMessages. itemSnbt is null for messages that
     * carry no item, and currencyAmount is 0 when nothing is paid.
     */
    public static class InboxMessage {
        public final int id;
        public final String messageText;
        public final String itemSnbt;
        public final long currencyAmount;
        public final String currencyGroup;
        public final boolean isClaimed;
        public final Timestamp createdAt;

        public InboxMessage(int id, String messageText, String itemSnbt, 
                            long currencyAmount, String currencyGroup, boolean isClaimed, Timestamp createdAt) {
            this.id = id;
            this.messageText = messageText;
            this.itemSnbt = itemSnbt;
            this.currencyAmount = currencyAmount;
            this.currencyGroup = currencyGroup;
            this.isClaimed = isClaimed;
            this.createdAt = createdAt;
        }
    }

    /**
     * Order matters: the driver is loaded through DatabaseManager before the URL is opened, and
     * createTables runs only after the connection exists. Any exception is printed and swallowed,
     * so the caller cannot tell failure from success except through isReady. If createTables
     * throws after the connection opened, the connection stays set and isReady still reports true.
     */
    public static void init(Path worldPath) {
        try {
            DatabaseManager.ensureDriverLoaded(worldPath);

            File dbDir = new File(worldPath.toFile(), "rpg_auction_house");
            if (!dbDir.exists()) {
                // The result of mkdirs is not checked; if the folder cannot be made, opening the
                // connection below throws and lands in the catch.
                dbDir.mkdirs();
            }
            dbFile = new File(dbDir, "auction_db.db");
            // The absolute file path is used so the SQLite URL does not depend on the process
            // working directory.
            String url = "jdbc:sqlite:" + dbFile.getAbsolutePath();
            // The connection comes from DatabaseManager rather than DriverManager directly, so any
            // connection settings it applies hold for every query in this class.
            connection = DatabaseManager.getSQLiteConnection(url);
            createTables();
            System.out.println("[RPG Auction House] SQLite Database initialized successfully.");
        } catch (Exception e) {
            System.err.println("[RPG Auction House] Failed to initialize database:");
            e.printStackTrace();
        }
    }

    /**
     * Returns false when init never set a connection, after close, or when isClosed itself throws,
     * so every guarded method quietly does nothing in those states.
     */
    public static boolean isReady() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * The preference cache is emptied before the close attempt, so it is cleared even if closing
     * throws. Calling close twice is harmless because the second call sees a closed connection and
     * skips.
     */
    public static void close() {
        announcementsPreferenceCache.clear();
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
                System.out.println("[RPG Auction House] SQLite Database connection closed.");
            }
        } catch (SQLException e) {
            System.err.println("[RPG Auction House] Error closing database:");
            e.printStackTrace();
        }
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so running this at each startup keeps
     * existing rows and only creates missing tables. All tables go through one Statement that
     * try-with-resources closes at the end, and any failure except the ALTER below propagates to
     * init.
     */
    private static void createTables() throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // Listings Table
            stmt.execute("CREATE TABLE IF NOT EXISTS listings (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "seller_uuid VARCHAR(36), " +
                    "anonymous BOOLEAN, " +
                    "item_snbt TEXT, " +
                    "quantity INT, " +
                    "sold_quantity INT, " +
                    "price_each BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "start_time TIMESTAMP, " +
                    "end_time TIMESTAMP, " +
                    "status VARCHAR(16), " +
                    "tab_index INT, " +
                    "slot_index INT" +
                    ")");

            // Add auto_refill column if it doesn't exist (SQLite workaround)
            try {
                // SQLite has no ADD COLUMN IF NOT EXISTS, so on every start after the first this
                // ALTER throws because the column exists and the catch discards the error. Rows
                // written before the column existed read as FALSE through the default.
                stmt.execute("ALTER TABLE listings ADD COLUMN auto_refill BOOLEAN DEFAULT FALSE");
            } catch (SQLException ignored) {
            }

            // Buy Orders Table
            stmt.execute("CREATE TABLE IF NOT EXISTS buy_orders (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "buyer_uuid VARCHAR(36), " +
                    "item_id VARCHAR(256), " +
                    "quantity INT, " +
                    "filled_quantity INT, " +
                    "price_each BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "created_at TIMESTAMP, " +
                    "status VARCHAR(16)" +
                    ")");

            // Server Orders Table
            stmt.execute("CREATE TABLE IF NOT EXISTS server_orders (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "item_id VARCHAR(256), " +
                    "type VARCHAR(4), " +
                    "price BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "created_by_admin VARCHAR(255), " +
                    "status VARCHAR(16) DEFAULT 'ACTIVE'" +
                    ")");

            // Transactions Log Table
            stmt.execute("CREATE TABLE IF NOT EXISTS transactions (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "listing_id VARCHAR(8), " +
                    "buyer_uuid VARCHAR(36), " +
                    "seller_uuid VARCHAR(36), " +
                    "item_snbt TEXT, " +
                    "price BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "quantity_sold INT, " +
                    "sold_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // Auctions Table
            stmt.execute("CREATE TABLE IF NOT EXISTS auctions (" +
                    "id VARCHAR(8) PRIMARY KEY, " +
                    "seller_uuid VARCHAR(36), " +
                    "anonymous BOOLEAN, " +
                    "item_snbt TEXT, " +
                    "quantity INT, " +
                    "start_price BIGINT, " +
                    "currency_group VARCHAR(32), " +
                    "current_bid BIGINT DEFAULT 0, " +
                    "current_bidder_uuid VARCHAR(36), " +
                    "start_time TIMESTAMP, " +
                    "end_time TIMESTAMP, " +
                    "status VARCHAR(16), " +
                    "tab_index INT, " +
                    "slot_index INT" +
                    ")");

            // Auction Bids Log Table
            stmt.execute("CREATE TABLE IF NOT EXISTS auction_bids (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "auction_id VARCHAR(8), " +
                    "bidder_uuid VARCHAR(36), " +
                    "bid_amount BIGINT, " +
                    "bid_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // Inbox Messages Table
            stmt.execute("CREATE TABLE IF NOT EXISTS inbox_messages (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "player_uuid VARCHAR(36), " +
                    "message_text VARCHAR(255), " +
                    "item_snbt TEXT, " +
                    "currency_amount BIGINT DEFAULT 0, " +
                    "currency_group VARCHAR(32), " +
                    "is_claimed BOOLEAN DEFAULT FALSE, " +
                    "created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // Categories Table
            stmt.execute("CREATE TABLE IF NOT EXISTS categories (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name VARCHAR(64) UNIQUE" +
                    ")");

            // Category Assignments Table
            stmt.execute("CREATE TABLE IF NOT EXISTS category_assignments (" +
                    "item_id VARCHAR(256) PRIMARY KEY, " +
                    "category_id INT, " +
                    "FOREIGN KEY (category_id) REFERENCES categories(id) ON DELETE CASCADE" +
                    ")");

            // Audit Logs Table
            stmt.execute("CREATE TABLE IF NOT EXISTS ah_audit_logs (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "admin_name VARCHAR(255), " +
                    "action VARCHAR(255), " +
                    "timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP" +
                    ")");

            // Player Preferences Table
            stmt.execute("CREATE TABLE IF NOT EXISTS player_preferences (" +
                    "player_uuid VARCHAR(36) PRIMARY KEY, " +
                    "listing_announcements_disabled BOOLEAN DEFAULT FALSE" +
                    ")");
        }
    }

    /**
     * Builds an 8-character id, two prefix characters plus six from ID_CHARS, which fits the
     * VARCHAR(8) id columns. Any prefix other than exactly "PS" or "AS", including null, becomes
     * "PS". The loop draws new candidates until idExists reports the id unused.
     */
    public static String generateUniqueId(String prefix) {
        if (prefix == null || (!prefix.equals("PS") && !prefix.equals("AS"))) {
            // For example a prefix of "ps" or "XY" is replaced here, so every generated id starts
            // with PS or AS.
            prefix = "PS";
        }
        String candidate;
        do {
            StringBuilder sb = new StringBuilder(8);
            sb.append(prefix);
            for (int i = 0; i < 6; i++) {
                sb.append(ID_CHARS[random.nextInt(ID_CHARS.length)]);
            }
            candidate = sb.toString();
        } while (idExists(candidate));
        return candidate;
    }

    /**
     * Returns true when the id appears in any of the four id tables. It also returns true when the
     * database is not ready or the query throws, treating an unknown state as taken.
     */
    private static boolean idExists(String id) {
        if (!isReady()) return true; // Prevent generation if not ready
        try {
            // UNION merges the four single-row probes, so one round trip answers for all tables;
            // the same id is bound to each of the four placeholders below.
            String query = "SELECT 1 FROM listings WHERE id = ? UNION " +
                           "SELECT 1 FROM buy_orders WHERE id = ? UNION " +
                           "SELECT 1 FROM server_orders WHERE id = ? UNION " +
                           "SELECT 1 FROM auctions WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, id);
                ps.setString(2, id);
                ps.setString(3, id);
                ps.setString(4, id);
                try (ResultSet rs = ps.executeQuery()) {
                    // Any row at all means at least one table already holds the id; the value
                    // selected is never read.
                    return rs.next();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Inserts one ACTIVE listing with sold_quantity 0 under an id the caller supplies, usually
     * from generateUniqueId. The stack is stored as SNBT and the listed amount separately in
     * quantity. It does not touch the warehouse, lock a slot or run matchListing; the
     * duplicate-key or other SQL errors are printed and reported as false.
     */
    public static boolean createListing(String id, java.util.UUID sellerUuid, boolean anonymous, net.minecraft.class_1799 stack, int quantity, long priceEach, String currencyGroup, int durationHours, int tabIndex, int slotIndex, boolean autoRefill) {
        if (!isReady()) return false;
        Timestamp startTime = new Timestamp(System.currentTimeMillis());
        // The 3600L and 1000L make the product long arithmetic, so large hour counts do not
        // overflow int. For example 24 hours gives 24 * 3,600,000 = 86,400,000 ms after startTime.
        Timestamp endTime = new Timestamp(System.currentTimeMillis() + (durationHours * 3600L * 1000L));
        
        String query = "INSERT INTO listings (id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill) VALUES (?, ?, ?, ?, ?, 0, ?, ?, ?, ?, 'ACTIVE', ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, sellerUuid.toString());
            ps.setBoolean(3, anonymous);
            ps.setString(4, itemToSnbt(stack));
            ps.setInt(5, quantity);
            ps.setLong(6, priceEach);
            ps.setString(7, currencyGroup);
            ps.setTimestamp(8, startTime);
            ps.setTimestamp(9, endTime);
            ps.setInt(10, tabIndex);
            ps.setInt(11, slotIndex);
            ps.setBoolean(12, autoRefill);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inserts an ACTIVE buy order with filled_quantity 0; created_at comes from the database clock
     * rather than the Java clock used for listings. No currency is taken in this method.
     */
    public static boolean createBuyOrder(String id, java.util.UUID buyerUuid, String itemId, int quantity, long priceEach, String currencyGroup) {
        if (!isReady()) return false;
        String query = "INSERT INTO buy_orders (id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status) VALUES (?, ?, ?, ?, 0, ?, ?, CURRENT_TIMESTAMP, 'ACTIVE')";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, buyerUuid.toString());
            ps.setString(3, itemId);
            ps.setInt(4, quantity);
            ps.setLong(5, priceEach);
            ps.setString(6, currencyGroup);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counts only ACTIVE listings of the seller. Not ready and query errors also return 0, so
     * callers cannot tell an error from a seller with no listings.
     */
    public static int activeListingsCount(java.util.UUID sellerUuid) {
        if (!isReady()) return 0;
        String query = "SELECT COUNT(*) FROM listings WHERE seller_uuid = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same counting rule as activeListingsCount, applied to the buyer's ACTIVE buy orders.
     */
    public static int activeBuyOrdersCount(java.util.UUID buyerUuid) {
        if (!isReady()) return 0;
        String query = "SELECT COUNT(*) FROM buy_orders WHERE buyer_uuid = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, buyerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Lets the seller withdraw an ACTIVE listing. It returns false when the id is missing, belongs
     * to another player, is no longer ACTIVE, or a query fails. On success it marks the row
     * CANCELLED, unlocks the warehouse slot and, if stock is left, puts that stock in the inbox
     * and takes the same amount off the slot. For example quantity 64 with 24 sold returns 40.
     */
    public static boolean cancelListing(String id, java.util.UUID playerUuid) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    java.util.UUID seller = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    // Ownership is checked before any change, so another player's id leaves the
                    // row untouched.
                    if (!seller.equals(playerUuid)) return false;
                    String status = rs.getString("status");
                    // A listing already SOLD, EXPIRED or CANCELLED has had its stock settled
                    // elsewhere, so the method stops here instead of returning items a second
                    // time.
                    if (!status.equals("ACTIVE")) return false;
                    
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    // Update status
                    updateListingStatus(id, "CANCELLED");
                    
                    // Unlock slot in Warehouse and restore leftover stock
                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    // The slot is unlocked whether or not anything is left, because a CANCELLED
                    // listing no longer reserves it.
                    whApi.unlockSlot(playerUuid, tab, slot);
                    
                    // With nothing left, only the status change and unlock happen and no inbox
                    // message is written.
                    if (remaining > 0) {
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        stack.method_7939(remaining);
                        addInboxMessage(playerUuid, "Cancelled listing " + id + ". Returned " + stack.method_7964().getString() + " x" + remaining + " to inbox.", stack, 0L, null);
                        
                        // The slot is reduced by the same amount placed in the inbox; an empty
                        // slot is skipped and left as it is.
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(playerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(playerUuid, tab, slot, currentWHItem);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lets the buyer cancel an ACTIVE buy order and sends the unfilled part back as currency
     * through the inbox. It returns false for a missing id, another player's order, a non-ACTIVE
     * order or a query error.
     */
    public static boolean cancelBuyOrder(String id, java.util.UUID playerUuid) {
        if (!isReady()) return false;
        String query = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    java.util.UUID buyer = java.util.UUID.fromString(rs.getString("buyer_uuid"));
                    if (!buyer.equals(playerUuid)) return false;
                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;
                    
                    int qty = rs.getInt("quantity");
                    int filled = rs.getInt("filled_quantity");
                    int remaining = qty - filled;
                    long price = rs.getLong("price_each");
                    String currency = rs.getString("currency_group");

                    // Update status
                    String update = "UPDATE buy_orders SET status = 'CANCELLED' WHERE id = ?";
                    // The status update runs on a second statement while the first result set is
                    // still open; both use the shared connection.
                    try (PreparedStatement psUp = connection.prepareStatement(update)) {
                        psUp.setString(1, id);
                        psUp.executeUpdate();
                    }

                    // Refund currency for remaining quantity to inbox
                    if (remaining > 0) {
                        // remaining is an int and price a long, so the product is computed in
                        // long. For example 10 ordered, 4 filled at 25 each gives 6 * 25 = 150
                        // refunded.
                        long refund = remaining * price;
                        // The refund message carries class_1799.field_8037 as its item and the
                        // refund amount in the given currency.
                        addInboxMessage(playerUuid, "Cancelled buy order " + id + ". Refunded " + refund + " " + currency + ".", net.minecraft.class_1799.field_8037, refund, currency);
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a minimal SNBT string holding only an "id" and a byte "Count" of 1. Buy orders and
     * server orders store just an item id, and this lets them be wrapped in a Listing and parsed
     * by snbtToItem like real listings.
     */
    public static String makeSimpleItemSnbt(String itemId) {
        net.minecraft.class_2487 tag = new net.minecraft.class_2487();
        tag.method_10582("id", itemId);
        tag.method_10567("Count", (byte) 1);
        return tag.toString();
    }

    /**
     * Collects three sources into one list: ACTIVE player listings, ACTIVE player buy orders and
     * ACTIVE server orders. The category filter runs in SQL for the first two, while the text
     * search runs in Java through SearchUtils on each built item. Each source has its own try
     * block, so an error in one still returns the rows from the others, and the combined list is
     * sorted last.
     */
    public static List<Listing> getActiveListings(String search, String category, String sortBy, boolean ascending) {
        List<Listing> list = new ArrayList<>();
        if (!isReady()) return list;

        // 1. Fetch Active Player Listings
        StringBuilder sbListings = new StringBuilder("SELECT id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill FROM listings WHERE status = 'ACTIVE'");
        // The filter is skipped for null, empty and any casing of "All". Listings hold SNBT, so
        // the item id is pulled out of item_snbt with REGEXP_REPLACE, capturing the text between
        // id:" and the next quote, and compared with the category assignment; this needs that SQL
        // function to be available on the connection.
        if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
            sbListings.append(" AND EXISTS (SELECT 1 FROM category_assignments ca JOIN categories c ON ca.category_id = c.id WHERE c.name = ? AND ca.item_id = REGEXP_REPLACE(item_snbt, '.*id:\"([^\"]+)\".*', '$1'))");
        }

        try (PreparedStatement ps = connection.prepareStatement(sbListings.toString())) {
            int paramIndex = 1;
            // The same condition is tested again so the parameter is bound only when the
            // placeholder was appended; binding without it would fail.
            if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                ps.setString(paramIndex++, category);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Listing l = new Listing(
                            rs.getString("id"),
                            java.util.UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getInt("sold_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index"),
                            rs.getBoolean("auto_refill")
                    );
                    l.isBuyOrder = false;
                    // The search is run on the parsed item, whose count is the remaining quantity,
                    // and rows that do not match are skipped rather than added.
                    if (!SearchUtils.matchesSearch(l.getItemStack(), search)) continue;
                    list.add(l);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 2. Fetch Active Player Buy Orders
        StringBuilder sbBuyOrders = new StringBuilder("SELECT id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE status = 'ACTIVE'");
        if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
            // Buy orders keep a plain item id, so the category check compares item_id directly
            // with no SNBT parsing.
            sbBuyOrders.append(" AND EXISTS (SELECT 1 FROM category_assignments ca JOIN categories c ON ca.category_id = c.id WHERE c.name = ? AND ca.item_id = buy_orders.item_id)");
        }

        try (PreparedStatement ps = connection.prepareStatement(sbBuyOrders.toString())) {
            int paramIndex = 1;
            if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                ps.setString(paramIndex++, category);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String itemId = rs.getString("item_id");
                    String snbt = makeSimpleItemSnbt(itemId);
                    // The buyer is put in the seller field, filled_quantity in the sold field, and
                    // tab and slot are 0 because a buy order reserves no warehouse slot.
                    Listing l = new Listing(
                            rs.getString("id"),
                            java.util.UUID.fromString(rs.getString("buyer_uuid")),
                            false, // anonymous is false for buy orders
                            snbt,
                            rs.getInt("quantity"),
                            rs.getInt("filled_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("created_at"),
                            new Timestamp(rs.getTimestamp("created_at").getTime() + 86400000L), // Shown as ending one day after creation
                            rs.getString("status"),
                            0, 0, false
                    );
                    // Marks the entry as a buy order so code reading the list can tell it from a
                    // sell listing; the flag is not stored in the database.
                    l.isBuyOrder = true;
                    if (!SearchUtils.matchesSearch(l.getItemStack(), search)) continue;
                    list.add(l);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 3. Fetch Active Server Orders
        String queryServer = "SELECT id, item_id, type, price, currency_group FROM server_orders WHERE status = 'ACTIVE'";
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(queryServer)) {
            while (rs.next()) {
                String type = rs.getString("type");
                boolean isBuy = type.equalsIgnoreCase("BUY");
                String itemId = rs.getString("item_id");
                String snbt = makeSimpleItemSnbt(itemId);
                // Server orders are given an all-zero seller UUID, a quantity of 9999 with none
                // sold, a start time of now and an end of now plus 31,536,000,000 ms, which is 365
                // days.
                Listing l = new Listing(
                        rs.getString("id"),
                        new java.util.UUID(0, 0), // System seller
                        false,
                        snbt,
                        9999, // Server orders are effectively infinite
                        0,
                        rs.getLong("price"),
                        rs.getString("currency_group"),
                        new Timestamp(System.currentTimeMillis()),
                        new Timestamp(System.currentTimeMillis() + 31536000000L),
                        "ACTIVE",
                        0, 0, false
                );
                // A type of BUY in any casing marks a server buy order; any other type, such as
                // SELL, leaves isBuyOrder false.
                l.isBuyOrder = isBuy;
                l.isServerOrder = true;
                if (!SearchUtils.matchesSearch(l.getItemStack(), search)) continue;
                list.add(l);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Apply sorting
        if (sortBy != null && !sortBy.isEmpty()) {
            // price sorts by priceEach, time by endTime, and any other non-empty sortBy by
            // startTime, each in the direction set by ascending. For example with ascending false
            // and prices 5, 20 and 12 the order is 20, 12, 5.
            if (sortBy.equalsIgnoreCase("price")) {
                list.sort((a, b) -> ascending ? Long.compare(a.priceEach, b.priceEach) : Long.compare(b.priceEach, a.priceEach));
            } else if (sortBy.equalsIgnoreCase("time")) {
                list.sort((a, b) -> ascending ? a.endTime.compareTo(b.endTime) : b.endTime.compareTo(a.endTime));
            } else {
                list.sort((a, b) -> ascending ? a.startTime.compareTo(b.startTime) : b.startTime.compareTo(a.startTime));
            }
        } else {
            // With no sortBy the list is newest first and ascending is ignored. Server orders get
            // a start time of now, so they come ahead of player listings under this default.
            list.sort((a, b) -> b.startTime.compareTo(a.startTime));
        }

        return list;
    }

    /**
     * Returns a seller's ACTIVE listings with the ordering done in SQL, newest first; no search or
     * category filter applies.
     */
    public static List<Listing> getPlayerActiveListings(java.util.UUID playerUuid) {
        List<Listing> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index, auto_refill FROM listings WHERE seller_uuid = ? AND status = 'ACTIVE' ORDER BY start_time DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new Listing(
                            rs.getString("id"),
                            java.util.UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getInt("sold_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index"),
                            rs.getBoolean("auto_refill")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns a buyer's ACTIVE buy orders newest first, as BuyOrder rows keeping the raw item id.
     */
    public static List<BuyOrder> getPlayerActiveBuyOrders(java.util.UUID playerUuid) {
        List<BuyOrder> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE buyer_uuid = ? AND status = 'ACTIVE' ORDER BY created_at DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new BuyOrder(
                            rs.getString("id"),
                            java.util.UUID.fromString(rs.getString("buyer_uuid")),
                            rs.getString("item_id"),
                            rs.getInt("quantity"),
                            rs.getInt("filled_quantity"),
                            rs.getLong("price_each"),
                            rs.getString("currency_group"),
                            rs.getTimestamp("created_at"),
                            rs.getString("status")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Inserts one unclaimed message. An item for which method_7960 is true is stored as NULL SNBT,
     * so currency-only messages carry no item; currencyGroup may be null for item-only messages.
     * Failures are only printed and nothing is returned, so callers proceed as if the write
     * succeeded.
     */
    public static void addInboxMessage(java.util.UUID playerUuid, String messageText, net.minecraft.class_1799 item, long currencyAmount, String currencyGroup) {
        if (!isReady()) return;
        String query = "INSERT INTO inbox_messages (player_uuid, message_text, item_snbt, currency_amount, currency_group, is_claimed) VALUES (?, ?, ?, ?, ?, FALSE)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setString(2, messageText);
            ps.setString(3, item.method_7960() ? null : itemToSnbt(item));
            ps.setLong(4, currencyAmount);
            ps.setString(5, currencyGroup);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every message of the player, claimed ones included, newest first; callers filter by
     * isClaimed as needed.
     */
    public static List<InboxMessage> getInboxMessages(java.util.UUID playerUuid) {
        List<InboxMessage> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT id, message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at FROM inbox_messages WHERE player_uuid = ? ORDER BY created_at DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new InboxMessage(
                            rs.getInt("id"),
                            rs.getString("message_text"),
                            rs.getString("item_snbt"),
                            rs.getLong("currency_amount"),
                            rs.getString("currency_group"),
                            rs.getBoolean("is_claimed"),
                            rs.getTimestamp("created_at")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns SUCCESS, MESSAGE_NOT_FOUND, ALREADY_CLAIMED, WAREHOUSE_FULL or DATABASE_ERROR. The
     * row is looked up by both id and player, the item is deposited first, currency is given
     * second, and the row is marked claimed last, so a refused deposit leaves the message
     * claimable later.
     */
    public static String claimInboxMessage(int messageId, net.minecraft.class_3222 player) {
        if (!isReady()) return "DATABASE_ERROR";
        java.util.UUID playerUuid = player.method_5667();
        
        // Filtering on player_uuid as well as id means an id owned by another player gives
        // MESSAGE_NOT_FOUND rather than the other player's contents.
        String query = "SELECT item_snbt, currency_amount, currency_group, is_claimed FROM inbox_messages WHERE id = ? AND player_uuid = ?";
        String itemSnbt = null;
        long currencyAmount = 0;
        String currencyGroup = null;
        boolean isClaimed = false;
        
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, messageId);
            ps.setString(2, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return "MESSAGE_NOT_FOUND";
                itemSnbt = rs.getString("item_snbt");
                currencyAmount = rs.getLong("currency_amount");
                currencyGroup = rs.getString("currency_group");
                isClaimed = rs.getBoolean("is_claimed");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }
        
        // A claimed message is turned away before the warehouse API is touched, so claiming twice
        // never delivers twice.
        if (isClaimed) return "ALREADY_CLAIMED";
        
        com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
        
        if (itemSnbt != null && !itemSnbt.isEmpty()) {
            net.minecraft.class_1799 stack = snbtToItem(itemSnbt);
            if (!stack.method_7960()) {
                int res = whApi.depositItemToWarehouse(player, stack);
                // A deposit result of -1 stops the claim before currency is given and before the
                // row is marked, so both item and currency stay in the message.
                if (res == -1) return "WAREHOUSE_FULL";
            }
        }
        // Currency is given only when the amount is positive and a group is named; item-only
        // messages skip this step.
        if (currencyAmount > 0 && currencyGroup != null) {
            whApi.giveCurrency(player.method_5667(), currencyGroup, currencyAmount);
        }
        
        // The update filters only by id, which the SELECT above already tied to this player.
        String update = "UPDATE inbox_messages SET is_claimed = TRUE WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(update)) {
            ps.setInt(1, messageId);
            ps.executeUpdate();
            return "SUCCESS";
        } catch (SQLException e) {
            e.printStackTrace();
            return "DATABASE_ERROR";
        }
    }

    /**
     * Finds ACTIVE listings whose end_time has passed and settles each one: status EXPIRED, slot
     * unlocked, unsold stock returned through the inbox and removed from the slot, and a toast if
     * the seller is online. A fully sold listing gets only a text message. Open auction-house
     * menus are refreshed at the end, even after a query error.
     */
    public static void checkExpiredListings() {
        if (!isReady()) return;
        String query = "SELECT id, seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index FROM listings WHERE status = 'ACTIVE' AND end_time <= ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            // The cutoff is the current Java time, so a listing ending exactly now counts as
            // expired.
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                // The warehouse API is fetched once and reused for every expired row in this pass.
                com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                while (rs.next()) {
                    String id = rs.getString("id");
                    java.util.UUID sellerUuid = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    // For example quantity 64 with 64 sold gives 0 and takes the fully-sold branch
                    // below; 64 with 10 sold returns 54.
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    // Expire listing
                    updateListingStatus(id, "EXPIRED");
                    
                    // Unlock Warehouse slot
                    whApi.unlockSlot(sellerUuid, tab, slot);
                    
                    if (remaining > 0) {
                        // Return remaining unsold items to inbox
                        net.minecraft.class_1799 returnStack = snbtToItem(snbt);
                        returnStack.method_7939(remaining);
                        addInboxMessage(sellerUuid, "Your listing " + id + " (" + returnStack.method_7964().getString() + " x" + remaining + ") expired. Claim it here.", returnStack, 0L, null);
                        
                        // Update Warehouse slot to match
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        
                        // The toast is sent only when the server reference is set and the lookup
                        // by UUID returns a player, so offline sellers learn of the expiry only
                        // from the inbox.
                        if (com.welrolin.WelroLinMod.currentServer != null) {
                            net.minecraft.class_3222 seller = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                com.welrolin.network.AHPackets.sendToast(seller, 
                                        net.minecraft.class_2561.method_43470("§eListing Expired"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.listing_expired_desc", returnStack.method_7964()), 
                                        returnStack);
                            }
                        }
                    } else {
                        // This message carries no item and no currency; it only tells the seller
                        // the listing ended.
                        addInboxMessage(sellerUuid, "Your listing " + id + " expired and was fully sold.", net.minecraft.class_1799.field_8037, 0L, null);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs after the whole pass so menus redraw once rather than once per listing.
        com.welrolin.network.AHPackets.refreshAllOpenAHMenus();
    }

    /**
     * Sets a listing's status by id and has no isReady check of its own; every caller here checks
     * first. Errors are printed and not reported back.
     */
    private static void updateListingStatus(String id, String status) {
        String query = "UPDATE listings SET status = ? WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, status);
            ps.setString(2, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches one active listing against standing buy orders. Server BUY orders in the listing's
     * currency are tried first.
     * If one matches, the whole remainder goes to that order at the server's price and the method
     * returns. Otherwise player buy orders in the listing's currency are filled one by one.
     * Nothing happens if the listing is missing, not ACTIVE or already fully sold.
     */
    public static void matchListing(String listingId) {
        // All steps share one try block, so an SQL error in any query ends the method with only
        // the changes made before it.
        if (!isReady()) return;
        try {
            // 1. Fetch Listing details
            String queryListing = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, status, tab_index, slot_index FROM listings WHERE id = ? AND status = 'ACTIVE'";
            java.util.UUID sellerUuid;
            net.minecraft.class_1799 sellStack;
            int totalQty;
            int soldQty;
            long priceEach;
            String currencyGroup;
            int tabIndex;
            int slotIndex;

            try (PreparedStatement ps = connection.prepareStatement(queryListing)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    // A missing id or a non-ACTIVE listing ends the method without any change.
                    if (!rs.next()) return; // Listing not found or not active
                    sellerUuid = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    sellStack = snbtToItem(rs.getString("item_snbt"));
                    totalQty = rs.getInt("quantity");
                    soldQty = rs.getInt("sold_quantity");
                    priceEach = rs.getLong("price_each");
                    currencyGroup = rs.getString("currency_group");
                    tabIndex = rs.getInt("tab_index");
                    slotIndex = rs.getInt("slot_index");
                }
            }

            // For example quantity 20 with 5 sold leaves 15 for matching; 0 or less means nothing
            // to sell.
            int remainingSell = totalQty - soldQty;
            if (remainingSell <= 0) return; // Fully sold

            // 2. Try matching against Server-Owned Buy Orders (highest price first)
            String queryServer = "SELECT id, price, created_by_admin FROM server_orders WHERE item_id = ? AND currency_group = ? AND type = 'BUY' AND price >= ? AND status = 'ACTIVE' ORDER BY price DESC";
            try (PreparedStatement psServer = connection.prepareStatement(queryServer)) {
                // The listing's item is reduced to its registry id string through
                // class_7923.field_41178.method_10221, since server orders store only that id; NBT
                // differences between items do not affect the match.
                psServer.setString(1, net.minecraft.class_7923.field_41178.method_10221(sellStack.method_7909()).toString());
                psServer.setString(2, currencyGroup);
                psServer.setLong(3, priceEach);
                try (ResultSet rsServer = psServer.executeQuery()) {
                    if (rsServer.next()) {
                        long serverPrice = rsServer.getLong("price");
                        String serverId = rsServer.getString("id");
                        
                        // We found a matching Server Buy Order! Sell all remaining qty to server
                        int matchQty = remainingSell;
                        // The seller receives the server price, not their own ask. For example 15
                        // units left at a server price of 12 pays 15 * 12 = 180, even if the ask
                        // was 10.
                        long payout = matchQty * serverPrice;
                        
                        // Payout seller via Inbox
                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to Server Buy Order " + serverId + " for " + payout + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, payout, currencyGroup);

                        if (com.welrolin.WelroLinMod.currentServer != null) {
                            net.minecraft.class_3222 seller = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                com.welrolin.network.AHPackets.sendToast(seller, 
                                        net.minecraft.class_2561.method_43470("§aListing Sold"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.listing_sold_server_desc", sellStack.method_7964(), matchQty), 
                                        sellStack);
                            }
                        }

                        // Update Warehouse slot
                        com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                        // The sold units are removed from the seller's reserved slot; an empty
                        // slot is skipped.
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            whApi.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                        }

                        // The buyer column is null because the server is the buyer; the unit price
                        // logged is the server price.
                        recordTransaction(listingId, null, sellerUuid, sellStack, serverPrice, currencyGroup, matchQty);
                        // Passing totalQty as the sold count marks every unit sold, so the listing
                        // becomes SOLD and its slot unlocked unless auto-refill puts stock back.
                        updateListingProgress(listingId, totalQty);
                        return;
                    }
                }
            }

            // 3. Match against Player Buy Orders (Highest Price, then Created Time)
            String queryBuy = "SELECT id, buyer_uuid, quantity, filled_quantity, price_each FROM buy_orders WHERE item_id = ? AND currency_group = ? AND price_each >= ? AND status = 'ACTIVE' ORDER BY price_each DESC, created_at ASC";
            try (PreparedStatement psBuy = connection.prepareStatement(queryBuy)) {
                psBuy.setString(1, net.minecraft.class_7923.field_41178.method_10221(sellStack.method_7909()).toString());
                psBuy.setString(2, currencyGroup);
                psBuy.setLong(3, priceEach);
                try (ResultSet rsBuy = psBuy.executeQuery()) {
                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    // The loop ends when either the qualifying orders run out or the listing has
                    // nothing left to sell.
                    while (rsBuy.next() && remainingSell > 0) {
                        String buyOrderId = rsBuy.getString("id");
                        java.util.UUID buyerUuid = java.util.UUID.fromString(rsBuy.getString("buyer_uuid"));
                        int buyQty = rsBuy.getInt("quantity");
                        int filledQty = rsBuy.getInt("filled_quantity");
                        long buyPriceEach = rsBuy.getLong("price_each");
                        int remainingBuy = buyQty - filledQty;

                        // This buy order can fulfill this quantity
                        int matchQty = Math.min(remainingSell, remainingBuy);
                        // The trade happens at the midpoint of ask and bid, rounded down by
                        // integer division. For example ask 10 and bid 15 give 12; with 4 units
                        // the seller gets 48 and the buyer is refunded 4 * (15 - 12) = 12.
                        long transactionPrice = (priceEach + buyPriceEach) / 2;
                        long sellerPayout = matchQty * transactionPrice;
                        // The buyer's refund per unit is bid minus trade price, so the buyer is
                        // treated as having paid the full bid for each unit.
                        long buyerRefund = matchQty * (buyPriceEach - transactionPrice);

                        // Decrement Warehouse slot
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            whApi.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                        }

                        // Payout seller via Inbox
                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to player for " + sellerPayout + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, sellerPayout, currencyGroup);
                        
                        // Deliver items to buyer's Inbox
                        net.minecraft.class_1799 deliveryStack = sellStack.method_7972();
                        // The delivery stack is a copy of the parsed listing item given the
                        // matched amount through method_7939, so the original sellStack stays
                        // unchanged for later orders in the loop.
                        deliveryStack.method_7939(matchQty);
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Received " + sellStack.method_7964().getString() + " x" + matchQty + ".", deliveryStack, 0L, null);
                        
                        // Refund difference to buyer if any
                        if (buyerRefund > 0) {
                            addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at a lower price. Refunded " + buyerRefund + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, buyerRefund, currencyGroup);
                        }

                        if (com.welrolin.WelroLinMod.currentServer != null) {
                            net.minecraft.class_3222 sellerPlayer = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (sellerPlayer != null) {
                                com.welrolin.network.AHPackets.sendToast(sellerPlayer, 
                                        net.minecraft.class_2561.method_43470("§aListing Sold"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.listing_sold_desc", sellStack.method_7964(), matchQty, sellerPayout, currencyGroup), 
                                        sellStack);
                            }
                            net.minecraft.class_3222 buyerPlayer = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) {
                                com.welrolin.network.AHPackets.sendToast(buyerPlayer, 
                                        net.minecraft.class_2561.method_43470("§aPurchased Item"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.purchased_item_desc", sellStack.method_7964(), matchQty), 
                                        deliveryStack);
                            }
                        }

                        // The order becomes FILLED once filledQty + matchQty reaches its quantity,
                        // otherwise it stays ACTIVE.
                        updateBuyOrderProgress(buyOrderId, filledQty + matchQty, buyQty);
                        recordTransaction(listingId, buyerUuid, sellerUuid, sellStack, transactionPrice, currencyGroup, matchQty);
                        
                        // The local counters carry the running totals between orders; the listing
                        // row itself is written once, after the loop, through
                        // updateListingProgress.
                        soldQty += matchQty;
                        remainingSell -= matchQty;
                    }
                }
            }

            // Update listing sold quantity and checks status (refills if auto-refill is on)
            updateListingProgress(listingId, soldQty);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of matchListing for a buy order. Server SELL orders in the same currency at or below
     * the bid are tried first, cheapest first. A hit fills the whole remainder at the server
     * price. Otherwise player listings in the same currency with an ask at or below the bid are
     * consumed, cheapest and then oldest first.
     */
    public static void matchBuyOrder(String buyOrderId) {
        // As in matchListing, one try block covers every query, so an SQL error stops the method
        // with earlier changes kept.
        if (!isReady()) return;
        try {
            // 1. Fetch Buy Order details
            String queryBuy = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, status FROM buy_orders WHERE id = ? AND status = 'ACTIVE'";
            java.util.UUID buyerUuid;
            String itemId;
            int totalQty;
            int filledQty;
            long priceEach;
            String currencyGroup;

            try (PreparedStatement ps = connection.prepareStatement(queryBuy)) {
                ps.setString(1, buyOrderId);
                try (ResultSet rs = ps.executeQuery()) {
                    // A missing id or non-ACTIVE order ends the method without change.
                    if (!rs.next()) return; // Order not active or not found
                    buyerUuid = java.util.UUID.fromString(rs.getString("buyer_uuid"));
                    itemId = rs.getString("item_id");
                    totalQty = rs.getInt("quantity");
                    filledQty = rs.getInt("filled_quantity");
                    priceEach = rs.getLong("price_each");
                    currencyGroup = rs.getString("currency_group");
                }
            }

            // For example 30 ordered with 12 filled leaves 18 to buy.
            int remainingBuy = totalQty - filledQty;
            if (remainingBuy <= 0) return; // Already fully filled

            // 2. Try matching against Server-Owned Sell Orders (Lowest price ceiling first)
            String queryServer = "SELECT id, price, created_by_admin FROM server_orders WHERE item_id = ? AND currency_group = ? AND type = 'SELL' AND price <= ? AND status = 'ACTIVE' ORDER BY price ASC";
            // Only server sell orders priced at or below the bid qualify, cheapest first; just the
            // first row is used and it supplies the whole remainder.
            try (PreparedStatement psServer = connection.prepareStatement(queryServer)) {
                psServer.setString(1, itemId);
                psServer.setString(2, currencyGroup);
                psServer.setLong(3, priceEach);
                try (ResultSet rsServer = psServer.executeQuery()) {
                    if (rsServer.next()) {
                        long serverPrice = rsServer.getLong("price");
                        String serverId = rsServer.getString("id");
                        
                        // Matched against a Server Listing! Buy all remaining qty from server
                        int matchQty = remainingBuy;
                        // The buyer pays the server price and gets the rest of the bid back. For
                        // example 5 units with a bid of 20 and a server price of 12 refunds 5 * 8
                        // = 40.
                        long refund = matchQty * (priceEach - serverPrice);
                        
                        // Deliver items to buyer's Inbox, one message per full stack, as the stored
                        // SNBT keeps the count in a byte
                        net.minecraft.class_1799 item = net.minecraft.class_7923.field_41178.method_10223(new net.minecraft.class_2960(itemId)).method_7854();
                        // Each pass passes the smaller of what is left and method_7914 to
                        // method_7939, writes one inbox message, and subtracts the resulting
                        // count. For example, if method_7914 returned 64 for 150 units, messages
                        // of 64, 64 and 22 would be written.
                        for (int left = matchQty; left > 0; left -= item.method_7947()) {
                            item.method_7939(Math.min(left, item.method_7914()));
                            // The same object is reused, but addInboxMessage turns it into SNBT at
                            // once, so each stored message keeps the count it had at that moment.
                            addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Bought " + item.method_7964().getString() + " x" + item.method_7947() + " from Server Sell Order " + serverId + ".", item, 0L, null);
                        }
                        
                        // Refund difference to buyer if any
                        if (refund > 0) {
                            addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at server ceiling. Refunded " + refund + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, refund, currencyGroup);
                        }

                        if (com.welrolin.WelroLinMod.currentServer != null) {
                            net.minecraft.class_3222 buyerPlayer = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) {
                                com.welrolin.network.AHPackets.sendToast(buyerPlayer, 
                                        net.minecraft.class_2561.method_43470("§aBuy Order Filled"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.buy_order_filled_server_desc", item.method_7964(), matchQty), 
                                        item);
                            }
                        }

                        // Listing and seller columns are null because the server sold the goods;
                        // quantity_sold holds the full match while the item SNBT holds the count
                        // of the last inbox chunk.
                        recordTransaction(null, buyerUuid, null, item, serverPrice, currencyGroup, matchQty);
                        // Passing totalQty as the filled amount marks the order FILLED in one
                        // step.
                        updateBuyOrderProgress(buyOrderId, totalQty, totalQty); // Fill entirely
                        return;
                    }
                }
            }

            // 3. Match against Player Listings (Lowest Price ceiling, then lowest listing time)
            String querySellAll = "SELECT id, seller_uuid, item_snbt, quantity, sold_quantity, price_each, tab_index, slot_index FROM listings WHERE status = 'ACTIVE' AND currency_group = ? AND price_each <= ? ORDER BY price_each ASC, start_time ASC";
            // Listings hold SNBT instead of an item id, so this query cannot filter by item; it
            // returns every ACTIVE listing in the currency at or below the bid, cheapest then
            // oldest, and the item check happens in Java below.
            try (PreparedStatement psSell = connection.prepareStatement(querySellAll)) {
                psSell.setString(1, currencyGroup);
                psSell.setLong(2, priceEach);
                try (ResultSet rsSell = psSell.executeQuery()) {
                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    while (rsSell.next() && remainingBuy > 0) {
                        String listingId = rsSell.getString("id");
                        java.util.UUID sellerUuid = java.util.UUID.fromString(rsSell.getString("seller_uuid"));
                        String snbt = rsSell.getString("item_snbt");
                        net.minecraft.class_1799 sellStack = snbtToItem(snbt);
                        
                        // Check if this sellStack matches itemId
                        String registryId = net.minecraft.class_7923.field_41178.method_10221(sellStack.method_7909()).toString();
                        // Listings of other items are skipped without using up any of the order,
                        // so the loop keeps scanning.
                        if (!registryId.equals(itemId)) continue;

                        int sellQty = rsSell.getInt("quantity");
                        int soldQty = rsSell.getInt("sold_quantity");
                        long sellPriceEach = rsSell.getLong("price_each");
                        int tabIndex = rsSell.getInt("tab_index");
                        int slotIndex = rsSell.getInt("slot_index");
                        int remainingSell = sellQty - soldQty;

                        // This listing is matched!
                        int matchQty = Math.min(remainingBuy, remainingSell);
                        // Same midpoint rule as in matchListing. For example ask 8 and bid 14 give
                        // 11; with 3 units the seller gets 33 and the buyer gets back 3 * (14 -
                        // 11) = 9.
                        long transactionPrice = (sellPriceEach + priceEach) / 2;
                        long sellerPayout = matchQty * transactionPrice;
                        long buyerRefund = matchQty * (priceEach - transactionPrice);

                        // Decrement Warehouse slot
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(matchQty);
                            whApi.setItemInSlot(sellerUuid, tabIndex, slotIndex, currentWHItem);
                        }

                        // Payout seller via Inbox
                        addInboxMessage(sellerUuid, "Sold " + sellStack.method_7964().getString() + " x" + matchQty + " to player for " + sellerPayout + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, sellerPayout, currencyGroup);
                        
                        // Deliver items to buyer's Inbox
                        net.minecraft.class_1799 deliveryStack = sellStack.method_7972();
                        deliveryStack.method_7939(matchQty);
                        addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " filled: Received " + sellStack.method_7964().getString() + " x" + matchQty + ".", deliveryStack, 0L, null);
                        
                        // Refund difference to buyer if any
                        if (buyerRefund > 0) {
                            addInboxMessage(buyerUuid, "Buy order " + buyOrderId + " matched at a lower price. Refunded " + buyerRefund + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, buyerRefund, currencyGroup);
                        }

                        if (com.welrolin.WelroLinMod.currentServer != null) {
                            net.minecraft.class_3222 sellerPlayer = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (sellerPlayer != null) {
                                com.welrolin.network.AHPackets.sendToast(sellerPlayer, 
                                        net.minecraft.class_2561.method_43470("§aListing Sold"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.listing_sold_desc", sellStack.method_7964(), matchQty, sellerPayout, currencyGroup), 
                                        sellStack);
                            }
                            net.minecraft.class_3222 buyerPlayer = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                            if (buyerPlayer != null) {
                                com.welrolin.network.AHPackets.sendToast(buyerPlayer, 
                                        net.minecraft.class_2561.method_43470("§aBuy Order Filled"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.purchased_item_desc", sellStack.method_7964(), matchQty), 
                                        deliveryStack);
                            }
                        }

                        // Each matched listing is updated right away, so a listing that runs out
                        // becomes SOLD, unless auto-refill restocks it, before the next one is
                        // considered.
                        updateListingProgress(listingId, soldQty + matchQty);
                        recordTransaction(listingId, buyerUuid, sellerUuid, sellStack, transactionPrice, currencyGroup, matchQty);
                        
                        filledQty += matchQty;
                        remainingBuy -= matchQty;
                    }
                }
            }

            // Runs even when nothing matched, rewriting the same filled amount with status ACTIVE.
            updateBuyOrderProgress(buyOrderId, filledQty, totalQty);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the new sold count, lets tryRefillListing restock and lower it, re-reads the row,
     * then sets SOLD or ACTIVE and unlocks the slot on SOLD. For example quantity 10 written as 10
     * sold with a refill of 6 ends at 4 sold, so the listing stays ACTIVE and locked.
     */
    private static void updateListingProgress(String listingId, int soldQty) {
        try {
            String updateQuery = "UPDATE listings SET sold_quantity = ? WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(updateQuery)) {
                ps.setInt(1, soldQty);
                ps.setString(2, listingId);
                ps.executeUpdate();
            }

            // Auto-Refill logic: Automatically search for matching items in Warehouse to re-list
            tryRefillListing(listingId);

            // Check if status needs to be updated to SOLD
            String checkQuery = "SELECT quantity, sold_quantity, seller_uuid, tab_index, slot_index FROM listings WHERE id = ?";
            // The fields are read again after the refill because tryRefillListing may have changed
            // sold_quantity in the database.
            int total = 0;
            int finalSold = 0;
            java.util.UUID sellerUuid = null;
            int tabIndex = 0;
            int slotIndex = 0;
            try (PreparedStatement ps = connection.prepareStatement(checkQuery)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        total = rs.getInt("quantity");
                        finalSold = rs.getInt("sold_quantity");
                        sellerUuid = java.util.UUID.fromString(rs.getString("seller_uuid"));
                        tabIndex = rs.getInt("tab_index");
                        slotIndex = rs.getInt("slot_index");
                    }
                }
            }

            // A listing is SOLD once the sold count reaches or passes the quantity; otherwise it
            // is written back as ACTIVE.
            String status = finalSold >= total ? "SOLD" : "ACTIVE";
            String updateStatusQuery = "UPDATE listings SET status = ? WHERE id = ?";
            try (PreparedStatement ps = connection.prepareStatement(updateStatusQuery)) {
                ps.setString(1, status);
                ps.setString(2, listingId);
                ps.executeUpdate();
            }

            // Only a SOLD listing gives up its warehouse slot; an ACTIVE one keeps it locked for
            // the stock still on sale.
            if (status.equals("SOLD")) {
                com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                whApi.unlockSlot(sellerUuid, tabIndex, slotIndex);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the filled amount and derives the status from it in one update. For example 10 of 10
     * becomes FILLED and 7 of 10 stays ACTIVE.
     */
    private static void updateBuyOrderProgress(String buyOrderId, int filledQty, int totalQty) {
        String query = "UPDATE buy_orders SET filled_quantity = ?, status = ? WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, filledQty);
            ps.setString(2, filledQty >= totalQty ? "FILLED" : "ACTIVE");
            ps.setString(3, buyOrderId);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs one trade with a per-unit price and a quantity; a null buyer or seller is stored as SQL
     * NULL, and sold_at is filled by the table default. getAveragePrices later reads these rows.
     */
    private static void recordTransaction(String listingId, java.util.UUID buyerUuid, java.util.UUID sellerUuid, net.minecraft.class_1799 stack, long price, String currencyGroup, int qty) {
        String query = "INSERT INTO transactions (listing_id, buyer_uuid, seller_uuid, item_snbt, price, currency_group, quantity_sold) VALUES (?, ?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, listingId);
            ps.setString(2, buyerUuid == null ? null : buyerUuid.toString());
            ps.setString(3, sellerUuid == null ? null : sellerUuid.toString());
            ps.setString(4, itemToSnbt(stack));
            ps.setLong(5, price);
            ps.setString(6, currencyGroup);
            ps.setInt(7, qty);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an ACTIVE server order under a new AS id. type is upper-cased so matching, which
     * compares with BUY and SELL, treats any input casing alike.
     */
    public static boolean addServerOrder(String itemId, String type, long price, String currencyGroup, String adminName) {
        if (!isReady()) return false;
        String id = generateUniqueId("AS");
        String query = "INSERT INTO server_orders (id, item_id, type, price, currency_group, created_by_admin) VALUES (?, ?, ?, ?, ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, itemId);
            ps.setString(3, type.toUpperCase());
            ps.setLong(4, price);
            ps.setString(5, currencyGroup);
            ps.setString(6, adminName);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Marks every server order with this item and type INACTIVE instead of deleting it. It returns
     * true when at least one row matched, which includes rows already INACTIVE.
     */
    public static boolean removeServerOrder(String itemId, String type) {
        if (!isReady()) return false;
        String query = "UPDATE server_orders SET status = 'INACTIVE' WHERE item_id = ? AND type = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, itemId);
            ps.setString(2, type.toUpperCase());
            int affected = ps.executeUpdate();
            return affected > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * An item for which method_7960 is true becomes an empty string, which snbtToItem turns back
     * into class_1799.field_8037. Other items are written into a new class_2487 through
     * method_7953 and stored as its string form.
     */
    public static String itemToSnbt(net.minecraft.class_1799 stack) {
        if (stack.method_7960()) return "";
        net.minecraft.class_2487 tag = new net.minecraft.class_2487();
        stack.method_7953(tag);
        return tag.toString();
    }

    /**
     * The backup folder is resolved against the process working directory, not the world folder.
     * Files.copy is called without options, so it throws if a backup with the same serverTime
     * already exists, and the catch turns that into false.
     */
    public static boolean backupCompleteDatabase(String serverTime) {
        try {
            File backupFolder = new File("RPG Auction House Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            java.io.File backupFile = new File(backupFolder, "Player-AH-Backup-complete-" + serverTime + ".db");
            if (dbFile != null && dbFile.exists()) {
                java.nio.file.Files.copy(dbFile.toPath(), backupFile.toPath());
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The inverse of itemToSnbt. Null or empty input returns class_1799.field_8037; text that
     * class_2522.method_10718 cannot parse is logged and also returns class_1799.field_8037, so
     * callers always get a stack rather than an exception.
     */
    public static net.minecraft.class_1799 snbtToItem(String snbt) {
        if (snbt == null || snbt.isEmpty()) return net.minecraft.class_1799.field_8037;
        try {
            net.minecraft.class_2487 tag = net.minecraft.class_2522.method_10718(snbt);
            return net.minecraft.class_1799.method_7915(tag);
        } catch (Exception e) {
            System.err.println("[RPG Auction House] Failed to parse item SNBT: " + e.getMessage());
            return net.minecraft.class_1799.field_8037;
        }
    }

    // --- Audit Log Operations ---

    public static void logAudit(String adminName, String action) {
        if (!isReady()) return;
        String query = "INSERT INTO ah_audit_logs (admin_name, action) VALUES (?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, adminName);
            ps.setString(2, action);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages are numbered from 1. For example page 3 with a size of 10 skips 20 rows; each line
     * reads as "[date time] Admin name: action".
     */
    public static List<String> getAuditLogs(int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, action, timestamp FROM ah_audit_logs ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setInt(1, pageSize);
            ps.setInt(2, offset);
            try (ResultSet rs = ps.executeQuery()) {
                // A new SimpleDateFormat is created for each call, so the format object is never
                // shared between threads.
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String action = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s: %s", sdf.format(new java.util.Date(ts.getTime())), admin, action));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * Matches rows where the lower-cased name appears anywhere in the action text or equals the
     * admin name exactly, ignoring case. For example "abc" matches the action "Removed listing of
     * ABC" and an admin named "Abc".
     */
    public static List<String> getPlayerAuditLogs(String playerName, int page, int pageSize) {
        List<String> logs = new ArrayList<>();
        if (!isReady()) return logs;
        int offset = (page - 1) * pageSize;
        String query = "SELECT admin_name, action, timestamp FROM ah_audit_logs WHERE LOWER(action) LIKE ? OR LOWER(admin_name) = ? ORDER BY timestamp DESC LIMIT ? OFFSET ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, "%" + playerName.toLowerCase() + "%");
            ps.setString(2, playerName.toLowerCase());
            ps.setInt(3, pageSize);
            ps.setInt(4, offset);
            try (ResultSet rs = ps.executeQuery()) {
                java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                while (rs.next()) {
                    String admin = rs.getString("admin_name");
                    String action = rs.getString("action");
                    Timestamp ts = rs.getTimestamp("timestamp");
                    logs.add(String.format("[%s] Admin %s: %s", sdf.format(new java.util.Date(ts.getTime())), admin, action));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    // --- Category Operations ---

    public static boolean createCategory(String name) {
        if (!isReady()) return false;
        String query = "INSERT INTO categories (name) VALUES (?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, name);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Returns true only if a category of that name existed. The ON DELETE CASCADE on
     * category_assignments removes its assignments only when SQLite foreign-key enforcement is on
     * for this connection.
     */
    public static boolean deleteCategory(String name) {
        if (!isReady()) return false;
        String query = "DELETE FROM categories WHERE name = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, name);
            int affected = ps.executeUpdate();
            return affected > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks the category up and creates it if missing, then upserts the assignment. item_id is the
     * primary key of category_assignments, so an item has at most one category and assigning it
     * again moves it.
     */
    public static boolean assignCategory(String itemId, String categoryName) {
        if (!isReady()) return false;
        try {
            // First, get or create category id
            int categoryId = -1;
            String queryCat = "SELECT id FROM categories WHERE name = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryCat)) {
                ps.setString(1, categoryName);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) categoryId = rs.getInt("id");
                }
            }
            // The id is read again after the insert because createCategory does not return the new
            // id.
            if (categoryId == -1) {
                createCategory(categoryName);
                try (PreparedStatement ps = connection.prepareStatement(queryCat)) {
                    ps.setString(1, categoryName);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) categoryId = rs.getInt("id");
                    }
                }
            }
            // Still -1 means the category could neither be found nor created, so no assignment is
            // written.
            if (categoryId == -1) return false;

            // Merge/Insert assignment
            String merge = "INSERT INTO category_assignments (item_id, category_id) VALUES (?, ?) ON CONFLICT(item_id) DO UPDATE SET category_id = excluded.category_id";
            // ON CONFLICT with excluded.category_id replaces an existing assignment instead of
            // failing on the primary key.
            try (PreparedStatement ps = connection.prepareStatement(merge)) {
                ps.setString(1, itemId);
                ps.setInt(2, categoryId);
                ps.executeUpdate();
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns all category names in alphabetical order for display; no count of assigned items is
     * included.
     */
    public static List<String> getCategories() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT name FROM categories ORDER BY name ASC";
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns one formatted line per ACTIVE server order, with id, item, type, price, currency and
     * the admin who created it.
     */
    public static List<String> getServerOrdersList() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT id, item_id, type, price, currency_group, created_by_admin FROM server_orders WHERE status = 'ACTIVE'";
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(String.format("ID: %s | Item: %s | Type: %s | Price: %d %s | Admin: %s", 
                        rs.getString("id"), rs.getString("item_id"), rs.getString("type"), rs.getLong("price"), rs.getString("currency_group"), rs.getString("created_by_admin")));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns each item id that has at least one ACTIVE server order, once, even when both a BUY
     * and a SELL order exist.
     */
    public static List<String> getActiveServerOrderItems() {
        List<String> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT DISTINCT item_id FROM server_orders WHERE status = 'ACTIVE'";
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                list.add(rs.getString("item_id"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lets a player sell straight into one chosen order, either a server BUY order or another
     * player's buy order. The goods come from a player inventory slot or an unlocked warehouse
     * slot. The amount is capped by the stack, the request and, for player orders, what the order
     * still needs. The seller is paid the order price through the inbox, the goods are removed
     * from the source, and for player orders the buyer gets them in the inbox. It returns true
     * only when a sale happened.
     */
    public static boolean fulfillBuyOrder(net.minecraft.class_3222 player, String orderId, boolean isServerOrder, int tabIndex, int slotIndex, boolean isFromInventory, int requestedQty) {
        if (!isReady()) return false;
        java.util.UUID playerUuid = player.method_5667();
        com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();

        net.minecraft.class_1799 stack;
        if (isFromInventory) {
            // For inventory sales slotIndex indexes the player inventory and tabIndex is not used.
            stack = player.method_31548().method_5438(slotIndex);
        } else {
            stack = whApi.getItemInSlot(playerUuid, tabIndex, slotIndex);
        }

        // An empty source slot ends the call with no message to the player.
        if (stack.method_7960()) {
            return false;
        }

        // Must be unlocked in warehouse to sell via AH
        if (!isFromInventory && whApi.isSlotLocked(playerUuid, tabIndex, slotIndex)) {
            return false;
        }

        // The stack is reduced to its registry id string so it can be compared with the item_id
        // stored on both kinds of order.
        String registryId = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909()).toString();
        
        long priceEach = 0;
        String currencyGroup = "";
        java.util.UUID buyerUuid = null;
        int qtyToFulfill = 0;

        if (isServerOrder) {
            String query = "SELECT item_id, price, currency_group FROM server_orders WHERE id = ? AND type = 'BUY' AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, orderId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.server_order_inactive"));
                        return false;
                    }
                    String orderItemId = rs.getString("item_id");
                    if (!orderItemId.equals(registryId)) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.item_mismatch_server"));
                        return false;
                    }
                    priceEach = rs.getLong("price");
                    currencyGroup = rs.getString("currency_group");
                    // Server buy orders have no quantity limit, so only the stack size and the
                    // request cap the sale. A request of 0 or less gives false without a message.
                    qtyToFulfill = Math.min(stack.method_7947(), requestedQty);
                    if (qtyToFulfill <= 0) {
                        return false;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String query = "SELECT buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group FROM buy_orders WHERE id = ? AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, orderId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.buy_order_inactive"));
                        return false;
                    }
                    String orderItemId = rs.getString("item_id");
                    if (!orderItemId.equals(registryId)) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.item_mismatch_buy"));
                        return false;
                    }
                    buyerUuid = java.util.UUID.fromString(rs.getString("buyer_uuid"));
                    priceEach = rs.getLong("price_each");
                    currencyGroup = rs.getString("currency_group");
                    int quantity = rs.getInt("quantity");
                    int filledQuantity = rs.getInt("filled_quantity");
                    int remaining = quantity - filledQuantity;
                    // For example a stack of 32, an order needing 20 and a request of 25 sell 20.
                    qtyToFulfill = Math.min(Math.min(stack.method_7947(), remaining), requestedQty);
                    if (qtyToFulfill <= 0) {
                        player.method_43496(net.minecraft.class_2561.method_43471("welrolin.msg.buy_order_filled_invalid"));
                        return false;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Execute sell
        long sellerPayout = qtyToFulfill * priceEach;
        
        // Update Warehouse slot / Player Inventory
        if (isFromInventory) {
            // A copy is reduced by the sold amount through method_7934 and written back; if the
            // copy is now empty, class_1799.field_8037 is stored instead, and method_7623 is then
            // called on field_7512.
            net.minecraft.class_1799 copy = stack.method_7972();
            copy.method_7934(qtyToFulfill);
            player.method_31548().method_5447(slotIndex, copy.method_7960() ? net.minecraft.class_1799.field_8037 : copy);
            player.field_7512.method_7623();
        } else {
            // The warehouse slot receives the reduced copy as it is, even when it is now empty.
            net.minecraft.class_1799 copy = stack.method_7972();
            copy.method_7934(qtyToFulfill);
            whApi.setItemInSlot(playerUuid, tabIndex, slotIndex, copy);
        }

        // Payout seller
        addInboxMessage(playerUuid, "Sold " + stack.method_7964().getString() + " x" + qtyToFulfill + " for " + sellerPayout + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, sellerPayout, currencyGroup);
        
        if (isServerOrder) {
            // Listing and buyer are null because the player sold directly to a server order.
            recordTransaction(null, null, playerUuid, stack, priceEach, currencyGroup, qtyToFulfill);
            player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.sold_server_success", qtyToFulfill, stack.method_7964()));
            com.welrolin.network.AHPackets.sendToast(player, 
                    net.minecraft.class_2561.method_43471("welrolin.toast.listing_sold_title"), 
                    net.minecraft.class_2561.method_43469("welrolin.toast.listing_sold_server_desc", stack.method_7964(), qtyToFulfill), 
                    stack);
            player.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
        } else {
            // Update buyer inbox and order progress
            net.minecraft.class_1799 deliveryStack = stack.method_7972();
            deliveryStack.method_7939(qtyToFulfill);
            addInboxMessage(buyerUuid, "Buy order " + orderId + " filled: Received " + stack.method_7964().getString() + " x" + qtyToFulfill + ".", deliveryStack, 0L, null);
            
            // Update order progress
            try {
                // The order is read again instead of reusing the earlier values, and the sold
                // amount is added. For example 4 filled plus 6 sold on an order of 10 gives 10 and
                // status FILLED.
                String selectQuery = "SELECT quantity, filled_quantity FROM buy_orders WHERE id = ?";
                int total = 0;
                int filled = 0;
                try (PreparedStatement ps = connection.prepareStatement(selectQuery)) {
                    ps.setString(1, orderId);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            total = rs.getInt("quantity");
                            filled = rs.getInt("filled_quantity");
                        }
                    }
                }
                int newFilled = filled + qtyToFulfill;
                String status = newFilled >= total ? "FILLED" : "ACTIVE";
                String updateQuery = "UPDATE buy_orders SET filled_quantity = ?, status = ? WHERE id = ?";
                try (PreparedStatement ps = connection.prepareStatement(updateQuery)) {
                    ps.setInt(1, newFilled);
                    ps.setString(2, status);
                    ps.setString(3, orderId);
                    ps.executeUpdate();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            
            // No listing id is logged because the goods came straight from the seller, not from a
            // listing.
            recordTransaction(null, buyerUuid, playerUuid, stack, priceEach, currencyGroup, qtyToFulfill);
            player.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.sold_player_success", qtyToFulfill, stack.method_7964()));
            com.welrolin.network.AHPackets.sendToast(player, 
                    net.minecraft.class_2561.method_43471("welrolin.toast.listing_sold_title"), 
                    net.minecraft.class_2561.method_43469("welrolin.toast.listing_sold_player_desc", stack.method_7964(), qtyToFulfill), 
                    stack);
            player.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);

            // The buyer gets a toast and a sound only if online; the goods are already in the
            // inbox either way.
            if (com.welrolin.WelroLinMod.currentServer != null) {
                net.minecraft.class_3222 buyerPlayer = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(buyerUuid);
                if (buyerPlayer != null) {
                    com.welrolin.network.AHPackets.sendToast(buyerPlayer, 
                            net.minecraft.class_2561.method_43471("welrolin.toast.purchased_item_title"), 
                            net.minecraft.class_2561.method_43469("welrolin.toast.purchased_item_desc", stack.method_7964(), qtyToFulfill), 
                            deliveryStack);
                    buyerPlayer.method_17356(net.minecraft.class_3417.field_14622.comp_349(), net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                }
            }
        }
        return true;
    }

    // --- Admin Management Operations ---

    public static boolean forceCancelListingAdmin(String id) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    java.util.UUID seller = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;
                    
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    updateListingStatus(id, "CANCELLED");
                    
                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(seller, tab, slot);
                    
                    if (remaining > 0) {
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        stack.method_7939(remaining);
                        addInboxMessage(seller, "Admin cancelled listing " + id + ". Returned " + stack.method_7964().getString() + " x" + remaining + " to inbox.", stack, 0L, null);
                        
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pays the seller for every unsold unit at the listing's own price, as if the server bought
     * them, and closes the listing through updateListingProgress. For example quantity 20 with 5
     * sold at 8 each pays 15 * 8 = 120. A listing with nothing left returns true with no change.
     */
    public static boolean forceCompleteListingAdmin(String id) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, price_each, currency_group, tab_index, slot_index, status FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    java.util.UUID seller = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;
                    
                    int qty = rs.getInt("quantity");
                    int sold = rs.getInt("sold_quantity");
                    int remaining = qty - sold;
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    long priceEach = rs.getLong("price_each");
                    String currencyGroup = rs.getString("currency_group");
                    String snbt = rs.getString("item_snbt");

                    if (remaining > 0) {
                        // Passing the full quantity as sold marks the listing sold;
                        // updateListingProgress may still refill it if auto-refill is on, before
                        // deciding between SOLD and ACTIVE.
                        updateListingProgress(id, qty);
                        
                        com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                        // The remaining units are taken out of the reserved slot, since they are
                        // now counted as sold.
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(seller, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(remaining);
                            whApi.setItemInSlot(seller, tab, slot, currentWHItem);
                        }
                        
                        long payout = remaining * priceEach;
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        addInboxMessage(seller, "Admin force-completed listing " + id + ". Sold remaining " + stack.method_7964().getString() + " x" + remaining + " to Server for " + payout + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, payout, currencyGroup);
                        // No buyer is logged because the server takes the units.
                        recordTransaction(id, null, seller, stack, priceEach, currencyGroup, remaining);
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only ACTIVE listings are repriced; false means the id was missing, the listing was not
     * ACTIVE, or the update failed.
     */
    public static boolean changeListingPriceAdmin(String id, long newPriceEach) {
        if (!isReady()) return false;
        String query = "UPDATE listings SET price_each = ? WHERE id = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setLong(1, newPriceEach);
            ps.setString(2, id);
            int affected = ps.executeUpdate();
            return affected > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the seller of a listing in any status; null means not found, not ready or a query
     * error.
     */
    public static java.util.UUID getListingSellerAdmin(String id) {
        if (!isReady()) return null;
        String query = "SELECT seller_uuid FROM listings WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return java.util.UUID.fromString(rs.getString("seller_uuid"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the player's listings, buy orders and inbox messages, in every status, to one JSON
     * file beside the other backups. Timestamps are written with Timestamp.toString so
     * importPlayerAH can read them back with Timestamp.valueOf. The auto_refill column is not part
     * of the export, and auctions are not included.
     */
    public static boolean backupPlayerAH(java.util.UUID playerUuid, String playerName, String serverTime) {
        try {
            File backupFolder = new File("RPG Auction House Backups");
            if (!backupFolder.exists()) {
                backupFolder.mkdirs();
            }
            // The file name joins player name, UUID and serverTime, for example
            // "name-uuid-Player-AH-Backup-time.json", so a second backup with the same values
            // overwrites the first.
            File backupFile = new File(backupFolder, playerName + "-" + playerUuid.toString() + "-Player-AH-Backup-" + serverTime + ".json");

            com.google.gson.JsonObject backupJson = new com.google.gson.JsonObject();
            backupJson.addProperty("uuid", playerUuid.toString());
            backupJson.addProperty("name", playerName);
            backupJson.addProperty("backup_time", serverTime);

            // Player listings
            com.google.gson.JsonArray listingsArray = new com.google.gson.JsonArray();
            String queryListings = "SELECT id, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index FROM listings WHERE seller_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryListings)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("id", rs.getString("id"));
                        obj.addProperty("anonymous", rs.getBoolean("anonymous"));
                        obj.addProperty("item_snbt", rs.getString("item_snbt"));
                        obj.addProperty("quantity", rs.getInt("quantity"));
                        obj.addProperty("sold_quantity", rs.getInt("sold_quantity"));
                        obj.addProperty("price_each", rs.getLong("price_each"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("start_time", rs.getTimestamp("start_time").toString());
                        obj.addProperty("end_time", rs.getTimestamp("end_time").toString());
                        obj.addProperty("status", rs.getString("status"));
                        obj.addProperty("tab_index", rs.getInt("tab_index"));
                        obj.addProperty("slot_index", rs.getInt("slot_index"));
                        listingsArray.add(obj);
                    }
                }
            }
            backupJson.add("listings", listingsArray);

            // Buy Orders
            com.google.gson.JsonArray buyOrdersArray = new com.google.gson.JsonArray();
            String queryBuy = "SELECT id, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status FROM buy_orders WHERE buyer_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryBuy)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("id", rs.getString("id"));
                        obj.addProperty("item_id", rs.getString("item_id"));
                        obj.addProperty("quantity", rs.getInt("quantity"));
                        obj.addProperty("filled_quantity", rs.getInt("filled_quantity"));
                        obj.addProperty("price_each", rs.getLong("price_each"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("created_at", rs.getTimestamp("created_at").toString());
                        obj.addProperty("status", rs.getString("status"));
                        buyOrdersArray.add(obj);
                    }
                }
            }
            backupJson.add("buy_orders", buyOrdersArray);

            // Inbox Messages
            com.google.gson.JsonArray inboxArray = new com.google.gson.JsonArray();
            String queryInbox = "SELECT message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at FROM inbox_messages WHERE player_uuid = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryInbox)) {
                ps.setString(1, playerUuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
                        obj.addProperty("message_text", rs.getString("message_text"));
                        obj.addProperty("item_snbt", rs.getString("item_snbt"));
                        obj.addProperty("currency_amount", rs.getLong("currency_amount"));
                        obj.addProperty("currency_group", rs.getString("currency_group"));
                        obj.addProperty("is_claimed", rs.getBoolean("is_claimed"));
                        obj.addProperty("created_at", rs.getTimestamp("created_at").toString());
                        inboxArray.add(obj);
                    }
                }
            }
            backupJson.add("inbox_messages", inboxArray);

            // serializeNulls keeps null item_snbt and currency_group values as JSON null, which
            // the import checks with isJsonNull.
            com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setPrettyPrinting().serializeNulls().create();
            try (java.io.FileWriter writer = new java.io.FileWriter(backupFile)) {
                gson.toJson(backupJson, writer);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the player's listings, buy orders and inbox messages with the contents of a file
     * made by backupPlayerAH. A UUID mismatch is refused unless force is set, and rows are always
     * written under expectedUuid, not the UUID in the file. Deletes and inserts run in one
     * transaction, so any failure rolls everything back and the caller receives an error string.
     */
    public static String importPlayerAH(java.util.UUID expectedUuid, File backupFile, boolean force) {
        if (!backupFile.exists()) return "File does not exist.";
        try {
            // The bytes are decoded with the platform default charset, since new String(bytes) is
            // given none.
            String content = new String(java.nio.file.Files.readAllBytes(backupFile.toPath()));
            com.google.gson.JsonObject obj = new com.google.gson.Gson().fromJson(content, com.google.gson.JsonObject.class);
            if (obj == null || !obj.has("uuid")) return "Invalid backup JSON structure.";

            java.util.UUID fileUuid = java.util.UUID.fromString(obj.get("uuid").getAsString());
            if (!force && !fileUuid.equals(expectedUuid)) {
                return "UUID_MISMATCH";
            }

            // Autocommit is turned off so the deletes and the three batches commit together; the
            // finally block turns it back on whether or not the import succeeded.
            connection.setAutoCommit(false);
            try {
                // Clear existing data for the player
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM listings WHERE seller_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM buy_orders WHERE buyer_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }
                try (PreparedStatement ps = connection.prepareStatement("DELETE FROM inbox_messages WHERE player_uuid = ?")) {
                    ps.setString(1, expectedUuid.toString());
                    ps.executeUpdate();
                }

                // Import listings
                if (obj.has("listings")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("listings");
                    // auto_refill is not listed, so restored listings get its default of FALSE.
                    // Listing ids are taken from the file, so an id already used by another seller
                    // breaks the primary key and rolls back the whole import.
                    String insert = "INSERT INTO listings (id, seller_uuid, anonymous, item_snbt, quantity, sold_quantity, price_each, currency_group, start_time, end_time, status, tab_index, slot_index) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, itemObj.get("id").getAsString());
                            ps.setString(2, expectedUuid.toString());
                            ps.setBoolean(3, itemObj.get("anonymous").getAsBoolean());
                            // A JSON null item is stored as SQL NULL rather than the text "null".
                            ps.setString(4, itemObj.get("item_snbt").isJsonNull() ? null : itemObj.get("item_snbt").getAsString());
                            ps.setInt(5, itemObj.get("quantity").getAsInt());
                            ps.setInt(6, itemObj.get("sold_quantity").getAsInt());
                            ps.setLong(7, itemObj.get("price_each").getAsLong());
                            ps.setString(8, itemObj.get("currency_group").getAsString());
                            ps.setTimestamp(9, Timestamp.valueOf(itemObj.get("start_time").getAsString()));
                            ps.setTimestamp(10, Timestamp.valueOf(itemObj.get("end_time").getAsString()));
                            ps.setString(11, itemObj.get("status").getAsString());
                            ps.setInt(12, itemObj.get("tab_index").getAsInt());
                            ps.setInt(13, itemObj.get("slot_index").getAsInt());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }

                // Import buy orders
                if (obj.has("buy_orders")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("buy_orders");
                    String insert = "INSERT INTO buy_orders (id, buyer_uuid, item_id, quantity, filled_quantity, price_each, currency_group, created_at, status) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, itemObj.get("id").getAsString());
                            ps.setString(2, expectedUuid.toString());
                            ps.setString(3, itemObj.get("item_id").getAsString());
                            ps.setInt(4, itemObj.get("quantity").getAsInt());
                            ps.setInt(5, itemObj.get("filled_quantity").getAsInt());
                            ps.setLong(6, itemObj.get("price_each").getAsLong());
                            ps.setString(7, itemObj.get("currency_group").getAsString());
                            ps.setTimestamp(8, Timestamp.valueOf(itemObj.get("created_at").getAsString()));
                            ps.setString(9, itemObj.get("status").getAsString());
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }

                // Import inbox
                if (obj.has("inbox_messages")) {
                    com.google.gson.JsonArray arr = obj.getAsJsonArray("inbox_messages");
                    String insert = "INSERT INTO inbox_messages (player_uuid, message_text, item_snbt, currency_amount, currency_group, is_claimed, created_at) VALUES (?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement ps = connection.prepareStatement(insert)) {
                        for (int i = 0; i < arr.size(); i++) {
                            com.google.gson.JsonObject itemObj = arr.get(i).getAsJsonObject();
                            ps.setString(1, expectedUuid.toString());
                            ps.setString(2, itemObj.get("message_text").getAsString());
                            ps.setString(3, itemObj.get("item_snbt").isJsonNull() ? null : itemObj.get("item_snbt").getAsString());
                            ps.setLong(4, itemObj.get("currency_amount").getAsLong());
                            // Currency-less inbox messages were exported with a null
                            // currency_group, which is restored as SQL NULL here.
                            ps.setString(5, itemObj.get("currency_group").isJsonNull() ? null : itemObj.get("currency_group").getAsString());
                            ps.setBoolean(6, itemObj.get("is_claimed").getAsBoolean());
                            ps.setTimestamp(7, Timestamp.valueOf(itemObj.get("created_at").getAsString()));
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }
                connection.commit();
            } catch (Exception e) {
                // The rollback undoes the deletes as well, so the player's old data survives a
                // failed import.
                connection.rollback();
                throw e;
            } finally {
                connection.setAutoCommit(true);
            }
            return "SUCCESS";
        } catch (Exception e) {
            e.printStackTrace();
            return "Error reading/applying backup: " + e.getMessage();
        }
    }

    /**
     * Computes a quantity-weighted average price per registry item id and currency. Transactions
     * add price times quantity; for example 10 sold at 5 and 30 at 7 give (50 + 210) / 40 = 6.5.
     * ACTIVE auctions with a bidder add their current bid as a whole together with their lot size.
     * Items are grouped by registry id only, so variants with different NBT share one average.
     */
    public static Map<String, Map<String, Double>> getAveragePrices() {
        Map<String, Map<String, Double>> map = new HashMap<>();
        if (!isReady()) return map;
        
        // Cache total cost and total quantity per item and currency
        Map<String, Map<String, PriceStats>> statsMap = new HashMap<>();

        String query = "SELECT item_snbt, price, currency_group, quantity_sold FROM transactions";
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                String snbt = rs.getString("item_snbt");
                if (snbt == null || snbt.isEmpty()) continue;
                net.minecraft.class_1799 stack = snbtToItem(snbt);
                // Rows whose SNBT parses to an item for which method_7960 is true are skipped, so
                // they never create an empty-key entry.
                if (stack.method_7960()) continue;
                
                String itemId = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909()).toString();
                long price = rs.getLong("price");
                String currency = rs.getString("currency_group");
                int qty = rs.getInt("quantity_sold");
                // A zero or negative quantity is skipped so it cannot lower the weighting or turn
                // an average into a division by zero.
                if (qty <= 0) continue;
                
                statsMap.computeIfAbsent(itemId, k -> new HashMap<>()).computeIfAbsent(currency, k -> new PriceStats());
                PriceStats stats = statsMap.get(itemId).get(currency);
                // The cost is kept in double, so large price times quantity products are summed
                // without long overflow.
                stats.totalCost += (double)price * qty;
                stats.totalQty += qty;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Include current bids of active auctions
        String queryAuctions = "SELECT item_snbt, current_bid, currency_group, quantity FROM auctions WHERE status = 'ACTIVE' AND current_bidder_uuid IS NOT NULL";
        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(queryAuctions)) {
            while (rs.next()) {
                String snbt = rs.getString("item_snbt");
                if (snbt == null || snbt.isEmpty()) continue;
                net.minecraft.class_1799 stack = snbtToItem(snbt);
                if (stack.method_7960()) continue;
                
                String itemId = net.minecraft.class_7923.field_41178.method_10221(stack.method_7909()).toString();
                long currentBid = rs.getLong("current_bid");
                String currency = rs.getString("currency_group");
                int qty = rs.getInt("quantity");
                // Auctions without a positive bid or lot size add nothing.
                if (qty <= 0 || currentBid <= 0) continue;
                
                statsMap.computeIfAbsent(itemId, k -> new HashMap<>()).computeIfAbsent(currency, k -> new PriceStats());
                PriceStats stats = statsMap.get(itemId).get(currency);
                // The bid is for the whole lot, so it is added once with the lot size: a lot of 4
                // at a bid of 40 adds 40 to the cost and 4 to the count.
                stats.totalCost += currentBid; 
                stats.totalQty += qty;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
        // Currencies whose total quantity stayed 0 are left out, so an item can map to an empty
        // inner map.
        for (Map.Entry<String, Map<String, PriceStats>> entry : statsMap.entrySet()) {
            String itemId = entry.getKey();
            Map<String, Double> innerMap = new HashMap<>();
            for (Map.Entry<String, PriceStats> innerEntry : entry.getValue().entrySet()) {
                PriceStats stats = innerEntry.getValue();
                if (stats.totalQty > 0) {
                    innerMap.put(innerEntry.getKey(), stats.totalCost / stats.totalQty);
                }
            }
            map.put(itemId, innerMap);
        }
        return map;
    }

    // --- Auction Operations ---

    public static boolean createAuction(String id, java.util.UUID sellerUuid, boolean anonymous, net.minecraft.class_1799 stack, int quantity, long startPrice, String currencyGroup, int durationHours, int tabIndex, int slotIndex) {
        if (!isReady()) return false;
        Timestamp startTime = new Timestamp(System.currentTimeMillis());
        Timestamp endTime = new Timestamp(System.currentTimeMillis() + (durationHours * 3600L * 1000L));
        
        String query = "INSERT INTO auctions (id, seller_uuid, anonymous, item_snbt, quantity, start_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index) VALUES (?, ?, ?, ?, ?, ?, ?, 0, NULL, ?, ?, 'ACTIVE', ?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, id);
            ps.setString(2, sellerUuid.toString());
            ps.setBoolean(3, anonymous);
            ps.setString(4, itemToSnbt(stack));
            ps.setInt(5, quantity);
            ps.setLong(6, startPrice);
            ps.setString(7, currencyGroup);
            ps.setTimestamp(8, startTime);
            ps.setTimestamp(9, endTime);
            ps.setInt(10, tabIndex);
            ps.setInt(11, slotIndex);
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same shape as getActiveListings but for auctions only: optional category filter in SQL, text
     * search in Java, then sorting.
     */
    public static List<AuctionListing> getActiveAuctions(String search, String category, String sortBy, boolean ascending) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;

        StringBuilder sb = new StringBuilder("SELECT id, seller_uuid, anonymous, item_snbt, quantity, start_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index FROM auctions WHERE status = 'ACTIVE'");
        if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
            // The category is found from item_snbt with the same REGEXP_REPLACE extraction used
            // for listings.
            sb.append(" AND EXISTS (SELECT 1 FROM category_assignments ca JOIN categories c ON ca.category_id = c.id WHERE c.name = ? AND ca.item_id = REGEXP_REPLACE(item_snbt, '.*id:\"([^\"]+)\".*', '$1'))");
        }
        
        try (PreparedStatement ps = connection.prepareStatement(sb.toString())) {
            int paramIndex = 1;
            if (category != null && !category.isEmpty() && !category.equalsIgnoreCase("All")) {
                ps.setString(paramIndex++, category);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    java.util.UUID bidder = bidderStr == null ? null : java.util.UUID.fromString(bidderStr);
                    AuctionListing al = new AuctionListing(
                            rs.getString("id"),
                            java.util.UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getLong("start_price"),
                            rs.getString("currency_group"),
                            rs.getLong("current_bid"),
                            bidder,
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index")
                    );
                    // The search is run on the item as stored in the SNBT, without applying the
                    // auction quantity.
                    if (!SearchUtils.matchesSearch(al.getItemStack(), search)) continue;
                    list.add(al);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (sortBy != null && !sortBy.isEmpty()) {
            if (sortBy.equalsIgnoreCase("price")) {
                list.sort((a, b) -> {
                    // An auction with no bid sorts by its start price. For example bids of 0 with
                    // a start of 50 and 30 with a start of 10 compare as 50 against 30.
                    long priceA = a.currentBid > 0 ? a.currentBid : a.startPrice;
                    long priceB = b.currentBid > 0 ? b.currentBid : b.startPrice;
                    return ascending ? Long.compare(priceA, priceB) : Long.compare(priceB, priceA);
                });
            } else if (sortBy.equalsIgnoreCase("time")) {
                list.sort((a, b) -> ascending ? a.endTime.compareTo(b.endTime) : b.endTime.compareTo(a.endTime));
            } else {
                list.sort((a, b) -> ascending ? a.startTime.compareTo(b.startTime) : b.startTime.compareTo(a.startTime));
            }
        } else {
            // With no sortBy the newest auction comes first and ascending is ignored.
            list.sort((a, b) -> b.startTime.compareTo(a.startTime));
        }
        return list;
    }

    /**
     * Returns the seller's ACTIVE auctions, newest first, by the same row mapping as
     * getActiveAuctions.
     */
    public static List<AuctionListing> getPlayerAuctions(java.util.UUID sellerUuid) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT id, seller_uuid, anonymous, item_snbt, quantity, start_price, currency_group, current_bid, current_bidder_uuid, start_time, end_time, status, tab_index, slot_index FROM auctions WHERE seller_uuid = ? AND status = 'ACTIVE' ORDER BY start_time DESC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    java.util.UUID bidder = bidderStr == null ? null : java.util.UUID.fromString(bidderStr);
                    list.add(new AuctionListing(
                            rs.getString("id"),
                            java.util.UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getLong("start_price"),
                            rs.getString("currency_group"),
                            rs.getLong("current_bid"),
                            bidder,
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Joins the auction_bids log to find every ACTIVE auction the player has bid on, including
     * ones where they have since been outbid. DISTINCT collapses several bids on one auction into
     * one row, and results are ordered by the soonest end.
     */
    public static List<AuctionListing> getPlayerActiveBids(java.util.UUID bidderUuid) {
        List<AuctionListing> list = new ArrayList<>();
        if (!isReady()) return list;
        String query = "SELECT DISTINCT a.id, a.seller_uuid, a.anonymous, a.item_snbt, a.quantity, a.start_price, a.currency_group, a.current_bid, a.current_bidder_uuid, a.start_time, a.end_time, a.status, a.tab_index, a.slot_index FROM auctions a JOIN auction_bids b ON a.id = b.auction_id WHERE b.bidder_uuid = ? AND a.status = 'ACTIVE' ORDER BY a.end_time ASC";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, bidderUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String bidderStr = rs.getString("current_bidder_uuid");
                    java.util.UUID bidder = bidderStr == null ? null : java.util.UUID.fromString(bidderStr);
                    list.add(new AuctionListing(
                            rs.getString("id"),
                            java.util.UUID.fromString(rs.getString("seller_uuid")),
                            rs.getBoolean("anonymous"),
                            rs.getString("item_snbt"),
                            rs.getInt("quantity"),
                            rs.getLong("start_price"),
                            rs.getString("currency_group"),
                            rs.getLong("current_bid"),
                            bidder,
                            rs.getTimestamp("start_time"),
                            rs.getTimestamp("end_time"),
                            rs.getString("status"),
                            rs.getInt("tab_index"),
                            rs.getInt("slot_index")
                    ));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Checks run in this order: auction exists, is ACTIVE, has not passed end_time, is not the
     * bidder's own, and the bidder is not already on top; then the amount must reach the minimum,
     * the balance must cover it and spendCurrency must succeed. Only then is the previous bidder
     * refunded, the auction updated, the bid logged and an announcement broadcast.
     */
    public static String placeBid(net.minecraft.class_3222 bidder, String auctionId, long amount) {
        if (!isReady()) return "DATABASE_ERROR";
        java.util.UUID bidderUuid = bidder.method_5667();

        String query = "SELECT seller_uuid, currency_group, start_price, current_bid, current_bidder_uuid, status, end_time, item_snbt FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) return "AUCTION_NOT_FOUND";
                String status = rs.getString("status");
                if (!status.equals("ACTIVE")) return "AUCTION_NOT_ACTIVE";
                
                Timestamp endTime = rs.getTimestamp("end_time");
                // end_time is checked here directly, because an auction past its end stays ACTIVE
                // until checkExpiredAuctions runs.
                if (endTime.getTime() <= System.currentTimeMillis()) return "AUCTION_EXPIRED";

                java.util.UUID sellerUuid = java.util.UUID.fromString(rs.getString("seller_uuid"));
                if (sellerUuid.equals(bidderUuid)) return "CANNOT_BID_ON_OWN";

                String currencyGroup = rs.getString("currency_group");
                long startPrice = rs.getLong("start_price");
                long currentBid = rs.getLong("current_bid");
                String currentBidderStr = rs.getString("current_bidder_uuid");
                java.util.UUID currentBidderUuid = currentBidderStr == null ? null : java.util.UUID.fromString(currentBidderStr);
                String itemSnbt = rs.getString("item_snbt");

                if (currentBidderUuid != null && bidderUuid.equals(currentBidderUuid)) return "ALREADY_HIGHEST_BIDDER";

                int increment = com.rpgwarehouse.storage.config.ModConfig.get().minBidIncrement;
                // The first bid must reach the start price; later bids must beat the current one
                // by the configured increment. For example a current bid of 100 with an increment
                // of 10 requires at least 110.
                long minRequired = (currentBidderUuid == null) ? startPrice : (currentBid + increment);
                if (amount < minRequired) {
                    return "BID_TOO_LOW";
                }

                com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                // The balance is checked first so the common failure gets its own code;
                // spendCurrency can still refuse, which gives SPEND_FAILED.
                long balance = whApi.countCurrency(bidderUuid, currencyGroup);
                if (balance < amount) return "INSUFFICIENT_FUNDS";

                // The full bid is taken from the bidder right away and held until they are outbid
                // or the auction ends.
                if (!whApi.spendCurrency(bidderUuid, currencyGroup, amount)) {
                    return "SPEND_FAILED";
                }

                // The previous bidder gets their whole bid back, through the inbox rather than
                // directly, plus a chat message and sound if online.
                if (currentBidderUuid != null && currentBid > 0) {
                    addInboxMessage(currentBidderUuid, "You were outbid on auction " + auctionId + ". Refunded " + currentBid + " " + currencyGroup + ".", net.minecraft.class_1799.field_8037, currentBid, currencyGroup);
                    if (com.welrolin.WelroLinMod.currentServer != null) {
                        net.minecraft.class_3222 prevPlayer = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(currentBidderUuid);
                        if (prevPlayer != null) {
                            prevPlayer.method_43496(net.minecraft.class_2561.method_43469("welrolin.msg.outbid", auctionId, currentBid, currencyGroup));
                            prevPlayer.method_17356(net.minecraft.class_3417.field_15008, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                        }
                    }
                }

                // current_bid and current_bidder_uuid always hold the latest accepted bid.
                String updateQuery = "UPDATE auctions SET current_bid = ?, current_bidder_uuid = ? WHERE id = ?";
                try (PreparedStatement psUp = connection.prepareStatement(updateQuery)) {
                    psUp.setLong(1, amount);
                    psUp.setString(2, bidderUuid.toString());
                    psUp.setString(3, auctionId);
                    psUp.executeUpdate();
                }

                // Every accepted bid is also logged; determineAuctionWinner, getPlayerActiveBids
                // and cancelAuction read this log.
                String insertBid = "INSERT INTO auction_bids (auction_id, bidder_uuid, bid_amount) VALUES (?, ?, ?)";
                try (PreparedStatement psBid = connection.prepareStatement(insertBid)) {
                    psBid.setString(1, auctionId);
                    psBid.setString(2, bidderUuid.toString());
                    psBid.setLong(3, amount);
                    psBid.executeUpdate();
                }

                bidder.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);

                // The announcement is sent only when someone was outbid, not on the first bid.
                // Errors inside are caught and printed, so the bid still returns SUCCESS. The
                // margin is the rise over the old bid, for example 110 - 100 = 10.
                if (currentBidderUuid != null && currentBid > 0 && com.welrolin.WelroLinMod.currentServer != null) {
                    try {
                        net.minecraft.class_1799 outbidStack = snbtToItem(itemSnbt);
                        String prevBidderName = com.welrolin.network.AHPackets.resolvePlayerName(com.welrolin.WelroLinMod.currentServer, currentBidderUuid);
                        long margin = amount - currentBid;
                        broadcastOutbidAnnouncement(com.welrolin.WelroLinMod.currentServer, bidder.method_7334().getName(), prevBidderName, outbidStack, margin, amount, currencyGroup);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return "SUCCESS";
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after an SQLException, since every path through the try returns.
        return "DATABASE_ERROR";
    }

    /**
     * The winner is chosen from the auction_bids log, not from current_bidder_uuid. The highest
     * amount wins. On a tie, which a minBidIncrement of 0 allows, whoever placed the top amount
     * last wins, as each equal bid refunded the bidder before it. Returns null when there is no
     * positive bid or the lookup fails.
     */
    private static java.util.UUID determineAuctionWinner(String auctionId) {
        try {
            long maxBid = 0;
            String queryMax = "SELECT MAX(bid_amount) FROM auction_bids WHERE auction_id = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryMax)) {
                ps.setString(1, auctionId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        maxBid = rs.getLong(1);
                    }
                }
            }
            // No rows gives a MAX of SQL NULL, which getLong reads as 0, so an auction without
            // bids returns null here.
            if (maxBid <= 0) return null;

            List<java.util.UUID> topBidders = new ArrayList<>();
            String queryTop = "SELECT DISTINCT bidder_uuid FROM auction_bids WHERE auction_id = ? AND bid_amount = ?";
            try (PreparedStatement ps = connection.prepareStatement(queryTop)) {
                ps.setString(1, auctionId);
                ps.setLong(2, maxBid);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        topBidders.add(java.util.UUID.fromString(rs.getString("bidder_uuid")));
                    }
                }
            }

            if (topBidders.isEmpty()) return null;
            // A single distinct bidder at the top amount is the winner without the tie query.
            if (topBidders.size() == 1) return topBidders.get(0);

            // Tie on the top bid: the latest top bid (highest row id) wins, as only it is still paid.
            // For example, if A bid 200 and then B bid 200, B was charged and A refunded.
            String queryLast = "SELECT bidder_uuid FROM auction_bids WHERE auction_id = ? AND bid_amount = ? ORDER BY id DESC LIMIT 1";
            try (PreparedStatement ps = connection.prepareStatement(queryLast)) {
                ps.setString(1, auctionId);
                ps.setLong(2, maxBid);
                try (ResultSet rs = ps.executeQuery()) {
                    return rs.next() ? java.util.UUID.fromString(rs.getString("bidder_uuid")) : null;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the seller withdraw an ACTIVE auction only while it has no bids at all, since bidders'
     * money is held. On success it marks the row CANCELLED, unlocks the slot, sends the whole lot
     * to the inbox and removes it from the slot.
     */
    public static boolean cancelAuction(java.util.UUID playerUuid, String auctionId) {
        if (!isReady()) return false;
        String query = "SELECT seller_uuid, item_snbt, quantity, tab_index, slot_index, status FROM auctions WHERE id = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, auctionId);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    java.util.UUID seller = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    // The seller and status checks run before the bid count, so another player's
                    // auction gives false without querying the log.
                    if (!seller.equals(playerUuid)) return false;
                    String status = rs.getString("status");
                    if (!status.equals("ACTIVE")) return false;

                    // Check if bids exist
                    String queryBids = "SELECT COUNT(*) FROM auction_bids WHERE auction_id = ?";
                    try (PreparedStatement psBids = connection.prepareStatement(queryBids)) {
                        psBids.setString(1, auctionId);
                        try (ResultSet rsBids = psBids.executeQuery()) {
                            if (rsBids.next()) {
                                int bidCount = rsBids.getInt(1);
                                // Any logged bid blocks cancelling, even when the current bid has
                                // changed hands many times.
                                if (bidCount > 0) {
                                    return false; // Cannot cancel auction with bids
                                }
                            }
                        }
                    }

                    int qty = rs.getInt("quantity");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");
                    String snbt = rs.getString("item_snbt");

                    String update = "UPDATE auctions SET status = 'CANCELLED' WHERE id = ?";
                    try (PreparedStatement psUp = connection.prepareStatement(update)) {
                        psUp.setString(1, auctionId);
                        psUp.executeUpdate();
                    }

                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    whApi.unlockSlot(playerUuid, tab, slot);

                    // An auction always returns its whole lot, since it cannot be partly sold.
                    if (qty > 0) {
                        net.minecraft.class_1799 stack = snbtToItem(snbt);
                        stack.method_7939(qty);
                        addInboxMessage(playerUuid, "Cancelled auction " + auctionId + ". Returned " + stack.method_7964().getString() + " x" + qty + " to inbox.", stack, 0L, null);
                        
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(playerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            whApi.setItemInSlot(playerUuid, tab, slot, currentWHItem);
                        }
                    }
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Settles every ACTIVE auction whose end time has passed. With a winner from the bid log and a
     * positive current_bid, it marks the auction SOLD, gives the lot to the winner and the bid to
     * the seller through the inbox, clears the slot, logs the trade and sends toasts. Otherwise it
     * marks the auction EXPIRED and returns the lot to the seller. Open menus are refreshed at the
     * end.
     */
    public static void checkExpiredAuctions() {
        if (!isReady()) return;
        String query = "SELECT id, seller_uuid, item_snbt, quantity, start_price, currency_group, current_bid, current_bidder_uuid, tab_index, slot_index FROM auctions WHERE status = 'ACTIVE' AND end_time <= ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                while (rs.next()) {
                    String id = rs.getString("id");
                    java.util.UUID sellerUuid = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int qty = rs.getInt("quantity");
                    String currency = rs.getString("currency_group");
                    int tab = rs.getInt("tab_index");
                    int slot = rs.getInt("slot_index");

                    net.minecraft.class_1799 itemStack = snbtToItem(snbt);
                    // The parsed item is given the lot size through method_7939, and that stack is
                    // used for every message and log entry below.
                    itemStack.method_7939(qty);

                    // The winner comes from the bid log, while the amount paid is read from
                    // current_bid.
                    java.util.UUID winnerUuid = determineAuctionWinner(id);
                    long winningBid = rs.getLong("current_bid");

                    if (winnerUuid != null && winningBid > 0) {
                        // Successful sale
                        String update = "UPDATE auctions SET status = 'SOLD', current_bidder_uuid = ? WHERE id = ?";
                        try (PreparedStatement psUp = connection.prepareStatement(update)) {
                            psUp.setString(1, winnerUuid.toString());
                            psUp.setString(2, id);
                            psUp.executeUpdate();
                        }

                        // Deliver item to winner
                        addInboxMessage(winnerUuid, "Won auction " + id + "! Received " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0L, null);
                        // Payout seller
                        addInboxMessage(sellerUuid, "Your auction " + id + " sold! Received " + winningBid + " " + currency + ".", net.minecraft.class_1799.field_8037, winningBid, currency);

                        // Update Warehouse slot / Unlock
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        // The lot is taken out of the seller's slot before the slot is unlocked,
                        // so the sold units do not stay in the warehouse.
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            whApi.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        whApi.unlockSlot(sellerUuid, tab, slot);

                        // Record transaction log
                        long priceEach = winningBid / qty;
                        // The log stores a per-unit price rounded down from the whole-lot bid; for
                        // example a bid of 100 on a lot of 3 is logged as 33 each.
                        recordTransaction(id, winnerUuid, sellerUuid, itemStack, priceEach, currency, qty);

                        // Send toasts
                        if (com.welrolin.WelroLinMod.currentServer != null) {
                            net.minecraft.class_3222 seller = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                com.welrolin.network.AHPackets.sendToast(seller, 
                                        net.minecraft.class_2561.method_43471("welrolin.toast.auction_sold_title"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.auction_sold_desc", id, winningBid, currency), 
                                        itemStack);
                                seller.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                            }
                            net.minecraft.class_3222 winner = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(winnerUuid);
                            if (winner != null) {
                                com.welrolin.network.AHPackets.sendToast(winner, 
                                        net.minecraft.class_2561.method_43471("welrolin.toast.auction_won_title"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.auction_won_desc", itemStack.method_7964(), qty), 
                                        itemStack);
                                winner.method_17356(net.minecraft.class_3417.field_14622.comp_349(), net.minecraft.class_3419.field_15248, 1.0F, 1.0F);
                            }
                        }
                    } else {
                        // No bids, expired
                        String update = "UPDATE auctions SET status = 'EXPIRED' WHERE id = ?";
                        try (PreparedStatement psUp = connection.prepareStatement(update)) {
                            psUp.setString(1, id);
                            psUp.executeUpdate();
                        }

                        // Return to seller
                        addInboxMessage(sellerUuid, "Your auction " + id + " expired with no bids. Returned " + itemStack.method_7964().getString() + " x" + qty + ".", itemStack, 0L, null);
                        
                        // On expiry the lot goes to the inbox and is removed from the slot, the
                        // same pattern as a cancelled listing.
                        net.minecraft.class_1799 currentWHItem = whApi.getItemInSlot(sellerUuid, tab, slot);
                        if (!currentWHItem.method_7960()) {
                            currentWHItem.method_7934(qty);
                            whApi.setItemInSlot(sellerUuid, tab, slot, currentWHItem);
                        }
                        whApi.unlockSlot(sellerUuid, tab, slot);

                        // Send toast
                        if (com.welrolin.WelroLinMod.currentServer != null) {
                            net.minecraft.class_3222 seller = com.welrolin.WelroLinMod.currentServer.method_3760().method_14602(sellerUuid);
                            if (seller != null) {
                                com.welrolin.network.AHPackets.sendToast(seller, 
                                        net.minecraft.class_2561.method_43471("welrolin.toast.auction_expired_title"), 
                                        net.minecraft.class_2561.method_43469("welrolin.toast.auction_expired_desc", id), 
                                        itemStack);
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        com.welrolin.network.AHPackets.refreshAllOpenAHMenus();
    }

    /**
     * Counts the seller's ACTIVE auctions; not ready and errors both return 0.
     */
    public static int activeAuctionsCount(java.util.UUID sellerUuid) {
        if (!isReady()) return 0;
        String query = "SELECT COUNT(*) FROM auctions WHERE seller_uuid = ? AND status = 'ACTIVE'";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, sellerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Restocks an ACTIVE auto-refill listing after sales by moving matching items from the
     * seller's other unlocked warehouse slots into the listing's slot, then lowering sold_quantity
     * by the amount moved. Slots are scanned tab by tab across DatabaseManager.getUnlockedTabs
     * tabs and columns times rows slots each. For example 10 sold, 4 matching in one slot and 20
     * in a later one takes 4 and then 6, and sold becomes 0.
     */
    public static void tryRefillListing(String listingId) {
        if (!isReady()) return;
        try {
            String query = "SELECT seller_uuid, item_snbt, quantity, sold_quantity, tab_index, slot_index, auto_refill FROM listings WHERE id = ? AND status = 'ACTIVE'";
            try (PreparedStatement ps = connection.prepareStatement(query)) {
                ps.setString(1, listingId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) return;
                    boolean autoRefill = rs.getBoolean("auto_refill");
                    if (!autoRefill) return;

                    java.util.UUID sellerUuid = java.util.UUID.fromString(rs.getString("seller_uuid"));
                    String snbt = rs.getString("item_snbt");
                    int soldQuantity = rs.getInt("sold_quantity");
                    int tabIndex = rs.getInt("tab_index");
                    int slotIndex = rs.getInt("slot_index");

                    // A listing with nothing sold has nothing to replace, so no slot is scanned.
                    if (soldQuantity <= 0) return; // Nothing sold to refill

                    net.minecraft.class_1799 matchItem = snbtToItem(snbt);
                    // A listing whose SNBT does not parse cannot be compared with warehouse items,
                    // so refill stops.
                    if (matchItem.method_7960()) return;

                    com.rpgwarehouse.storage.api.IWarehouseAPI whApi = com.rpgwarehouse.storage.RPGWarehouseMod.getAPI();
                    int needed = soldQuantity;

                    int unlockedTabs = DatabaseManager.getUnlockedTabs(sellerUuid);
                    // Every tab is assumed to have columns times rows slots, taken from the
                    // warehouse configuration.
                    int totalSlots = com.rpgwarehouse.storage.config.ModConfig.get().columns * com.rpgwarehouse.storage.config.ModConfig.get().rows;

                    for (int t = 0; t < unlockedTabs && needed > 0; t++) {
                        for (int s = 0; s < totalSlots && needed > 0; s++) {
                            // The listing's own slot is skipped so items are not moved into the
                            // slot they came from.
                            if (t == tabIndex && s == slotIndex) continue;
                            // Locked slots belong to other listings or auctions, so their stock is
                            // left alone.
                            if (whApi.isSlotLocked(sellerUuid, t, s)) continue;

                            net.minecraft.class_1799 otherStack = whApi.getItemInSlot(sellerUuid, t, s);
                            // class_1799.method_31577 compares each slot's stack with the
                            // listing's item, and only slots it accepts give up stock.
                            if (!otherStack.method_7960() && net.minecraft.class_1799.method_31577(otherStack, matchItem)) {
                                // Match found! Take items!
                                int available = otherStack.method_7947();
                                int take = Math.min(available, needed);

                                // Reduce matching items
                                otherStack.method_7934(take);
                                // The source slot gets the reduced stack, or class_1799.field_8037
                                // once method_7960 reports it empty.
                                whApi.setItemInSlot(sellerUuid, t, s, otherStack.method_7960() ? net.minecraft.class_1799.field_8037 : otherStack);

                                // Increase locked slot quantity
                                net.minecraft.class_1799 lockedStack = whApi.getItemInSlot(sellerUuid, tabIndex, slotIndex);
                                // If the listing slot is empty, a copy of the listing's item with
                                // the taken count is put there; otherwise method_7933 is called on
                                // the existing stack with the taken count.
                                if (lockedStack.method_7960()) {
                                    lockedStack = matchItem.method_7972();
                                    lockedStack.method_7939(take);
                                } else {
                                    lockedStack.method_7933(take);
                                }
                                whApi.setItemInSlot(sellerUuid, tabIndex, slotIndex, lockedStack);

                                needed -= take;
                            }
                        }
                    }

                    // refilled is the total moved; if no matching stock was found it is 0 and
                    // sold_quantity is left as it was.
                    int refilled = soldQuantity - needed;
                    if (refilled > 0) {
                        // Lower sold_quantity accordingly so correct balance is locked
                        int newSoldQuantity = soldQuantity - refilled;
                        String updateQuery = "UPDATE listings SET sold_quantity = ? WHERE id = ?";
                        try (PreparedStatement psUp = connection.prepareStatement(updateQuery)) {
                            psUp.setInt(1, newSoldQuantity);
                            psUp.setString(2, listingId);
                            psUp.executeUpdate();
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the in-memory preference cache for a player
     */
    public static void clearCache(java.util.UUID playerUuid) {
        announcementsPreferenceCache.remove(playerUuid);
    }

    /**
     * Check if player disabled listing announcements
     */
    public static boolean isListingAnnouncementsDisabled(java.util.UUID playerUuid) {
        if (!isReady()) return false;
        
        // 1. Check local thread-safe cache first
        Boolean cached = announcementsPreferenceCache.get(playerUuid);
        if (cached != null) {
            return cached;
        }

        // 2. If not cached, query database
        String query = "SELECT listing_announcements_disabled FROM player_preferences WHERE player_uuid = ?";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                boolean disabled = false;
                if (rs.next()) {
                    disabled = rs.getBoolean("listing_announcements_disabled");
                }
                // Cache the result
                announcementsPreferenceCache.put(playerUuid, disabled);
                return disabled;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Set player listing announcements toggle preference
     */
    public static void setListingAnnouncementsDisabled(java.util.UUID playerUuid, boolean disabled) {
        if (!isReady()) return;
        // REPLACE INTO inserts or overwrites the row keyed by player_uuid, so a player always has
        // at most one preference row.
        String query = "REPLACE INTO player_preferences (player_uuid, listing_announcements_disabled) VALUES (?, ?)";
        try (PreparedStatement ps = connection.prepareStatement(query)) {
            ps.setString(1, playerUuid.toString());
            ps.setBoolean(2, disabled);
            ps.executeUpdate();
            
            // Update the local cache immediately
            announcementsPreferenceCache.put(playerUuid, disabled);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper class for aggregating price stats
     */
    private static class PriceStats {
        public double totalCost = 0.0;
        public long totalQty = 0;
    }

    /**
     * Broadcast an outbid announcement to all online players who have not disabled announcements
     */
    public static void broadcastOutbidAnnouncement(net.minecraft.server.MinecraftServer server, String bidderName, String prevBidderName, net.minecraft.class_1799 stack, long margin, long totalBid, String currency) {
        if (server == null) return;

        // A copy of the item name from method_27661 is styled with class_124.field_1075 and given
        // a class_2568 hover built from the stack, so the original name is not altered.
        net.minecraft.class_5250 itemHover = stack.method_7964().method_27661()
                .method_27694(s -> s.method_10977(net.minecraft.class_124.field_1075)
                .method_10949(new net.minecraft.class_2568(net.minecraft.class_2568.class_5247.field_24343, new net.minecraft.class_2568.class_5249(stack))));

        net.minecraft.class_5250 message = net.minecraft.class_2561.method_43470("[AH] ")
                .method_27693(bidderName)
                .method_27693(" has outbid ")
                .method_27693(prevBidderName)
                .method_27693(" for ")
                .method_10852(itemHover)
                .method_27693(" by " + margin + " " + currency + ", for a total of " + totalBid + " " + currency + "!");

        // Players are checked one by one at send time, so a preference change takes effect on the
        // next broadcast.
        for (net.minecraft.class_3222 onlinePlayer : server.method_3760().method_14571()) {
            if (!isListingAnnouncementsDisabled(onlinePlayer.method_5667())) {
                onlinePlayer.method_43496(message);
            }
        }
    }

}
