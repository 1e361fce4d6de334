/*
 * Registers the client's handlers for the auction house's server-to-client packets. Each handler
 * decodes its whole payload first, in a fixed field order that forms the wire format. It then
 * passes the decoded values to context.queue, so the screen or menu is changed on the client
 * thread. Five handlers deliver data only if the open screen is an AuctionHouseScreen and drop it
 * otherwise. The warehouse handler also writes into the player's open AuctionHouseMenu, and the
 * toast handler needs no screen.
 */
package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.welrolin.network.AHPackets;

import dev.architectury.networking.NetworkManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_746;

public class AHPacketsClient {
    public static void registerClient() {
        // Payload: an int count, then that many listings. Each listing has 14 constructor fields
        // followed by isBuyOrder, isServerOrder and sellerName.
        NetworkManager.registerReceiver(NetworkManager.s2c(), AHPackets.SYNC_BROWSE, (buf, context) -> {
            int size = buf.readInt();
            List<AHDatabaseManager.Listing> listings = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Java evaluates arguments left to right, so the reads inside this call consume
                // the buffer in constructor-parameter order. Reordering the arguments changes the
                // wire format.
                AHDatabaseManager.Listing l = new AHDatabaseManager.Listing(
                        buf.method_19772(), buf.method_10790(), buf.readBoolean(), buf.method_19772(),
                        buf.readInt(), buf.readInt(), buf.readLong(), buf.method_19772(),
                        new Timestamp(buf.readLong()), new Timestamp(buf.readLong()), buf.method_19772(),
                        buf.readInt(), buf.readInt(), buf.readBoolean());
                // These three fields follow the 14 constructor fields and are set directly, since
                // the constructor does not take them.
                l.isBuyOrder = buf.readBoolean();
                l.isServerOrder = buf.readBoolean();
                l.sellerName = buf.method_19772();
                listings.add(l);
            }
            // The decoded list is captured, and the screen is checked on the client thread. If the
            // auction screen has closed by then, the data is discarded.
            context.queue(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof AuctionHouseScreen) {
                    ((AuctionHouseScreen) currentScreen).receiveBrowseListings(listings);
                }
            });
        });

        // Payload: four count-prefixed sections in a fixed order: listings, buy orders, the
        // player's auctions, the player's bids. Listings here carry only sellerName after the 14
        // fields, without the two booleans of the browse packet.
        NetworkManager.registerReceiver(NetworkManager.s2c(), AHPackets.SYNC_MY_LISTINGS, (buf, context) -> {
            int listingsSize = buf.readInt();
            List<AHDatabaseManager.Listing> listings = new ArrayList<>();
            for (int i = 0; i < listingsSize; i++) {
                AHDatabaseManager.Listing l = new AHDatabaseManager.Listing(
                        buf.method_19772(), buf.method_10790(), buf.readBoolean(), buf.method_19772(),
                        buf.readInt(), buf.readInt(), buf.readLong(), buf.method_19772(),
                        new Timestamp(buf.readLong()), new Timestamp(buf.readLong()), buf.method_19772(),
                        buf.readInt(), buf.readInt(), buf.readBoolean());
                l.sellerName = buf.method_19772();
                listings.add(l);
            }
            int buyOrdersSize = buf.readInt();
            List<AHDatabaseManager.BuyOrder> buyOrders = new ArrayList<>();
            for (int i = 0; i < buyOrdersSize; i++) {
                // Each buy order has 9 fields, read in constructor order by the left-to-right
                // argument evaluation.
                buyOrders.add(new AHDatabaseManager.BuyOrder(
                        buf.method_19772(), buf.method_10790(), buf.method_19772(),
                        buf.readInt(), buf.readInt(), buf.readLong(),
                        buf.method_19772(), new Timestamp(buf.readLong()), buf.method_19772()));
            }
            int playerAuctionsSize = buf.readInt();
            List<AHDatabaseManager.AuctionListing> playerAuctions = new ArrayList<>();
            // Auction fields are read into locals because the bidder is optional and its read
            // depends on an earlier flag.
            for (int i = 0; i < playerAuctionsSize; i++) {
                String id = buf.method_19772();
                UUID seller = buf.method_10790();
                boolean anonymous = buf.readBoolean();
                String itemSnbt = buf.method_19772();
                int qty = buf.readInt();
                long startPrice = buf.readLong();
                String currency = buf.method_19772();
                long currentBid = buf.readLong();
                UUID bidder = null;
                // A boolean flag comes before the bidder UUID. When it is false, no UUID is read
                // and bidder stays null. Example: a false flag means the next read is the start
                // time.
                if (buf.readBoolean()) bidder = buf.method_10790();
                Timestamp startTime = new Timestamp(buf.readLong());
                Timestamp endTime = new Timestamp(buf.readLong());
                String status = buf.method_19772();
                int tab = buf.readInt();
                int slot = buf.readInt();
                AHDatabaseManager.AuctionListing a = new AHDatabaseManager.AuctionListing(id, seller, anonymous, itemSnbt, qty, startPrice, currency, currentBid, bidder, startTime, endTime, status, tab, slot);
                a.sellerName = buf.method_19772();
                playerAuctions.add(a);
            }

            // Bids use the same per-auction layout as the section above, including the optional
            // bidder.
            int playerBidsSize = buf.readInt();
            List<AHDatabaseManager.AuctionListing> playerBids = new ArrayList<>();
            for (int i = 0; i < playerBidsSize; i++) {
                String id = buf.method_19772();
                UUID seller = buf.method_10790();
                boolean anonymous = buf.readBoolean();
                String itemSnbt = buf.method_19772();
                int qty = buf.readInt();
                long startPrice = buf.readLong();
                String currency = buf.method_19772();
                long currentBid = buf.readLong();
                UUID bidder = null;
                if (buf.readBoolean()) bidder = buf.method_10790();
                Timestamp startTime = new Timestamp(buf.readLong());
                Timestamp endTime = new Timestamp(buf.readLong());
                String status = buf.method_19772();
                int tab = buf.readInt();
                int slot = buf.readInt();
                AHDatabaseManager.AuctionListing a = new AHDatabaseManager.AuctionListing(id, seller, anonymous, itemSnbt, qty, startPrice, currency, currentBid, bidder, startTime, endTime, status, tab, slot);
                a.sellerName = buf.method_19772();
                playerBids.add(a);
            }

            // All four lists reach the screen together in one call, so it never gets some sections
            // without the others.
            context.queue(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof AuctionHouseScreen) {
                    ((AuctionHouseScreen) currentScreen).receiveMyListings(listings, buyOrders, playerAuctions, playerBids);
                }
            });
        });

        // Each inbox message has 7 fields: int, two strings, long, string, boolean and a timestamp
        // read from a long.
        NetworkManager.registerReceiver(NetworkManager.s2c(), AHPackets.SYNC_INBOX, (buf, context) -> {
            int size = buf.readInt();
            List<AHDatabaseManager.InboxMessage> messages = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                messages.add(new AHDatabaseManager.InboxMessage(
                        buf.readInt(), buf.method_19772(), buf.method_19772(), buf.readLong(),
                        buf.method_19772(), buf.readBoolean(), new Timestamp(buf.readLong())));
            }
            context.queue(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof AuctionHouseScreen) {
                    ((AuctionHouseScreen) currentScreen).receiveInboxMessages(messages);
                }
            });
        });

        // Payload: an int count, then that many strings, delivered unchanged.
        NetworkManager.registerReceiver(NetworkManager.s2c(), AHPackets.SYNC_SERVER_ORDERS, (buf, context) -> {
            int size = buf.readInt();
            List<String> orders = new ArrayList<>();
            for (int i = 0; i < size; i++) orders.add(buf.method_19772());
            context.queue(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof AuctionHouseScreen) {
                    ((AuctionHouseScreen) currentScreen).receiveServerOrders(orders);
                }
            });
        });

        // Payload: active tab and unlocked-tab ints, then exactly 64 tab names with no count, then
        // count-prefixed locked-slot string pairs, then count-prefixed item stacks. An optional
        // category list may follow.
        NetworkManager.registerReceiver(NetworkManager.s2c(), AHPackets.UPDATE_AH_WAREHOUSE, (buf, context) -> {
            int activeTab = buf.readInt();
            int unlockedTabs = buf.readInt();
            String[] names = new String[64];
            for (int i = 0; i < 64; i++) names[i] = buf.method_19772();

            int lockedSize = buf.readInt();
            Map<String, String> lockedSlots = new HashMap<>();
            // Pairs go into a HashMap, so a repeated key keeps the value read last.
            for (int i = 0; i < lockedSize; i++) {
                lockedSlots.put(buf.method_19772(), buf.method_19772());
            }

            int size = buf.readInt();
            class_1799[] items = new class_1799[size];
            for (int i = 0; i < size; i++) items[i] = buf.method_10819();

            List<String> categories = new ArrayList<>();
            // The category section is read only when bytes remain. Otherwise an empty list is
            // still passed to updateCategories.
            if (buf.isReadable()) {
                int catSize = buf.readInt();
                for (int i = 0; i < catSize; i++) categories.add(buf.method_19772());
            }

            context.queue(() -> {
                class_746 player = class_310.method_1551().field_1724;
                // With no player, the menu update is skipped, but the category update below still
                // runs.
                if (player != null) {
                    class_1703 containerMenu = player.field_7512;
                    if (containerMenu instanceof AuctionHouseMenu) {
                        AuctionHouseMenu menu = (AuctionHouseMenu) containerMenu;
                        menu.activeTab = activeTab;
                        menu.unlockedTabs = unlockedTabs;
                        for (int i = 0; i < 64; i++) {
                            // An empty name is shown as a 1-based label. Example: an empty name at
                            // index 0 becomes "Tab 1".
                            menu.tabNames[i] = names[i].isEmpty() ? "Tab " + (i + 1) : names[i];
                        }

                        // Clearing before putAll replaces the locked slots instead of merging them
                        // with the previous set.
                        menu.clientLockedSlots.clear();
                        menu.clientLockedSlots.putAll(lockedSlots);

                        // Indices 0 to size-1 are written to both the item list and the container.
                        // Slots at size or above keep their previous contents.
                        for (int i = 0; i < size; i++) {
                            menu.clientWarehouseItems.set(i, items[i]);
                            menu.warehouseContainer.method_5447(i, items[i]);
                        }
                    }
                }
                // Runs whether or not the menu branch applied, so categories reach an open auction
                // screen even without a matching menu.
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof AuctionHouseScreen) {
                    ((AuctionHouseScreen) currentScreen).updateCategories(categories);
                }
            });
        });

        // Payload: title text, description text, then an icon stack. The toast is added to the
        // client's toast queue without checking which screen is open.
        NetworkManager.registerReceiver(NetworkManager.s2c(), AHPackets.SHOW_TOAST, (buf, context) -> {
            class_2561 title = buf.method_10808();
            class_2561 description = buf.method_10808();
            class_1799 icon = buf.method_10819();
            context.queue(() -> {
                class_310.method_1551().method_1566().method_1999(new AHToast(title, description, icon));
            });
        });

        // Uses the same per-auction layout as the player-auction section of SYNC_MY_LISTINGS,
        // including the flag-guarded bidder.
        NetworkManager.registerReceiver(NetworkManager.s2c(), AHPackets.SYNC_AUCTIONS, (buf, context) -> {
            int size = buf.readInt();
            List<AHDatabaseManager.AuctionListing> auctions = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String id = buf.method_19772();
                UUID seller = buf.method_10790();
                boolean anonymous = buf.readBoolean();
                String itemSnbt = buf.method_19772();
                int qty = buf.readInt();
                long startPrice = buf.readLong();
                String currency = buf.method_19772();
                long currentBid = buf.readLong();
                UUID bidder = null;
                if (buf.readBoolean()) bidder = buf.method_10790();
                Timestamp startTime = new Timestamp(buf.readLong());
                Timestamp endTime = new Timestamp(buf.readLong());
                String status = buf.method_19772();
                int tab = buf.readInt();
                int slot = buf.readInt();
                AHDatabaseManager.AuctionListing a = new AHDatabaseManager.AuctionListing(id, seller, anonymous, itemSnbt, qty, startPrice, currency, currentBid, bidder, startTime, endTime, status, tab, slot);
                a.sellerName = buf.method_19772();
                auctions.add(a);
            }
            context.queue(() -> {
                class_437 currentScreen = class_310.method_1551().field_1755;
                if (currentScreen instanceof AuctionHouseScreen) {
                    ((AuctionHouseScreen) currentScreen).receiveAuctions(auctions);
                }
            });
        });
    }
}
