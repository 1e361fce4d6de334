/*
 * Registers the rpg_auctionhouse command tree with Brigadier and implements each handler as a
 * static method. A handler reads its arguments from the CommandContext, in most cases calls
 * AHDatabaseManager, and reports back through the command source. Player subcommands open the
 * auction menu or switch listing announcements on and off. The admin branch places and removes the
 * auction block, pages through audit logs, edits listings, categories and server buy/sell orders,
 * opens the server-order menu, and runs backups, imports and a maintenance broadcast. Handlers
 * return 1 when they complete and 0 after reporting an error, and the class keeps no state of its
 * own.
 */
package com.welrolin.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.welrolin.block.AuctionHouseBlock;
import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.welrolin.registry.AHModRegistry;
import com.rpgwarehouse.storage.config.ModConfig;

import dev.architectury.registry.menu.ExtendedMenuProvider;
import dev.architectury.registry.menu.MenuRegistry;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2191;
import net.minecraft.class_2232;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_239;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

/**
 * Holds only static members and no fields, so the handlers share nothing except what lives behind
 * AHDatabaseManager and ModConfig.
 */
public class AHCommands {

    /**
     * Builds the whole tree in one register call. Handlers look argument values up by the same
     * names the tree gives them ("page", "target", "listingID", "itemID", "price", "currency",
     * "backup_file" and so on), so renaming an argument here also needs the matching getter
     * changed. Under server-auction, remove suggests item IDs from
     * AHDatabaseManager.getActiveServerOrderItems and maps its buy or sell literal to "BUY" or
     * "SELL". The import and force-import subcommands share one handler and differ only in the
     * force flag.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The requires check at permission level 2 on the admin literal covers every subcommand
        // nested under it. A bare audit-log shows page 1, and a target argument nested inside it
        // gives audit-log <player> [page]; integer(1) keeps page at one or more. Listing prices
        // and server-order prices use longArg(1), so zero and negative values are rejected while
        // parsing. The infinite order variants take itemID, price and currency, with currency as
        // free text. The hand variants take currency first, suggested from the ModConfig
        // currencyGroups keys, and then price.
        dispatcher.register(class_2170.method_9247("rpg_auctionhouse")
                // /rpg_auctionhouse open
                .then(class_2170.method_9247("open")
                        .executes(AHCommands::openSelfAH))
                .then(class_2170.method_9247("disable-listing-messages")
                        .executes(AHCommands::disableListingMessages))
                .then(class_2170.method_9247("enable-listing-messages")
                        .executes(AHCommands::enableListingMessages))
                
                // Admin Commands
                .then(class_2170.method_9247("admin")
                        .requires(src -> src.method_9259(2))
                        
                        .then(class_2170.method_9247("create-auction-house")
                                .executes(AHCommands::adminCreateAH))
                        .then(class_2170.method_9247("remove-auction-house")
                                .executes(AHCommands::adminRemoveAH))
                        
                        // Audit Log (Global)
                        .then(class_2170.method_9247("audit-log")
                                .executes(ctx -> adminAuditLog(ctx, 1))
                                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> adminAuditLog(ctx, IntegerArgumentType.getInteger(ctx, "page"))))

                        // Audit Log (Player Specific)
                        .then(class_2170.method_9244("target", class_2191.method_9329())
                                .executes(ctx -> adminAuditLogPlayer(ctx, 1))
                                .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                        .executes(ctx -> adminAuditLogPlayer(ctx, IntegerArgumentType.getInteger(ctx, "page")))))
                        )
                        
                        .then(class_2170.method_9247("modify-listing")
                                .then(class_2170.method_9244("listingID", StringArgumentType.string())
                                        .then(class_2170.method_9247("cancel").executes(AHCommands::adminCancelListing))
                                        .then(class_2170.method_9247("complete").executes(AHCommands::adminCompleteListing))
                                        .then(class_2170.method_9247("price")
                                                .then(class_2170.method_9244("newPrice", LongArgumentType.longArg(1))
                                                        .executes(AHCommands::adminChangePrice)))
                                        .then(class_2170.method_9247("view").executes(AHCommands::adminViewSeller))
                                )
                        )
                        
                        // Category Management
                        .then(class_2170.method_9247("category")
                                .then(class_2170.method_9247("create")
                                        .then(class_2170.method_9244("name", StringArgumentType.string())
                                                .executes(AHCommands::adminCreateCategory)))
                                .then(class_2170.method_9247("delete")
                                        .then(class_2170.method_9244("name", StringArgumentType.string())
                                                .executes(AHCommands::adminDeleteCategory)))
                                .then(class_2170.method_9247("assign")
                                        .then(class_2170.method_9244("itemID", class_2232.method_9441())
                                                .then(class_2170.method_9244("categoryName", StringArgumentType.string())
                                                        .executes(AHCommands::adminAssignCategory))))
                                .then(class_2170.method_9247("list")
                                        .executes(AHCommands::adminListCategories)))
                        
                        // Server Auction Management
                        .then(class_2170.method_9247("server-auction")
                                .then(class_2170.method_9247("buy")
                                        .then(class_2170.method_9247("infinite")
                                                .then(class_2170.method_9244("itemID", class_2232.method_9441())
                                                        .then(class_2170.method_9244("price", LongArgumentType.longArg(1))
                                                                .then(class_2170.method_9244("currency", StringArgumentType.string())
                                                                        .executes(AHCommands::adminAddServerBuyOrder)))))
                                        .then(class_2170.method_9247("hand")
                                                .then(class_2170.method_9244("currency", StringArgumentType.string())
                                                        .suggests((ctx, builder) -> class_2172.method_9265(ModConfig.get().currencyGroups.keySet(), builder))
                                                        .then(class_2170.method_9244("price", LongArgumentType.longArg(1))
                                                                .executes(AHCommands::adminAddServerBuyOrderHand)))))
                                .then(class_2170.method_9247("sell")
                                        .then(class_2170.method_9247("infinite")
                                                .then(class_2170.method_9244("itemID", class_2232.method_9441())
                                                        .then(class_2170.method_9244("price", LongArgumentType.longArg(1))
                                                                .then(class_2170.method_9244("currency", StringArgumentType.string())
                                                                        .executes(AHCommands::adminAddServerSellOrder)))))
                                        .then(class_2170.method_9247("hand")
                                                .then(class_2170.method_9244("currency", StringArgumentType.string())
                                                        .suggests((ctx, builder) -> class_2172.method_9265(ModConfig.get().currencyGroups.keySet(), builder))
                                                        .then(class_2170.method_9244("price", LongArgumentType.longArg(1))
                                                                .executes(AHCommands::adminAddServerSellOrderHand)))))
                                .then(class_2170.method_9247("remove")
                                        .then(class_2170.method_9244("itemID", class_2232.method_9441())
                                                .suggests((ctx, builder) -> class_2172.method_9265(AHDatabaseManager.getActiveServerOrderItems(), builder))
                                                .then(class_2170.method_9247("buy").executes(ctx -> adminRemoveServerOrder(ctx, "BUY")))
                                                .then(class_2170.method_9247("sell").executes(ctx -> adminRemoveServerOrder(ctx, "SELL")))))
                                .then(class_2170.method_9247("list")
                                        .executes(AHCommands::adminListServerOrders))
                                .then(class_2170.method_9247("edit")
                                        .executes(AHCommands::adminEditServerOrders)))
                        
                        // Backup & Restore Commands
                        .then(class_2170.method_9247("backup")
                                .then(class_2170.method_9247("complete").executes(AHCommands::adminBackupComplete))
                                .then(class_2170.method_9247("player")
                                        .then(class_2170.method_9244("target", class_2191.method_9329())
                                                .executes(AHCommands::adminBackupPlayer))))
                        .then(class_2170.method_9247("import")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .then(class_2170.method_9244("backup_file", StringArgumentType.string()) 
                                                .executes(ctx -> adminImportPlayer(ctx, false)))))
                        .then(class_2170.method_9247("force-import")
                                .then(class_2170.method_9244("target", class_2191.method_9329())
                                        .then(class_2170.method_9244("backup_file", StringArgumentType.string())
                                                .executes(ctx -> adminImportPlayer(ctx, true)))))
                        
                        // Broadcast
                        .then(class_2170.method_9247("broadcast-maintenance")
                                .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1))
                                        .executes(AHCommands::adminBroadcastMaintenance)))
                )
        );
    }

    // --- Player Commands ---

    private static int openSelfAH(CommandContext<class_2168> context) {
        // method_9207 throws when the source is not a player, for example the console. The catch
        // turns that into the only_players message and returns 0 instead of letting the command
        // fail with an exception.
        class_3222 player;
        try { player = context.getSource().method_9207(); } 
        catch (Exception e) { 
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.only_players")); 
            return 0; 
        }
        
        // Validation
        if (!AHDatabaseManager.isReady()) {
            // The menu is not opened while AHDatabaseManager.isReady() is false; the player gets
            // db_not_ready and the command counts as failed.
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.db_not_ready"));
            return 0;
        }

        try {
            // Open Menu
            AuctionHouseMenu.open(player);
            return 1;
        } catch (Exception e) {
            // Any exception raised while opening the menu is shown to the player with its message,
            // and its stack trace is printed to standard error for the server log.
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.open_fail", e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    // --- Admin Methods ---

    private static int adminCreateAH(CommandContext<class_2168> context) {
        class_3222 admin;
        try { admin = context.getSource().method_9207(); } 
        catch (Exception e) { 
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.only_players")); 
            return 0; 
        }
        
        try {
            // The block is placed at the admin's own block position, so it replaces whatever
            // occupies the space the admin is standing in.
            class_2338 pos = admin.method_24515();
            class_2350 facing = admin.method_5735(); // Get direction player is looking
            
            // Set state with facing direction
            class_2680 state = AHModRegistry.AUCTION_HOUSE.get().method_9564().method_11657(AuctionHouseBlock.FACING, facing);
            
            // Flag value 3 both notifies neighbouring blocks and sends the change to clients.
            // Placement goes straight into the world, so no item is used up and nothing already at
            // that position is checked first.
            admin.method_37908().method_8652(pos, state, 3);
            
            // The feedback carries x, y, z and the facing enum name, and the true flag also relays
            // it to other operators. The audit line records only the coordinates, without the
            // facing.
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.chest_create_success", 
                pos.method_10263(), pos.method_10264(), pos.method_10260(), facing.name()), true);
            AHDatabaseManager.logAudit(admin.method_5820(), "Created Auction House Block at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260());
            return 1;
        } catch (Exception e) {
            // Covers any failure from the registry lookup, the state change or the placement; the
            // message is shown and the stack trace is printed.
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.chest_create_fail", e.getMessage()));
            e.printStackTrace();
            return 0;
        }
    }

    private static int adminRemoveAH(CommandContext<class_2168> context) {
        class_3222 admin;
        try { admin = context.getSource().method_9207(); } 
        catch (Exception e) { 
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.only_players")); 
            return 0; 
        }
        try {
            // Ray reach is 6 blocks, and the raycast uses partial tick 1.0 with fluids ignored, so
            // a block behind water can still be targeted.
            double maxDist = 6.0;
            class_239 hit = admin.method_5745(maxDist, 1.0f, false);
            
            // Only a block hit can be cast to class_3965. Any other result skips straight to the
            // chest_remove_look message below.
            if (hit.method_17783() == class_239.class_240.field_1332) {
                class_2338 pos = ((class_3965) hit).method_17777();
                class_2680 state = admin.method_37908().method_8320(pos);
                
                // Only our custom block can be removed
                if (state.method_26204() instanceof AuctionHouseBlock) {
                    // Passing false breaks the block without dropping it as an item, so removing a
                    // house gives nothing back.
                    admin.method_37908().method_22352(pos, false); 
                    context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.chest_remove_success", 
                        pos.method_10263(), pos.method_10264(), pos.method_10260()), true);
                    AHDatabaseManager.logAudit(admin.method_5820(), "Removed Auction House Block at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260());
                    return 1;
                }
            }
            // Reached both when nothing is targeted and when the targeted block is not an
            // AuctionHouseBlock, so the two cases share one message and both return 0.
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.chest_remove_look"));
            return 0;
        } catch (Exception e) {
            // Failures here are only reported to the sender; unlike creation, no stack trace is
            // printed.
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.chest_remove_fail", e.getMessage()));
            return 0;
        }
    }

    private static int adminAuditLog(CommandContext<class_2168> context, int page) {
        // Pages hold a fixed 10 entries; turning the page number into a range of rows is left to
        // getAuditLogs.
        List<String> logs = AHDatabaseManager.getAuditLogs(page, 10);
        // An empty result is shown as a plain message and still returns 1, so it does not count as
        // a command failure.
        if (logs.isEmpty()) {
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.audit_no_logs", page), false);
            return 1;
        }
        context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.audit_header", page), false);
        for (String log : logs) {
            // Each entry is sent as literal text, one message per line. The false flag keeps log
            // contents out of other operators' chat.
            context.getSource().method_9226(() -> class_2561.method_43470(log), false);
        }
        return 1;
    }
    
    private static int adminAuditLogPlayer(CommandContext<class_2168> context, int page) {
        try {
            // The profile argument can resolve to several profiles; only the first one the
            // iterator returns is used.
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.player_not_found"));
                return 0;
            }
            GameProfile profile = profiles.iterator().next();
            String playerName = profile.getName();
            
            // Logs are looked up by player name, the same kind of key the handlers in this class
            // pass to logAudit.
            List<String> logs = AHDatabaseManager.getPlayerAuditLogs(playerName, page, 10);
            if (logs.isEmpty()) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.audit_player_no_logs", playerName, page), false);
                return 1;
            }
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.audit_player_header", playerName, page), false);
            for (String log : logs) {
                context.getSource().method_9226(() -> class_2561.method_43470(log), false);
            }
            return 1;
        } catch (Exception e) {
            // One catch covers both argument resolution errors and database errors, reported with
            // the exception message.
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.error_fetching_audit", e.getMessage()));
            return 0;
        }
    }

    private static int adminCancelListing(CommandContext<class_2168> context) {
        // The ID is passed through as typed. Whether it exists is decided by
        // forceCancelListingAdmin, and its false result becomes cancel_fail with the ID.
        String listingId = StringArgumentType.getString(context, "listingID");
        if (AHDatabaseManager.forceCancelListingAdmin(listingId)) {
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.cancel_success", listingId), true);
            // A source with no entity, such as the console, is recorded as "Server" in the audit
            // log. The same fallback is repeated in the handlers below that write audit entries
            // without requiring a player.
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            AHDatabaseManager.logAudit(adminName, "Force Cancel Listing " + listingId);
            return 1;
        }
        context.getSource().method_9213(class_2561.method_43469("welrolin.msg.cancel_fail", listingId));
        return 0;
    }

    private static int adminCompleteListing(CommandContext<class_2168> context) {
        String listingId = StringArgumentType.getString(context, "listingID");
        // Same flow as cancel but calling forceCompleteListingAdmin, which decides what completing
        // means; the audit entry is written only on success.
        if (AHDatabaseManager.forceCompleteListingAdmin(listingId)) {
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.complete_success", listingId), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            AHDatabaseManager.logAudit(adminName, "Force Complete Listing " + listingId);
            return 1;
        }
        context.getSource().method_9213(class_2561.method_43469("welrolin.msg.complete_fail", listingId));
        return 0;
    }

    private static int adminChangePrice(CommandContext<class_2168> context) {
        String listingId = StringArgumentType.getString(context, "listingID");
        // newPrice is already at least 1 because of longArg(1). Unlike cancel and complete, the
        // failure message here carries no ID.
        long newPrice = LongArgumentType.getLong(context, "newPrice");
        if (AHDatabaseManager.changeListingPriceAdmin(listingId, newPrice)) {
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.change_price_success", listingId, newPrice), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            // For listing abc and price 500 the audit text reads "Change Listing abc price to
            // 500".
            AHDatabaseManager.logAudit(adminName, "Change Listing " + listingId + " price to " + newPrice);
            return 1;
        }
        context.getSource().method_9213(class_2561.method_43471("welrolin.msg.change_price_fail"));
        return 0;
    }

    private static int adminViewSeller(CommandContext<class_2168> context) {
        String listingId = StringArgumentType.getString(context, "listingID");
        // A null UUID means no listing matched the ID. This lookup changes nothing and writes no
        // audit entry.
        UUID sellerUuid = AHDatabaseManager.getListingSellerAdmin(listingId);
        if (sellerUuid != null) {
            // Shows the raw seller UUID rather than a name, and the true flag relays it to other
            // operators.
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.view_seller_success", listingId, sellerUuid), true);
            return 1;
        }
        context.getSource().method_9213(class_2561.method_43471("welrolin.msg.listing_not_found"));
        return 0;
    }

    // --- Category Methods ---

    private static int adminCreateCategory(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        // Any false result from createCategory, whatever the reason, maps to category_create_fail
        // with the name shown.
        if (AHDatabaseManager.createCategory(name)) {
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.category_create_success", name), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            // Creating "Tools", for example, logs "Created Category 'Tools'", quotes included.
            AHDatabaseManager.logAudit(adminName, "Created Category '" + name + "'");
            return 1;
        }
        context.getSource().method_9213(class_2561.method_43469("welrolin.msg.category_create_fail", name));
        return 0;
    }

    private static int adminDeleteCategory(CommandContext<class_2168> context) {
        String name = StringArgumentType.getString(context, "name");
        // Mirrors creation: deleteCategory's boolean chooses between the success and fail
        // messages, and only success is audited.
        if (AHDatabaseManager.deleteCategory(name)) {
            context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.category_delete_success", name), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            AHDatabaseManager.logAudit(adminName, "Deleted Category '" + name + "'");
            return 1;
        }
        context.getSource().method_9213(class_2561.method_43469("welrolin.msg.category_delete_fail", name));
        return 0;
    }

    private static int adminAssignCategory(CommandContext<class_2168> context) {
        try {
            // Only the identifier form is parsed here, and this handler does no lookup against the
            // item registry. toString gives the namespace:path text, for example minecraft:stone,
            // and that text is what assignCategory receives.
            class_2960 itemId = class_2232.method_9443(context, "itemID");
            String catName = StringArgumentType.getString(context, "categoryName");
            
            if (AHDatabaseManager.assignCategory(itemId.toString(), catName)) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.category_assign_success", itemId, catName), true);
                String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
                AHDatabaseManager.logAudit(adminName, "Assigned Item '" + itemId + "' to Category '" + catName + "'");
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.category_assign_fail"));
                return 0;
            }
        } catch (Exception e) {
            // Catches identifier parse errors as well as any exception from the database call.
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.category_assign_error", e.getMessage()));
            return 0;
        }
    }

    private static int adminListCategories(CommandContext<class_2168> context) {
        // Categories come back as plain names in whatever order getCategories returns them.
        List<String> list = AHDatabaseManager.getCategories();
        if(list.isEmpty()) {
             context.getSource().method_9226(() -> class_2561.method_43471("welrolin.msg.categories_empty"), false);
             return 1;
        }
        context.getSource().method_9226(() -> class_2561.method_43471("welrolin.msg.categories_header"), false);
        for(String cat : list) {
             // Each name is printed as its own literal line with a "- " prefix, sent only to the
             // caller.
             context.getSource().method_9226(() -> class_2561.method_43470("- " + cat), false);
        }
        return 1;
    }

    // --- Server Order Methods ---

    private static int adminAddServerBuyOrder(CommandContext<class_2168> context) {
        try {
            // Same identifier parsing as category assignment; the parser already guarantees a
            // price of at least 1.
            class_2960 itemId = class_2232.method_9443(context, "itemID");
            long price = LongArgumentType.getLong(context, "price");
            // The currency is passed to addServerOrder as typed; any matching against configured
            // currencies would happen there.
            String currency = StringArgumentType.getString(context, "currency"); // Parse Currency
            // The creator name, either the entity name or "Server", goes to addServerOrder as well
            // as into the audit entry.
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            
            // "BUY" is the side tag that adminRemoveServerOrder later receives when the buy
            // literal is used for removal.
            if (AHDatabaseManager.addServerOrder(itemId.toString(), "BUY", price, currency, adminName)) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.server_buy_order_success", itemId, price, currency), true);
                // For minecraft:diamond at 100 in a currency named gold, the audit text reads
                // "Created Server BUY Order: minecraft:diamond @ 100 gold".
                AHDatabaseManager.logAudit(adminName, "Created Server BUY Order: " + itemId + " @ " + price + " " + currency);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.server_order_fail"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.server_order_error", e.getMessage()));
            return 0;
        }
    }

    private static int adminAddServerSellOrder(CommandContext<class_2168> context) {
        try {
            class_2960 itemId = class_2232.method_9443(context, "itemID");
            long price = LongArgumentType.getLong(context, "price");
            String currency = StringArgumentType.getString(context, "currency"); // Parse Currency
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            
            // Mirrors the buy handler with "SELL" as the side tag; only the tag and the message
            // keys differ.
            if (AHDatabaseManager.addServerOrder(itemId.toString(), "SELL", price, currency, adminName)) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.server_sell_order_success", itemId, price, currency), true);
                AHDatabaseManager.logAudit(adminName, "Created Server SELL Order: " + itemId + " @ " + price + " " + currency);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.server_order_fail"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.server_order_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * type arrives as "BUY" or "SELL" from the literal chosen in the tree, so this one handler
     * serves both sides.
     */
    private static int adminRemoveServerOrder(CommandContext<class_2168> context, String type) {
        try {
            class_2960 itemId = class_2232.method_9443(context, "itemID");
            // Both item ID and side are passed, and a false result is reported with both values so
            // the admin can see which pair was not matched.
            if (AHDatabaseManager.removeServerOrder(itemId.toString(), type)) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.server_remove_order_success", type, itemId), true);
                String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
                AHDatabaseManager.logAudit(adminName, "Removed Server " + type + " Order for " + itemId);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43469("welrolin.msg.server_remove_order_fail", type, itemId));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.server_remove_order_error", e.getMessage()));
            return 0;
        }
    }

    private static int adminListServerOrders(CommandContext<class_2168> context) {
        // Entries arrive as preformatted strings from getServerOrdersList and are printed line by
        // line with no prefix added.
        List<String> list = AHDatabaseManager.getServerOrdersList();
        if (list.isEmpty()) {
            context.getSource().method_9226(() -> class_2561.method_43471("welrolin.msg.server_orders_empty"), false);
            return 1;
        }
        context.getSource().method_9226(() -> class_2561.method_43471("welrolin.msg.server_orders_header"), false);
        for (String order : list) {
            context.getSource().method_9226(() -> class_2561.method_43470(order), false);
        }
        return 1;
    }

    private static int adminEditServerOrders(CommandContext<class_2168> context) {
        // Requires a player, because a menu can only be opened for one.
        class_3222 player;
        try { player = context.getSource().method_9207(); } 
        catch (Exception e) { 
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.only_players")); 
            return 0; 
        }

        // nameUUIDFromBytes is deterministic, so this fixed string gives the same UUID on every
        // call and across restarts. It serves as the owner ID both in the extra data written for
        // the client and in the server-side menu.
        UUID serverUuid = UUID.nameUUIDFromBytes("rpgah01".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        
        try {
            // The provider writes extra data for the client side and builds the server-side menu.
            // Both use serverUuid and the same "Server Economy" label, so the two halves agree.
            MenuRegistry.openExtendedMenu(player, new ExtendedMenuProvider() {
                @Override
                public void saveExtraData(class_2540 buf) { 
                    // The buffer holds the UUID, the label string, then columns and rows, the order
                    // AuctionHouseMenu's buffer constructor reads them in.
                    buf.method_10797(serverUuid); 
                    buf.method_10814("Server Economy");
                    // Columns and rows are read from ModConfig.get() at the moment the menu opens
                    // rather than being fixed in this class.
                    buf.writeInt(ModConfig.get().columns);
                    buf.writeInt(ModConfig.get().rows);
                }
                
                @Override 
                public class_2561 method_5476() { 
                    // The title comes from a translation key, while the label in the buffer and in
                    // the constructor is a fixed English string.
                    return class_2561.method_43471("welrolin.msg.server_economy_title"); 
                }
                
                @Override 
                public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 menuPlayer) { 
                    // The server-side menu is built with the constructor that takes the UUID and
                    // label directly; menuPlayer is not used, and the inventory comes from the
                    // caller.
                    return new AuctionHouseMenu(syncId, inventory, serverUuid, "Server Economy"); 
                }
            });
            return 1;
        } catch (Exception e) {
            // Any exception from opening the menu is reported with its message; no stack trace is
            // printed.
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.server_economy_fail", e.getMessage()));
            return 0;
        }
    }

    // --- Backup & Import Commands ---

    private static int adminBackupComplete(CommandContext<class_2168> context) {
        // The pattern yyyyMMdd-HHmmss gives a 15-character stamp running from four-digit year down
        // to seconds, in the JVM's default time zone, so stamps sort in time order as strings. Two
        // backups started within the same second get the same stamp.
        String serverTime = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
        // The timestamp is the only input; where and how the copy is written is left to
        // backupCompleteDatabase.
        boolean success = AHDatabaseManager.backupCompleteDatabase(serverTime);
        
        if (success) {
            context.getSource().method_9226(() -> class_2561.method_43471("welrolin.msg.backup_db_success"), true);
            String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
            AHDatabaseManager.logAudit(adminName, "Backup Complete Database");
            return 1;
        } else {
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.backup_db_fail"));
            return 0;
        }
    }

    private static int adminBackupPlayer(CommandContext<class_2168> context) {
        try {
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.player_not_found"));
                return 0;
            }
            
            GameProfile profile = profiles.iterator().next();
            // The UUID identifies the player's data, while the name is used in messages and the
            // audit text.
            UUID uuid = profile.getId();
            String name = profile.getName();
            
            // Uses the same stamp format as the full backup; the profile's UUID and name are both
            // passed to backupPlayerAH.
            String serverTime = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            boolean success = AHDatabaseManager.backupPlayerAH(uuid, name, serverTime);
            
            if (success) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.backup_player_success", name), true);
                String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
                AHDatabaseManager.logAudit(adminName, "Backup Player AH data: " + name);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.backup_player_fail"));
                return 0;
            }
        } catch (Exception e) {
            // Uses the generic error key with the exception message for parse and backup failures
            // alike.
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.error", e.getMessage()));
            return 0;
        }
    }

    private static int adminImportPlayer(CommandContext<class_2168> context, boolean force) {
        try {
            Collection<GameProfile> profiles = class_2191.method_9330(context, "target");
            if (profiles.isEmpty()) {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.player_not_found"));
                return 0;
            }
            
            GameProfile profile = profiles.iterator().next();
            UUID uuid = profile.getId();
            String name = profile.getName();
            
            String fileName = StringArgumentType.getString(context, "backup_file");
            // A relative path, so it resolves against the process working directory. The file name
            // is joined onto it as typed, and the quotable string argument allows names containing
            // spaces.
            File backupDir = new File("RPG Auction House Backups");
            File backupFile = new File(backupDir, fileName);
            
            // importPlayerAH reports through a string code. "SUCCESS" leads to feedback and an
            // audit entry, "UUID_MISMATCH" gets its own translated message, and any other value is
            // shown raw inside import_player_fail.
            String result = AHDatabaseManager.importPlayerAH(uuid, backupFile, force);
            
            if (result.equals("SUCCESS")) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.import_player_success", name), true);
                String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
                // The audit text ends in "(Force: true)" for force-import and "(Force: false)" for
                // import, so the two can be told apart later.
                AHDatabaseManager.logAudit(adminName, "Imported Player AH data: " + name + " (Force: " + force + ")");
                return 1;
            } else {
                if (result.equals("UUID_MISMATCH")) {
                     context.getSource().method_9213(class_2561.method_43471("welrolin.msg.uuid_mismatch"));
                } else {
                     context.getSource().method_9213(class_2561.method_43469("welrolin.msg.import_player_fail", result));
                }
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.import_player_error", e.getMessage()));
            return 0;
        }
    }

    // --- Broadcast ---

    private static int adminBroadcastMaintenance(CommandContext<class_2168> context) {
        // The parser guarantees minutes is at least 1.
        int minutes = IntegerArgumentType.getInteger(context, "minutes");
        String message = "[Auction House] WARNING: The Auction House will undergo maintenance in " + minutes + " minute(s). Listings will be paused.";
        
        // Sends the translatable maintenance_broadcast text, with minutes as its argument, through
        // the server's player list to the players online.
        context.getSource().method_9211().method_3760().method_43514(
            class_2561.method_43469("welrolin.msg.maintenance_broadcast", minutes), 
            false 
        );
        
        String adminName = context.getSource().method_9228() != null ? context.getSource().method_9228().method_5820() : "Server";
        // The audit entry is written after the broadcast and records the minute count, for example
        // "Broadcasted maintenance warning: 5 minutes.".
        AHDatabaseManager.logAudit(adminName, "Broadcasted maintenance warning: " + minutes + " minutes.");

        return 1;
    }

    private static int adminAddServerBuyOrderHand(CommandContext<class_2168> context) {
        try {
            // method_9207 is called inside the main try here, so a console caller ends in
            // server_order_error rather than the only_players message.
            class_3222 player = context.getSource().method_9207();
            // Only the main-hand stack is read. An empty hand stops the command before price or
            // currency are read.
            class_1799 stack = player.method_6047();
            
            if (stack.method_7960()) {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.must_hold_item"));
                return 0;
            }
            
            // Only the item's registry ID is taken from the stack; its count and other stack data
            // never reach addServerOrder.
            class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
            long price = LongArgumentType.getLong(context, "price");
            String currency = StringArgumentType.getString(context, "currency");
            // The player's own name is used directly, since this path already requires a player.
            String adminName = player.method_5820();
            
            if (AHDatabaseManager.addServerOrder(itemId.toString(), "BUY", price, currency, adminName)) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.server_buy_order_success", itemId, price, currency), true);
                // The audit text has the same form as the ID-based buy order, so the two kinds of
                // entry cannot be told apart.
                AHDatabaseManager.logAudit(adminName, "Created Server BUY Order: " + itemId + " @ " + price + " " + currency);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.server_order_fail"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.server_order_error", e.getMessage()));
            return 0;
        }
    }
    
    private static int adminAddServerSellOrderHand(CommandContext<class_2168> context) {
        try {
            // As with the buy variant, a non-player source throws here and is caught as
            // server_order_error.
            class_3222 player = context.getSource().method_9207();
            class_1799 stack = player.method_6047();
            
            if (stack.method_7960()) {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.must_hold_item"));
                return 0;
            }
            
            // Registry ID of the held item, turned into namespace:path text for addServerOrder
            // just like the parsed identifier in the infinite variant.
            class_2960 itemId = class_7923.field_41178.method_10221(stack.method_7909());
            long price = LongArgumentType.getLong(context, "price");
            String currency = StringArgumentType.getString(context, "currency");
            String adminName = player.method_5820();
            
            // Same call as the buy-from-hand handler except for the "SELL" side tag and the sell
            // success message.
            if (AHDatabaseManager.addServerOrder(itemId.toString(), "SELL", price, currency, adminName)) {
                context.getSource().method_9226(() -> class_2561.method_43469("welrolin.msg.server_sell_order_success", itemId, price, currency), true);
                AHDatabaseManager.logAudit(adminName, "Created Server SELL Order: " + itemId + " @ " + price + " " + currency);
                return 1;
            } else {
                context.getSource().method_9213(class_2561.method_43471("welrolin.msg.server_order_fail"));
                return 0;
            }
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43469("welrolin.msg.server_order_error", e.getMessage()));
            return 0;
        }
    }

    /**
     * Sets a per-player flag keyed by the player's UUID. Unlike the other handlers, the messages
     * here are literal English strings rather than translation keys.
     */
    private static int disableListingMessages(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            player = context.getSource().method_9207();
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("Only players can use this command."));
            return 0;
        }

        // The readiness check comes before the write, so nothing is attempted while the database
        // is unavailable.
        if (!AHDatabaseManager.isReady()) {
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.db_not_ready"));
            return 0;
        }

        // Passing true turns announcements off for this player. The enable handler below makes the
        // same call with false.
        AHDatabaseManager.setListingAnnouncementsDisabled(player.method_5667(), true);
        context.getSource().method_9226(() -> class_2561.method_43470("Listing announcements disabled."), false);
        return 1;
    }

    /**
     * Mirror of disableListingMessages with the same player and database checks; only the flag
     * value and the reply text differ.
     */
    private static int enableListingMessages(CommandContext<class_2168> context) {
        class_3222 player;
        try {
            player = context.getSource().method_9207();
        } catch (Exception e) {
            context.getSource().method_9213(class_2561.method_43470("Only players can use this command."));
            return 0;
        }

        if (!AHDatabaseManager.isReady()) {
            context.getSource().method_9213(class_2561.method_43471("welrolin.msg.db_not_ready"));
            return 0;
        }

        // Passing false clears the per-player flag, so listing announcements are shown to this
        // player again.
        AHDatabaseManager.setListingAnnouncementsDisabled(player.method_5667(), false);
        context.getSource().method_9226(() -> class_2561.method_43470("Listing announcements enabled."), false);
        return 1;
    }
}
