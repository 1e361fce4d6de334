/*
 * Handles the auction house's network traffic on the server. Client requests to list, order, bid,
 * cancel and claim arrive on the c2s channels that register() sets up. Each handler decodes its
 * fields on the network thread, then queues the real work, which runs against the player's
 * warehouse through IWarehouseAPI and the trade records through AHDatabaseManager. Every handler
 * that changes trade state ends in refreshAllOpenAHMenus, which pushes the UPDATE_AH_WAREHOUSE,
 * SYNC_* and average-price packets to each player whose open menu is an AuctionHouseMenu, using
 * the filters rememberFilters stored on that menu. The send* methods write length-prefixed records
 * whose field order is the wire format, so readers must consume fields in exactly that order.
 */
package com.welrolin.network;

import com.mojang.authlib.GameProfile;
import com.welrolin.WelroLinMod;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.rpgwarehouse.storage.RPGWarehouseMod;
import com.rpgwarehouse.storage.api.IWarehouseAPI;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.network.ModPackets;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5250;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class AHPackets {

    /**
     * Channels the client sends on and register() listens to. Each path under the welrolin
     * namespace must match the identifier used on the sending side, or the packet has no receiver.
     */
    public static final class_2960 CREATE_LISTING = new class_2960("welrolin", "create_listing");
    public static final class_2960 CREATE_BUY_ORDER = new class_2960("welrolin", "create_buy_order");
    public static final class_2960 CANCEL_LISTING = new class_2960("welrolin", "cancel_listing");
    public static final class_2960 CANCEL_BUY_ORDER = new class_2960("welrolin", "cancel_buy_order");
    public static final class_2960 CLAIM_INBOX = new class_2960("welrolin", "claim_inbox");
    public static final class_2960 FULFILL_BUY_ORDER = new class_2960("welrolin", "fulfill_buy_order");
    
    public static final class_2960 CREATE_AUCTION = new class_2960("welrolin", "create_auction");
    public static final class_2960 PLACE_BID = new class_2960("welrolin", "place_bid");
    public static final class_2960 CANCEL_AUCTION = new class_2960("welrolin", "cancel_auction");
    
    public static final class_2960 CLAIM_ALL_INBOX = new class_2960("welrolin", "claim_all_inbox");

    /**
     * Read-only requests: these only trigger one of the send* replies and never change trade
     * state. The admin ones are gated on player.method_5687(2).
     */
    public static final class_2960 REQUEST_BROWSE = new class_2960("welrolin", "request_browse");
    public static final class_2960 REQUEST_MY_LISTINGS = new class_2960("welrolin", "request_my_listings");
    public static final class_2960 REQUEST_INBOX = new class_2960("welrolin", "request_inbox");
    public static final class_2960 REQUEST_AUCTIONS = new class_2960("welrolin", "request_auctions");
    public static final class_2960 ADMIN_CREATE_SERVER_ORDER = new class_2960("welrolin", "admin_create_server_order");
    public static final class_2960 ADMIN_REMOVE_SERVER_ORDER = new class_2960("welrolin", "admin_remove_server_order");
    public static final class_2960 ADMIN_REQUEST_SERVER_ORDERS = new class_2960("welrolin", "admin_request_server_orders");

    /**
     * Server-to-client channels written by the send* methods, by sendToast and by
     * sendUpdateAHWarehouse. Each packet's layout is defined solely by the write order in its
     * sender.
     */
    public static final class_2960 SYNC_BROWSE = new class_2960("welrolin", "sync_browse");
    public static final class_2960 SYNC_MY_LISTINGS = new class_2960("welrolin", "sync_my_listings");
    public static final class_2960 SYNC_INBOX = new class_2960("welrolin", "sync_inbox");
    public static final class_2960 SYNC_SERVER_ORDERS = new class_2960("welrolin", "sync_server_orders");
    public static final class_2960 UPDATE_AH_WAREHOUSE = new class_2960("welrolin", "update_ah_warehouse");
    public static final class_2960 SHOW_TOAST = new class_2960("welrolin", "show_toast");
    public static final class_2960 SYNC_AUCTIONS = new class_2960("welrolin", "sync_auctions");

    /**
     * Registers every c2s receiver. Each lambda reads all of its fields from the buffer first,
     * then hands a closure to context.queue. As a result, warehouse, currency and database calls
     * run on the game thread and not on the network thread that delivered the bytes.
     */
    public static void register() {
        NetworkManager.registerReceiver(NetworkManager.c2s(), FULFILL_BUY_ORDER, (buf, context) -> {
            // Field order is order id, server-order flag, tab, slot, from-inventory flag,
            // quantity. It must match the writer exactly, because the buffer is read positionally.
            String orderId = buf.method_19772();
            boolean isServerOrder = buf.readBoolean();
            int tab = buf.readInt();
            int slot = buf.readInt();
            boolean isFromInventory = buf.readBoolean();
            int qty = buf.readInt();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // The whole trade, including the ownership and quantity checks, is left to
                // fulfillBuyOrder. Here only its boolean is used: true refreshes every open menu,
                // and false gives the player just the failure cue, with no message.
                if (AHDatabaseManager.fulfillBuyOrder(player, orderId, isServerOrder, tab, slot, isFromInventory, qty)) {
                    refreshAllOpenAHMenus();
                } else {
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });
        NetworkManager.registerReceiver(NetworkManager.c2s(), CREATE_LISTING, (buf, context) -> {
            int tab = buf.readInt();
            int slot = buf.readInt();
            long price = buf.readLong();
            String currency = buf.method_19772();
            int duration = buf.readInt();
            boolean anonymous = buf.readBoolean();
            boolean isFromInventory = buf.readBoolean();
            boolean autoRefill = buf.readBoolean();
            // Negative price or duration is dropped before anything is queued, with no feedback.
            // Zero passes for both, and a zero duration gives a zero fee below.
            if (price < 0 || duration < 0) return;
            
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // If the database is not ready, the request is ignored silently. No item is moved
                // and no fee is taken.
                if (!AHDatabaseManager.isReady()) return;
                
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                // targetSlot is always a warehouse slot index. When isFromInventory is set, the
                // client's slot is an inventory index instead and is replaced by the warehouse
                // slot the item is moved into.
                int targetSlot = slot;
                if (isFromInventory) {
                    // Find empty warehouse slot
                    int totalWarehouseSlots = ModConfig.get().columns * ModConfig.get().rows;
                    int firstEmpty = -1;
                    for (int s = 0; s < totalWarehouseSlots; s++) {
                        if (whApi.getItemInSlot(player.method_5667(), tab, s).method_7960()) {
                            firstEmpty = s;
                            break;
                        }
                    }
                    if (firstEmpty == -1) {
                        player.method_43496(class_2561.method_43471("welrolin.msg.warehouse_full"));
                        player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return;
                    }
                    
                    // The full-warehouse check comes before the inventory is read. A full tab is
                    // therefore reported even when the chosen inventory slot is empty.
                    class_1799 invStack = player.method_31548().method_5438(slot);
                    if (invStack.method_7960()) {
                        player.method_43496(class_2561.method_43471("welrolin.msg.inventory_empty")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                    
                    // Move to warehouse
                    whApi.setItemInSlot(player.method_5667(), tab, firstEmpty, invStack.method_7972());
                    // A copy of the inventory stack is stored in the warehouse, and then the
                    // inventory slot is cleared. From here on, the item stays in that warehouse
                    // slot even if a later check refuses the listing.
                    player.method_31548().method_5447(slot, class_1799.field_8037);
                    targetSlot = firstEmpty;
                }
                
                // The stack is re-read from the warehouse, so the listing records what is actually
                // stored there. A locked slot is refused because its lock already ties it to
                // another listing or auction.
                class_1799 stack = whApi.getItemInSlot(player.method_5667(), tab, targetSlot);
                if (stack.method_7960() || whApi.isSlotLocked(player.method_5667(), tab, targetSlot)) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.slot_empty_locked")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }

                // Listing Cap Check
                int activeListings = AHDatabaseManager.activeListingsCount(player.method_5667());
                int activeAuctions = AHDatabaseManager.activeAuctionsCount(player.method_5667());
                int maxAHListings = ModConfig.get().maxAuctionHouseListings;
                // Fixed-price listings and auctions share one cap. With maxAuctionHouseListings at
                // 10, a player with 7 listings and 3 auctions is refused, and one with 7 and 2 may
                // list.
                if (activeListings + activeAuctions >= maxAHListings) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.listing_cap")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                // Fee Check
                long listingFee = (long) Math.ceil(duration * ModConfig.get().listingFeePerHour);
                long balance = whApi.countCurrency(player.method_5667(), currency);
                // The balance check exists only to report the needed amount. spendCurrency below
                // can still refuse, and it has its own message.
                if (balance < listingFee) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.insufficient_funds_fee", listingFee, currency)); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }

                // Deduct fee
                if (!whApi.spendCurrency(player.method_5667(), currency, listingFee)) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.spend_fee_fail")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }

                // Listings, auctions and buy orders all draw their ids from generateUniqueId with
                // the same "PS" prefix.
                String listingId = AHDatabaseManager.generateUniqueId("PS");
                // The slot is locked with the listing id before the database write. During that
                // write the same slot cannot pass the isSlotLocked check for another listing or
                // auction.
                whApi.lockSlot(player.method_5667(), tab, targetSlot, listingId);
                
                // The listed quantity is the whole stack count in the slot. There is no partial
                // listing of a stack.
                if (AHDatabaseManager.createListing(listingId, player.method_5667(), anonymous, stack, stack.method_7947(), 
                        price, currency, duration, tab, targetSlot, autoRefill)) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.list_success", stack.method_7964(), price, currency));
                    player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                    
                    // Anonymous listings show the fixed text "A seller" in the broadcast instead
                    // of the player's own display component.
                    class_2561 senderComponent = anonymous ? class_2561.method_43470("A seller") : player.method_5476();
                    broadcastListingAnnouncement(player.method_5682(), senderComponent, stack, price, currency, "sell");

                    // Instant matching
                    AHDatabaseManager.matchListing(listingId);

                    // This refresh runs after matchListing, so every open menu sees any fill that
                    // the instant match produced.
                    refreshAllOpenAHMenus();
                } else {
                    // Undo everything on DB failure
                    whApi.unlockSlot(player.method_5667(), tab, targetSlot);
                    // Together with the unlock, this refund undoes the fee and the lock taken
                    // above. An item moved from the inventory is not put back and stays in its
                    // warehouse slot.
                    whApi.giveCurrency(player.method_5667(), currency, listingFee);
                    player.method_43496(class_2561.method_43471("welrolin.msg.db_error_listing"));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        // Buy orders carry an item id string rather than an item stack. Their fields are item id,
        // quantity, price per item and currency, in that order.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CREATE_BUY_ORDER, (buf, context) -> {
            String itemId = buf.method_19772();
            int quantity = buf.readInt();
            long price = buf.readLong();
            String currency = buf.method_19772();
            
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // Nothing is changed or reported while the database is not ready.
                if (!AHDatabaseManager.isReady()) return;
                
                // Check buy order cap (max active buy orders per player)
                int activeBuy = AHDatabaseManager.activeBuyOrdersCount(player.method_5667());
                // The cap is checked before quantity and price are validated. A player who already
                // has five orders therefore gets the cap message even for malformed input.
                if (activeBuy >= 5) { // limit active buy orders to 5
                    player.method_43496(class_2561.method_43471("welrolin.msg.buy_order_cap"));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                // Funds check
                if (quantity <= 0 || price < 0) {
                    // Zero or negative quantity, or negative price, gets only the failure cue,
                    // with no chat message.
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                long totalCost;
                try {
                    // The full cost is escrowed up front: 3 items at 100 each is 300. The long
                    // multiply throws instead of wrapping, so a quantity of 2 at Long.MAX_VALUE is
                    // refused rather than becoming a negative cost.
                    totalCost = Math.multiplyExact((long) quantity, price);
                } catch (ArithmeticException e) {
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return;
                }
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                // The balance is read from the currency named by the client. The same currency
                // string is later stored with the order and used for any refund.
                long balance = whApi.countCurrency(player.method_5667(), currency);
                if (balance < totalCost) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.insufficient_funds_buy", totalCost, currency));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                // Deduct price
                if (!whApi.spendCurrency(player.method_5667(), currency, totalCost)) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.spend_funds_fail")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                // The id is generated only after the funds are taken. A database failure below
                // therefore has to refund, as the else branch does.
                String buyOrderId = AHDatabaseManager.generateUniqueId("PS");
                if (AHDatabaseManager.createBuyOrder(buyOrderId, player.method_5667(), itemId, quantity, price, currency)) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.place_buy_order_success", quantity, price, currency));
                    player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                    
                    try {
                        // The announcement builds a display stack from the registry entry for
                        // itemId with the ordered quantity. The announced amount is the per-item
                        // price, not totalCost.
                        class_1792 item = class_7923.field_41178.method_10223(new class_2960(itemId));
                        class_1799 buyStack = new class_1799(item, quantity);
                        broadcastListingAnnouncement(player.method_5682(), player.method_5476(), buyStack, price, currency, "buy");
                    } catch (Exception ex) {
                        // An exception while building the announcement is only printed. The order
                        // already exists, and matching and the refresh still run.
                        ex.printStackTrace();
                    }

                    // Instant matching against active sell listings
                    AHDatabaseManager.matchBuyOrder(buyOrderId);
                    
                    // The refresh runs after matchBuyOrder, so open menus show any fills from the
                    // instant match.
                    refreshAllOpenAHMenus();
                } else {
                    // undo deduction
                    whApi.giveCurrency(player.method_5667(), currency, totalCost);
                    // The full escrowed totalCost was returned just above, so a failed database
                    // write leaves the balance as it was.
                    player.method_43496(class_2561.method_43471("welrolin.msg.db_error_buy_order"));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        // Cancelling passes the caller's id along with the listing id. Any reason cancelListing
        // returns false ends in cancel_listing_fail, and the menus are not refreshed in that case.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CANCEL_LISTING, (buf, context) -> {
            String listingId = buf.method_19772();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                if (AHDatabaseManager.cancelListing(listingId, player.method_5667())) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.cancel_listing_success", listingId));
                    player.method_17356(class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
                    refreshAllOpenAHMenus();
                } else {
                    player.method_43496(class_2561.method_43469("welrolin.msg.cancel_listing_fail", listingId));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        // Works like CANCEL_LISTING, but for buy orders. Whatever is refunded on cancel is decided
        // inside cancelBuyOrder and not here.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CANCEL_BUY_ORDER, (buf, context) -> {
            String orderId = buf.method_19772();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                if (AHDatabaseManager.cancelBuyOrder(orderId, player.method_5667())) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.cancel_buy_order_success", orderId));
                    player.method_17356(class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
                    refreshAllOpenAHMenus();
                } else {
                    player.method_43496(class_2561.method_43469("welrolin.msg.cancel_buy_order_fail", orderId));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        // The message id is an int and not a string id like the trade ids.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CLAIM_INBOX, (buf, context) -> {
            int messageId = buf.readInt();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // claimInboxMessage reports its outcome as a string: "SUCCESS", "WAREHOUSE_FULL",
                // or any other text, which is passed as the argument of claim_fail.
                String res = AHDatabaseManager.claimInboxMessage(messageId, player);
                if (res.equals("SUCCESS")) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.claim_inbox_success"));
                    player.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
                    refreshAllOpenAHMenus();
                } else if (res.equals("WAREHOUSE_FULL")) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.warehouse_full_claim"));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                } else {
                    player.method_43496(class_2561.method_43469("welrolin.msg.claim_fail", res));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        // Auction creation follows the same path as CREATE_LISTING: move from the inventory if
        // asked, check the slot, the shared cap and the fee, lock the slot, then write to the
        // database. It has no auto-refill flag and no instant matching.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CREATE_AUCTION, (buf, context) -> {
            int tab = buf.readInt();
            int slot = buf.readInt();
            long startPrice = buf.readLong();
            String currency = buf.method_19772();
            int duration = buf.readInt();
            // This check runs before the anonymous and from-inventory flags are read. A rejected
            // packet's remaining bytes are never read.
            if (startPrice < 0 || duration < 0) return;
            boolean anonymous = buf.readBoolean();
            boolean isFromInventory = buf.readBoolean();
            
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                if (!AHDatabaseManager.isReady()) return;
                
                IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
                int targetSlot = slot;
                // The same first-empty-slot move as in CREATE_LISTING. The item stays in the
                // warehouse if a later check refuses the auction.
                if (isFromInventory) {
                    int totalWarehouseSlots = ModConfig.get().columns * ModConfig.get().rows;
                    int firstEmpty = -1;
                    for (int s = 0; s < totalWarehouseSlots; s++) {
                        if (whApi.getItemInSlot(player.method_5667(), tab, s).method_7960()) {
                            firstEmpty = s;
                            break;
                        }
                    }
                    if (firstEmpty == -1) {
                        player.method_43496(class_2561.method_43471("welrolin.msg.warehouse_full"));
                        player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return;
                    }
                    
                    class_1799 invStack = player.method_31548().method_5438(slot);
                    if (invStack.method_7960()) {
                        player.method_43496(class_2561.method_43471("welrolin.msg.inventory_empty")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                    
                    whApi.setItemInSlot(player.method_5667(), tab, firstEmpty, invStack.method_7972());
                    player.method_31548().method_5447(slot, class_1799.field_8037);
                    targetSlot = firstEmpty;
                }
                
                class_1799 stack = whApi.getItemInSlot(player.method_5667(), tab, targetSlot);
                if (stack.method_7960() || whApi.isSlotLocked(player.method_5667(), tab, targetSlot)) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.slot_empty_locked")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                // Auctions count against the same maxAuctionHouseListings cap as fixed-price
                // listings.
                int activeListings = AHDatabaseManager.activeListingsCount(player.method_5667());
                int activeAuctions = AHDatabaseManager.activeAuctionsCount(player.method_5667());
                int maxAHListings = ModConfig.get().maxAuctionHouseListings;
                if (activeListings + activeAuctions >= maxAHListings) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.listing_cap")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                // The same fee formula as listings, so an auction and a listing of equal duration
                // cost the same.
                long listingFee = (long) Math.ceil(duration * ModConfig.get().listingFeePerHour);
                long balance = whApi.countCurrency(player.method_5667(), currency);
                if (balance < listingFee) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.insufficient_funds_fee", listingFee, currency)); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                if (!whApi.spendCurrency(player.method_5667(), currency, listingFee)) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.spend_fee_fail")); player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f); return; }
                
                String auctionId = AHDatabaseManager.generateUniqueId("PS");
                // The lock value is "AUCTION:" plus the id, which keeps auction locks distinct
                // from listing locks, whose value is the bare listing id. unlockSlot in the else
                // branch releases it by tab and slot only.
                whApi.lockSlot(player.method_5667(), tab, targetSlot, "AUCTION:" + auctionId);
                
                // Unlike createListing, this call takes no auto-refill flag, and it is not
                // followed by any matching step.
                if (AHDatabaseManager.createAuction(auctionId, player.method_5667(), anonymous, stack, stack.method_7947(), 
                        startPrice, currency, duration, tab, targetSlot)) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.start_auction_success", stack.method_7964()));
                    player.method_17356(class_3417.field_15015.comp_349(), class_3419.field_15248, 1.0f, 1.0f);
                    
                    class_2561 senderComponent = anonymous ? class_2561.method_43470("A seller") : player.method_5476();
                    broadcastListingAnnouncement(player.method_5682(), senderComponent, stack, startPrice, currency, "auction");

                    refreshAllOpenAHMenus();
                } else {
                    whApi.unlockSlot(player.method_5667(), tab, targetSlot);
                    whApi.giveCurrency(player.method_5667(), currency, listingFee);
                    player.method_43496(class_2561.method_43471("welrolin.msg.db_error_auction"));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), PLACE_BID, (buf, context) -> {
            String auctionId = buf.method_19772();
            long amount = buf.readLong();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // Bid validation and any escrow live in placeBid. Its result uses the same string
                // convention as the inbox claim: "SUCCESS", or otherwise a reason that is shown to
                // the player.
                String res = AHDatabaseManager.placeBid(player, auctionId, amount);
                if (res.equals("SUCCESS")) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.place_bid_success", amount, auctionId));
                    // A successful bid sends a message and refreshes the menus, but plays no
                    // sound, unlike the other success paths.
                    refreshAllOpenAHMenus();
                } else {
                    player.method_43496(class_2561.method_43469("welrolin.msg.place_bid_fail", res));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), CANCEL_AUCTION, (buf, context) -> {
            String auctionId = buf.method_19772();
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // cancelAuction takes the player id first and the auction id second, the reverse
                // of cancelListing and cancelBuyOrder.
                if (AHDatabaseManager.cancelAuction(player.method_5667(), auctionId)) {
                    player.method_43496(class_2561.method_43469("welrolin.msg.cancel_auction_success", auctionId));
                    player.method_17356(class_3417.field_15008, class_3419.field_15248, 1.0f, 1.0f);
                    refreshAllOpenAHMenus();
                } else {
                    player.method_43496(class_2561.method_43471("welrolin.msg.cancel_auction_fail"));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                }
            });
        });

        // This packet has no payload. The player's whole inbox is loaded and claimed message by
        // message on the game thread.
        NetworkManager.registerReceiver(NetworkManager.c2s(), CLAIM_ALL_INBOX, (buf, context) -> {
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                if (!AHDatabaseManager.isReady()) return;
                
                List<AHDatabaseManager.InboxMessage> messages = AHDatabaseManager.getInboxMessages(player.method_5667());
                int claimedCount = 0;
                boolean full = false;
                
                // Already-claimed messages are skipped. The first WAREHOUSE_FULL stops the loop,
                // because later items would not fit either. Any other failure is ignored, and the
                // loop moves on.
                for (AHDatabaseManager.InboxMessage m : messages) {
                    if (!m.isClaimed) {
                        String res = AHDatabaseManager.claimInboxMessage(m.id, player);
                        if (res.equals("SUCCESS")) {
                            claimedCount++;
                        } else if (res.equals("WAREHOUSE_FULL")) {
                            full = true;
                            break;
                        }
                    }
                }
                
                // Outcomes: some claimed and then full gives claim_some_full. Some claimed and
                // none full gives claim_all_success. Nothing claimed because of a full warehouse
                // gives warehouse_full. Menus refresh only when something was claimed.
                if (claimedCount > 0) {
                    if (full) {
                        player.method_43496(class_2561.method_43471("welrolin.msg.claim_some_full"));
                    } else {
                        player.method_43496(class_2561.method_43471("welrolin.msg.claim_all_success"));
                    }
                    player.method_17356(class_3417.field_14627, class_3419.field_15248, 1.0f, 1.0f);
                    refreshAllOpenAHMenus();
                } else if (full) {
                    player.method_43496(class_2561.method_43471("welrolin.msg.warehouse_full"));
                    player.method_17356(class_3417.field_15057, class_3419.field_15248, 1.0f, 1.0f);
                } else {
                    // This is also the result when unclaimed messages exist but every claim failed
                    // for a reason other than a full warehouse.
                    player.method_43496(class_2561.method_43471("welrolin.msg.no_unclaimed"));
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), REQUEST_BROWSE, (buf, context) -> {
            String search = buf.method_19772();
            String category = buf.method_19772();
            String sortBy = buf.method_19772();
            boolean ascending = buf.readBoolean();
            
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // The filters are stored on the menu before the reply. Later refreshAllOpenAHMenus
                // calls then resend this same filtered view instead of an unfiltered one.
                rememberFilters(player, search, category, sortBy, ascending);
                sendBrowse(player, search, category, sortBy, ascending);
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), REQUEST_MY_LISTINGS, (buf, context) -> {
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // A read-only request: it replies only to the sender and does not refresh other
                // players.
                sendMyListings(player);
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), REQUEST_INBOX, (buf, context) -> {
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                sendInbox(player);
            });
        });

        // The auction tab writes the same menu filter fields as REQUEST_BROWSE. Whichever tab was
        // requested last sets the filters that refreshes use for both tabs.
        NetworkManager.registerReceiver(NetworkManager.c2s(), REQUEST_AUCTIONS, (buf, context) -> {
            String search = buf.method_19772();
            String category = buf.method_19772();
            String sortBy = buf.method_19772();
            boolean ascending = buf.readBoolean();

            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                rememberFilters(player, search, category, sortBy, ascending);
                sendAuctions(player, search, category, sortBy, ascending);
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), ADMIN_CREATE_SERVER_ORDER, (buf, context) -> {
            String itemId = buf.method_19772();
            String type = buf.method_19772();
            long price = buf.readLong();
            String currency = buf.method_19772();
            
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                // Without player.method_5687(2), the request is dropped with no message. The same
                // gate guards all three admin channels.
                if (player.method_5687(2)) {
                    // The acting player's player.method_5820() is stored with the server order. No
                    // validation of itemId, type, price or currency happens here.
                    AHDatabaseManager.addServerOrder(itemId, type, price, currency, player.method_5820());
                    player.method_43496(class_2561.method_43471("welrolin.msg.server_order_created"));
                    // Only the acting admin is sent the updated server-order list. Other open
                    // menus are not refreshed by admin changes.
                    sendServerOrders(player);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), ADMIN_REMOVE_SERVER_ORDER, (buf, context) -> {
            String itemId = buf.method_19772();
            String type = buf.method_19772();
            
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                if (player.method_5687(2)) {
                    AHDatabaseManager.removeServerOrder(itemId, type);
                    player.method_43496(class_2561.method_43471("welrolin.msg.server_order_removed"));
                    sendServerOrders(player);
                }
            });
        });

        NetworkManager.registerReceiver(NetworkManager.c2s(), ADMIN_REQUEST_SERVER_ORDERS, (buf, context) -> {
            context.queue(() -> {
                class_3222 player = (class_3222) context.getPlayer();
                if (player.method_5687(2)) {
                    sendServerOrders(player);
                }
            });
        });
    }

    /**
     * Builds one SYNC_MY_LISTINGS packet with four sections, in order: active listings, active buy
     * orders, the player's auctions, and auctions the player has bid on. Each section is an int
     * count followed by that many records.
     */
    public static void sendMyListings(class_3222 player) {
        List<AHDatabaseManager.Listing> listings = AHDatabaseManager.getPlayerActiveListings(player.method_5667());
        List<AHDatabaseManager.BuyOrder> buyOrders = AHDatabaseManager.getPlayerActiveBuyOrders(player.method_5667());
        List<AHDatabaseManager.AuctionListing> playerAuctions = AHDatabaseManager.getPlayerAuctions(player.method_5667());
        List<AHDatabaseManager.AuctionListing> playerBids = AHDatabaseManager.getPlayerActiveBids(player.method_5667());
        
        // A fresh unpooled buffer is built for every call, and each player in a refresh gets their
        // own.
        class_2540 syncBuf = new class_2540(Unpooled.buffer());
        syncBuf.writeInt(listings.size());
        for (AHDatabaseManager.Listing l : listings) {
            syncBuf.method_10814(l.id);
            syncBuf.method_10797(l.sellerUuid);
            syncBuf.writeBoolean(l.anonymous);
            syncBuf.method_10814(l.itemSnbt);
            syncBuf.writeInt(l.quantity);
            syncBuf.writeInt(l.soldQuantity);
            syncBuf.writeLong(l.priceEach);
            syncBuf.method_10814(l.currencyGroup);
            syncBuf.writeLong(l.startTime.getTime());
            syncBuf.writeLong(l.endTime.getTime());
            syncBuf.method_10814(l.status);
            syncBuf.writeInt(l.tabIndex);
            syncBuf.writeInt(l.slotIndex);
            syncBuf.writeBoolean(l.autoRefill);
            // The seller name is resolved at send time and not stored. It falls back to "Player"
            // when it can't be resolved.
            syncBuf.method_10814(resolvePlayerName(player.method_5682(), l.sellerUuid));
        }
        
        // Buy-order records have no item stack data, only the item id string. They also have no
        // seller name.
        syncBuf.writeInt(buyOrders.size());
        for (AHDatabaseManager.BuyOrder o : buyOrders) {
            syncBuf.method_10814(o.id);
            syncBuf.method_10797(o.buyerUuid);
            syncBuf.method_10814(o.itemId);
            syncBuf.writeInt(o.quantity);
            syncBuf.writeInt(o.filledQuantity);
            syncBuf.writeLong(o.priceEach);
            syncBuf.method_10814(o.currencyGroup);
            syncBuf.writeLong(o.createdAt.getTime());
            syncBuf.method_10814(o.status);
        }
        
        // Auction records write a presence flag before the bidder id, so a reader must check the
        // boolean before reading an id.
        syncBuf.writeInt(playerAuctions.size());
        for (AHDatabaseManager.AuctionListing a : playerAuctions) {
            syncBuf.method_10814(a.id);
            syncBuf.method_10797(a.sellerUuid);
            syncBuf.writeBoolean(a.anonymous);
            syncBuf.method_10814(a.itemSnbt);
            syncBuf.writeInt(a.quantity);
            syncBuf.writeLong(a.startPrice);
            syncBuf.method_10814(a.currencyGroup);
            syncBuf.writeLong(a.currentBid);
            syncBuf.writeBoolean(a.currentBidderUuid != null);
            if (a.currentBidderUuid != null) syncBuf.method_10797(a.currentBidderUuid);
            syncBuf.writeLong(a.startTime.getTime());
            syncBuf.writeLong(a.endTime.getTime());
            syncBuf.method_10814(a.status);
            syncBuf.writeInt(a.tabIndex);
            syncBuf.writeInt(a.slotIndex);
            syncBuf.method_10814(resolvePlayerName(player.method_5682(), a.sellerUuid));
        }

        // The player's bids use the same record layout as their auctions. currentBidderUuid here
        // may belong to another player who has since outbid them.
        syncBuf.writeInt(playerBids.size());
        for (AHDatabaseManager.AuctionListing a : playerBids) {
            syncBuf.method_10814(a.id);
            syncBuf.method_10797(a.sellerUuid);
            syncBuf.writeBoolean(a.anonymous);
            syncBuf.method_10814(a.itemSnbt);
            syncBuf.writeInt(a.quantity);
            syncBuf.writeLong(a.startPrice);
            syncBuf.method_10814(a.currencyGroup);
            syncBuf.writeLong(a.currentBid);
            syncBuf.writeBoolean(a.currentBidderUuid != null);
            if (a.currentBidderUuid != null) syncBuf.method_10797(a.currentBidderUuid);
            syncBuf.writeLong(a.startTime.getTime());
            syncBuf.writeLong(a.endTime.getTime());
            syncBuf.method_10814(a.status);
            syncBuf.writeInt(a.tabIndex);
            syncBuf.writeInt(a.slotIndex);
            syncBuf.method_10814(resolvePlayerName(player.method_5682(), a.sellerUuid));
        }
        
        NetworkManager.sendToPlayer(player, SYNC_MY_LISTINGS, syncBuf);
    }

    /**
     * Each inbox record has id, text, item data, currency amount, currency group, claimed flag and
     * creation time.
     */
    public static void sendInbox(class_3222 player) {
        List<AHDatabaseManager.InboxMessage> messages = AHDatabaseManager.getInboxMessages(player.method_5667());
        
        class_2540 syncBuf = new class_2540(Unpooled.buffer());
        syncBuf.writeInt(messages.size());
        for (AHDatabaseManager.InboxMessage m : messages) {
            syncBuf.writeInt(m.id);
            syncBuf.method_10814(m.messageText);
            // A null item or currency group is sent as an empty string, because string fields are
            // always written. A reader has to treat "" as absent.
            syncBuf.method_10814(m.itemSnbt != null ? m.itemSnbt : "");
            syncBuf.writeLong(m.currencyAmount);
            syncBuf.method_10814(m.currencyGroup != null ? m.currencyGroup : "");
            syncBuf.writeBoolean(m.isClaimed);
            syncBuf.writeLong(m.createdAt.getTime());
        }
        
        NetworkManager.sendToPlayer(player, SYNC_INBOX, syncBuf);
    }

    /**
     * Server orders travel as opaque strings from getServerOrdersList. Their format is whatever
     * that method produces.
     */
    public static void sendServerOrders(class_3222 player) {
        List<String> orders = AHDatabaseManager.getServerOrdersList();
        
        class_2540 syncBuf = new class_2540(Unpooled.buffer());
        syncBuf.writeInt(orders.size());
        for (String order : orders) {
            syncBuf.method_10814(order);
        }
        
        NetworkManager.sendToPlayer(player, SYNC_SERVER_ORDERS, syncBuf);
    }

    /**
     * Describes the warehouse side of the menu: active tab, unlocked tab count, tab names, locked
     * slots, slot contents and categories.
     */
    public static void sendUpdateAHWarehouse(class_3222 player, AuctionHouseMenu menu) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.writeInt(menu.activeTab);
        buf.writeInt(menu.unlockedTabs);
        
        // Write tab names
        for (int i = 0; i < 64; i++) {
            // Exactly 64 names are always written, with no count prefix. menu.tabNames needs at
            // least 64 entries, and the reader must read 64 strings.
            String name = menu.tabNames[i];
            buf.method_10814(name != null ? name : "");
        }
        
        // Write locked slot info (map of "tab:slot" to a label)
        IWarehouseAPI whApi = RPGWarehouseMod.getAPI();
        Map<String, String> lockedMap = new HashMap<>();
        // Lock state is read for menu.targetUuid and not for the receiving player's own id. Only
        // the first unlockedTabs tabs are scanned.
        for (int tab = 0; tab < menu.unlockedTabs; tab++) {
            for (int slot = 0; slot < menu.totalWarehouseSlots; slot++) {
                if (whApi.isSlotLocked(menu.targetUuid, tab, slot)) {
                    // Every lock gets the label "Listed", whatever its lock value. Auction locks
                    // therefore look the same as listing locks here.
                    lockedMap.put(tab + ":" + slot, "Listed");
                }
            }
        }
        // HashMap iteration order is unspecified, so entries arrive in no fixed order. The
        // "tab:slot" keys are unique.
        buf.writeInt(lockedMap.size());
        for (Map.Entry<String, String> entry : lockedMap.entrySet()) {
            buf.method_10814(entry.getKey());
            buf.method_10814(entry.getValue());
        }
        
        // Write inventory slots items
        buf.writeInt(menu.totalWarehouseSlots);
        // These are the first totalWarehouseSlots slots of the menu, which must therefore come
        // before any other slots in its list.
        for (int i = 0; i < menu.totalWarehouseSlots; i++) {
            buf.method_10793(menu.field_7761.get(i).method_7677());
        }

        // Write categories
        List<String> categories = AHDatabaseManager.getCategories();
        // The category list is resent on every update, so it reflects the latest getCategories
        // result.
        buf.writeInt(categories.size());
        for (String cat : categories) {
            buf.method_10814(cat);
        }

        NetworkManager.sendToPlayer(player, UPDATE_AH_WAREHOUSE, buf);
    }

    /**
     * Browse records add isBuyOrder and isServerOrder flags, which the My Listings section does
     * not carry. This lets one browse list mix sell listings with buy and server orders.
     */
    public static void sendBrowse(class_3222 player, String search, String category, String sortBy, boolean ascending) {
        List<AHDatabaseManager.Listing> listings = AHDatabaseManager.getActiveListings(search, category, sortBy, ascending);
        class_2540 syncBuf = new class_2540(Unpooled.buffer());
        syncBuf.writeInt(listings.size());
        for (AHDatabaseManager.Listing l : listings) {
            syncBuf.method_10814(l.id); // PS-ID
            syncBuf.method_10797(l.sellerUuid);
            syncBuf.writeBoolean(l.anonymous);
            syncBuf.method_10814(l.itemSnbt);
            syncBuf.writeInt(l.quantity);
            syncBuf.writeInt(l.soldQuantity);
            syncBuf.writeLong(l.priceEach);
            syncBuf.method_10814(l.currencyGroup);
            syncBuf.writeLong(l.startTime.getTime());
            syncBuf.writeLong(l.endTime.getTime());
            syncBuf.method_10814(l.status);
            syncBuf.writeInt(l.tabIndex);
            syncBuf.writeInt(l.slotIndex);
            syncBuf.writeBoolean(l.autoRefill);
            syncBuf.writeBoolean(l.isBuyOrder);
            syncBuf.writeBoolean(l.isServerOrder);
            syncBuf.method_10814(resolvePlayerName(player.method_5682(), l.sellerUuid));
        }
        NetworkManager.sendToPlayer(player, SYNC_BROWSE, syncBuf);
    }

    /**
     * Uses the same auction record layout as sendMyListings, filtered and sorted through
     * getActiveAuctions.
     */
    public static void sendAuctions(class_3222 player, String search, String category, String sortBy, boolean ascending) {
        List<AHDatabaseManager.AuctionListing> auctions = AHDatabaseManager.getActiveAuctions(search, category, sortBy, ascending);
        class_2540 syncBuf = new class_2540(Unpooled.buffer());
        syncBuf.writeInt(auctions.size());
        for (AHDatabaseManager.AuctionListing a : auctions) {
            syncBuf.method_10814(a.id);
            syncBuf.method_10797(a.sellerUuid);
            syncBuf.writeBoolean(a.anonymous);
            syncBuf.method_10814(a.itemSnbt);
            syncBuf.writeInt(a.quantity);
            syncBuf.writeLong(a.startPrice);
            syncBuf.method_10814(a.currencyGroup);
            syncBuf.writeLong(a.currentBid);
            syncBuf.writeBoolean(a.currentBidderUuid != null);
            if (a.currentBidderUuid != null) syncBuf.method_10797(a.currentBidderUuid);
            syncBuf.writeLong(a.startTime.getTime());
            syncBuf.writeLong(a.endTime.getTime());
            syncBuf.method_10814(a.status);
            syncBuf.writeInt(a.tabIndex);
            syncBuf.writeInt(a.slotIndex);
            syncBuf.method_10814(resolvePlayerName(player.method_5682(), a.sellerUuid));
        }
        NetworkManager.sendToPlayer(player, SYNC_AUCTIONS, syncBuf);
    }

    /** Keeps the last search, category and sort on the open menu, for refreshAllOpenAHMenus. */
    private static void rememberFilters(class_3222 player, String search, String category, String sortBy, boolean ascending) {
        // Filters are stored only when the open menu is an AuctionHouseMenu. Otherwise they are
        // dropped, and only the reply is sent.
        if (player.field_7512 instanceof AuctionHouseMenu menu) {
            menu.searchText = search;
            menu.category = category;
            menu.sortBy = sortBy;
            menu.sortAscending = ascending;
        }
    }

    /**
     * Called after every successful state change. Each viewer gets six packets, so the cost grows
     * with the number of open menus and the size of their data.
     */
    public static void refreshAllOpenAHMenus() {
        // Without a current server there are no players to update, so the call is a no-op.
        if (WelroLinMod.currentServer == null) return;
        for (class_3222 player : WelroLinMod.currentServer.method_3760().method_14571()) {
            if (player.field_7512 instanceof AuctionHouseMenu menu) {
                sendUpdateAHWarehouse(player, menu);
                sendMyListings(player);
                sendInbox(player);
                // Each player's own stored filters are reused, so their browse and auction views
                // keep their search across refreshes.
                sendBrowse(player, menu.searchText, menu.category, menu.sortBy, menu.sortAscending);
                sendAuctions(player, menu.searchText, menu.category, menu.sortBy, menu.sortAscending);
                ModPackets.sendAveragePrices(player);
            }
        }
    }

    /**
     * The only method here that sends to the server instead of to a player. It goes out on the
     * warehouse mod's CHANGE_TAB channel with a single int.
     */
    public static void requestChangeTab(int tabIndex) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.writeInt(tabIndex);
        NetworkManager.sendToServer(ModPackets.CHANGE_TAB, buf);
    }

    /**
     * Layout is title, description, then icon stack, in that order.
     */
    public static void sendToast(class_3222 player, class_2561 title, class_2561 description, class_1799 icon) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10805(title);
        buf.method_10805(description);
        buf.method_10793(icon);
        NetworkManager.sendToPlayer(player, SHOW_TOAST, buf);
    }

    /**
     * Online players are checked first. Otherwise the server's method_3793() lookup is tried. A
     * null server or id, or an unknown id, gives the fixed name "Player".
     */
    public static String resolvePlayerName(MinecraftServer server, UUID uuid) {
        if (server == null || uuid == null) return "Player";
        class_3222 onlinePlayer = server.method_3760().method_14602(uuid);
        if (onlinePlayer != null) return onlinePlayer.method_7334().getName();
        Optional<GameProfile> profile = server.method_3793().method_14512(uuid);
        return profile.isPresent() ? profile.get().getName() : "Player";
    }

    /**
     * Sends one chat line to all online players who have not disabled announcements. type must be
     * "sell", "buy" or "auction"; any other value sends nothing.
     */
    public static void broadcastListingAnnouncement(MinecraftServer server, class_2561 senderName, class_1799 stack, long amount, String currency, String type) {
        // Nothing is broadcast when there is no server or the stack is empty.
        if (server == null || stack.method_7960()) return;

        // Aqua item name with a hover event showing the item
        class_5250 itemHover = stack.method_7964().method_27661().method_27694(style -> 
            style.method_10977(class_124.field_1075)
                .method_10949(new class_2568(class_2568.class_5247.field_24343, new class_2568.class_5249(stack)))
        );

        // The three types differ only in wording, for example "[AH] <sender> is selling <item> for
        // 100 coins!". The amount is per item for sell and buy, and the starting price for
        // auctions.
        class_5250 message;
        if ("sell".equals(type)) {
            message = class_2561.method_43470("[AH] ")
                .method_10852(senderName)
                .method_27693(" is selling ")
                .method_10852(itemHover)
                .method_27693(" for " + amount + " " + currency + "!");
        } else if ("buy".equals(type)) {
            message = class_2561.method_43470("[AH] ")
                .method_10852(senderName)
                .method_27693(" is buying ")
                .method_10852(itemHover)
                .method_27693(" for " + amount + " " + currency + "!");
        } else if ("auction".equals(type)) {
            message = class_2561.method_43470("[AH] ")
                .method_10852(senderName)
                .method_27693(" has started an auction for ")
                .method_10852(itemHover)
                .method_27693(" (starting at " + amount + " " + currency + ")!");
        } else {
            return;
        }

        // The disabled flag is read from the database once per online player for every broadcast.
        for (class_3222 onlinePlayer : server.method_3760().method_14571()) {
            if (!AHDatabaseManager.isListingAnnouncementsDisabled(onlinePlayer.method_5667())) {
                onlinePlayer.method_43496(message);
            }
        }
    }
}
