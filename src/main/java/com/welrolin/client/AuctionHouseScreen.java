/*
 * Client screen that puts a warehouse storage grid on the left and a 240-pixel auction panel on
 * the right. The panel has four tabs: browse fixed-price listings, auctions, the player's own
 * listings and bids, and an inbox. A column of currency balances hangs off the left edge. Data
 * comes from the server: requestDataSync sends four request packets, and the receive methods
 * replace the shown lists and re-point any selection to the fresh entry with the same id. Player
 * actions run through a small state machine held in activeOverlay, in which setup overlays collect
 * input, a Next step validates it and opens a confirm overlay, and the confirm step writes a
 * packet and calls cancelOverlay to return to state 0. Rendering, tooltips, clicks, keys and
 * scrolling each recompute the same pixel geometry from field_2776, field_2800 and warehouseWidth,
 * so a layout change must be made in every handler that repeats it.
 */
package com.welrolin.client;

import com.welrolin.db.AHDatabaseManager;
import com.welrolin.inventory.AuctionHouseMenu;
import com.welrolin.network.AHPackets;
import com.rpgwarehouse.storage.client.ClientAveragePriceCache;
import com.rpgwarehouse.storage.client.ClientCurrencyCache;
import com.rpgwarehouse.storage.client.WarehouseTheme;
import com.rpgwarehouse.storage.config.ModConfig;
import com.rpgwarehouse.storage.network.ModPackets;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1109;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_465;
import net.minecraft.class_7923;

import org.jetbrains.annotations.NotNull;

/**
 * Screen over AuctionHouseMenu, whose fields totalWarehouseSlots, activeTab, unlockedTabs,
 * tabNames, clientLockedSlots, rows and columns this class reads for layout, lock state and the
 * warehouse tab strip.
 */
public class AuctionHouseScreen extends class_465<AuctionHouseMenu> {
    /**
     * Stored from the constructor argument; the drawing and click code reach slots through the
     * menu's slot list instead.
     */
    private final class_1661 playerInventory;
    /**
     * Scratch holder for the menu's slot list while an overlay is open; method_25394 moves the
     * slots here before the base render and puts them back right after, so the list is empty
     * between frames.
     */
    private final List<class_1735> tempSlots = new ArrayList<>();
    /**
     * Selected panel tab: 0 browse, 1 auctions, 2 my listings, 3 inbox, matching the order drawn
     * by renderRightTabs. It changes only through changeTab, which also clears overlays and
     * selections.
     */
    private int currentTab = 0;

    // Warehouse state
    private final int maxVisibleTabs;
    /**
     * Pixel width of the warehouse panel, 16 plus 18 per column, set in the constructor; every
     * auction-panel x coordinate starts at field_2776 plus this value. For 9 columns it is 178.
     */
    private final int warehouseWidth;
    /**
     * Index of the first warehouse tab shown in the tab strip; the arrow clicks move it by one
     * between 0 and unlockedTabs minus maxVisibleTabs.
     */
    private int tabScrollOffset = 0;

    /**
     * Builds the widgets. The search field, filter button and sort button share a row 18 px below
     * the panel top, and the four action buttons sit 22 px above the panel's bottom edge. The
     * action buttons start inactive until a selection enables them in method_25394.
     */
    @Override
    protected void method_25426() {
        super.method_25426();
        // Left edge of the auction panel; each widget x below is an offset from it.
        int ahX = this.field_2776 + warehouseWidth;
        // Search field
        this.searchField = new class_342(this.field_22793, ahX + 8, this.field_2800 + 18, 100, 12, class_2561.method_43471("welrolin.gui.search_placeholder"));
        // Search text is capped at 32 characters; each accepted keystroke triggers a resync from
        // the key and char handlers.
        this.searchField.method_1880(32);
        this.searchField.method_1858(true);
        this.searchField.method_1852("");
        this.searchField.method_1868(0xFFFFFF);
        this.method_37063(this.searchField);

        // Standard buttons
        this.btnCategoryFilter = class_4185.method_46430(class_2561.method_43471("welrolin.gui.category_filter_all"), (btn) -> toggleCategoryDropdown())
                .method_46434(ahX + 112, this.field_2800 + 18, 60, 12).method_46431();
        this.method_37063(this.btnCategoryFilter);

        this.btnSortCycle = class_4185.method_46430(class_2561.method_43471("welrolin.gui.sort_recent"), (btn) -> cycleSort())
                .method_46434(ahX + 176, this.field_2800 + 18, 56, 12).method_46431();
        this.method_37063(this.btnSortCycle);

        // Overlay Buttons
        this.btnBuyNow = class_4185.method_46430(class_2561.method_43471("welrolin.gui.buy_now"), (btn) -> openConfirmPurchaseOverlay())
                .method_46434(ahX + 60, this.field_2800 + this.field_2779 - 22, 120, 14).method_46431();
        // Buy Now and Place Bid share one rectangle. method_25394 shows only the one that belongs
        // to the current tab, and both start inactive until a card is selected.
        this.btnBuyNow.field_22763 = false;
        this.method_37063(this.btnBuyNow);

        this.btnPlaceBid = class_4185.method_46430(class_2561.method_43471("welrolin.gui.place_bid"), (btn) -> openPlaceBidOverlay())
                .method_46434(ahX + 60, this.field_2800 + this.field_2779 - 22, 120, 14).method_46431();
        this.btnPlaceBid.field_22763 = false;
        this.method_37063(this.btnPlaceBid);

        // The two claim buttons split the bottom row on the inbox tab. Claim Selection is enabled
        // by a click on an unclaimed row, and Claim All by the presence of any unclaimed message.
        this.btnClaimInbox = class_4185.method_46430(class_2561.method_43471("welrolin.gui.claim_selection"), (btn) -> claimInboxMessage())
                .method_46434(ahX + 15, this.field_2800 + this.field_2779 - 22, 100, 14).method_46431();
        this.btnClaimInbox.field_22763 = false;
        this.method_37063(this.btnClaimInbox);

        this.btnClaimAllInbox = class_4185.method_46430(class_2561.method_43471("welrolin.gui.claim_all"), (btn) -> claimAllInbox())
                .method_46434(ahX + 125, this.field_2800 + this.field_2779 - 22, 100, 14).method_46431();
        this.btnClaimAllInbox.field_22763 = false;
        this.method_37063(this.btnClaimAllInbox);

        // The game runs this again on a window resize. The overlay fields below are made anew,
        // hidden and empty, so an open overlay closes rather than parse their empty text.
        this.activeOverlay = 0;

        // Price input & buy order fields
        this.priceInput = new class_342(this.field_22793, 0, 0, 80, 12, class_2561.method_43471("welrolin.gui.price_each_placeholder"));
        // Nine characters cap the typed price at 999,999,999, which Long.parseLong in the confirm
        // steps reads without overflow. The field is created at 0,0 and hidden; renderOverlays
        // moves and draws it in overlays 1, 8 and 10.
        this.priceInput.method_1880(9);
        this.priceInput.method_1858(true);
        this.priceInput.method_1852("");
        this.priceInput.method_1862(false);
        // Registered through method_25429 rather than method_37063 like the search field; it
        // appears on screen through the explicit method_25394 calls inside renderOverlays.
        this.method_25429(this.priceInput);

        this.buyOrderItemField = new class_342(this.field_22793, 0, 0, 120, 12, class_2561.method_43471("welrolin.gui.item_id_placeholder"));
        this.buyOrderItemField.method_1880(64);
        this.buyOrderItemField.method_1858(true);
        this.buyOrderItemField.method_1852("");
        this.buyOrderItemField.method_1862(false);
        this.method_25429(this.buyOrderItemField);

        this.buyOrderQtyField = new class_342(this.field_22793, 0, 0, 40, 12, class_2561.method_43471("welrolin.gui.qty_placeholder"));
        // Quantity fields hold at most four characters, so 9999 is the largest quantity that can
        // be typed; this one starts at 1.
        this.buyOrderQtyField.method_1880(4);
        this.buyOrderQtyField.method_1858(true);
        this.buyOrderQtyField.method_1852("1");
        this.buyOrderQtyField.method_1862(false);
        this.method_25429(this.buyOrderQtyField);

        this.buyOrderPriceField = new class_342(this.field_22793, 0, 0, 60, 12, class_2561.method_43471("welrolin.gui.price_placeholder"));
        this.buyOrderPriceField.method_1880(9);
        this.buyOrderPriceField.method_1858(true);
        this.buyOrderPriceField.method_1852("");
        this.buyOrderPriceField.method_1862(false);
        this.method_25429(this.buyOrderPriceField);

        // One quantity field serves both the purchase overlay 3 and the fulfil overlay 7; each
        // opener overwrites its text with the largest allowed amount.
        this.purchaseQtyField = new class_342(this.field_22793, 0, 0, 40, 12, class_2561.method_43471("welrolin.gui.qty_placeholder"));
        this.purchaseQtyField.method_1880(4);
        this.purchaseQtyField.method_1858(true);
        this.purchaseQtyField.method_1852("1");
        this.purchaseQtyField.method_1862(false);
        this.method_25429(this.purchaseQtyField);

        // Request initial server sync
        requestDataSync();
    }

    /**
     * Per-frame draw. The order matters: the background and the base screen pass come first, then
     * selection highlights over the cards, then tooltips, then the widget visibility and enabled
     * states for this frame, and overlays last so they cover everything else.
     */
    @Override
    public void method_25394(@NotNull class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Hide the menu slots while an overlay is open so they are neither drawn nor hovered
        if (activeOverlay != 0) {
            // The slots go back below in the same frame, so the menu never stays without
            // them. Anything between the two `if` blocks sees an empty list.
            tempSlots.addAll(this.field_2797.field_7761);
            this.field_2797.field_7761.clear();
        }
        this.method_25420(guiGraphics);
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        if (activeOverlay != 0) {
            this.field_2797.field_7761.addAll(tempSlots);
            tempSlots.clear();
        }

        int ahX = this.field_2776 + this.warehouseWidth;

        // Selection highlights
        if (currentTab == 0 && selectedListing != null) {
            // indexOf finds the selected entry because the receive methods re-point the selection
            // at the matching object in each fresh list; -1 means it is no longer listed, and no
            // highlight is drawn.
            int idx = browseListings.indexOf(selectedListing);
            if (idx >= 0) {
                // Two cards per row and four rows are visible, so the window covers list indexes
                // scroll*2 to scroll*2+7. Example: scroll 1 and idx 5 give k 3, row 1, column 1,
                // which places the card at ahX+118 and 74 px below the list top.
                int visibleStart = browseScrollIndex * 2;
                int visibleEnd = visibleStart + 8;
                if (idx >= visibleStart && idx < visibleEnd) {
                    int k = idx - visibleStart;
                    int row = k / 2;
                    int col = k % 2;
                    // This card geometry must match renderTabContent and the click and tooltip
                    // handlers: 108 by 36 px cards at ahX+6 and ahX+118, with rows 38 px apart
                    // starting 36 px below the panel top.
                    int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                    int cardY = this.field_2800 + 36 + row * 38;
                    // 0x30FFFFFF is a faint translucent white wash laid over the card.
                    guiGraphics.method_25294(cardX, cardY, cardX + 108, cardY + 36, 0x30FFFFFF);
                }
            }
        }
        // The auction tab uses the same grid and shares browseScrollIndex with the browse tab.
        if (currentTab == 1 && selectedAuction != null) {
            int idx = activeAuctionsList.indexOf(selectedAuction);
            if (idx >= 0) {
                int visibleStart = browseScrollIndex * 2;
                int visibleEnd = visibleStart + 8;
                if (idx >= visibleStart && idx < visibleEnd) {
                    int k = idx - visibleStart;
                    int row = k / 2;
                    int col = k % 2;
                    int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                    int cardY = this.field_2800 + 36 + row * 38;
                    guiGraphics.method_25294(cardX, cardY, cardX + 108, cardY + 36, 0x30FFFFFF);
                }
            }
        }
        if (currentTab == 3 && selectedInboxMessage != null) {
            int idx = inboxMessages.indexOf(selectedInboxMessage);
            // The inbox shows only its first five messages and has no scrolling, so a selection at
            // index 5 or later has no row to highlight.
            if (idx >= 0 && idx < 5) {
                // Inbox and my-listings rows are 28 px tall on a 30 px pitch and span the panel
                // from ahX+6 to ahX+234.
                int rowY = this.field_2800 + 36 + idx * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + 234, rowY + 28, 0x30FFFFFF);
            }
        }

        // Tooltips are drawn here, before widget states update and before overlays; method_2380
        // returns at once while an overlay is open.
        this.method_2380(guiGraphics, mouseX, mouseY);

        // Widget visibility per tab
        this.searchField.method_1862((currentTab == 0 || currentTab == 1) && activeOverlay == 0);
        // Search, filter and sort appear only on the browse and auction tabs, and are hidden while
        // an overlay is open.
        this.btnCategoryFilter.field_22764 = (currentTab == 0 || currentTab == 1) && activeOverlay == 0;
        this.btnSortCycle.field_22764 = (currentTab == 0 || currentTab == 1) && activeOverlay == 0;
        this.btnBuyNow.field_22764 = currentTab == 0 && activeOverlay == 0;
        this.btnPlaceBid.field_22764 = currentTab == 1 && activeOverlay == 0;

        // Buy Now doubles as Fulfill Order. For a buy-order listing the label changes, and the
        // button stays inactive unless findMatchingItemSlot finds a matching stack to sell.
        if (this.btnBuyNow.field_22764) {
            if (selectedListing != null) {
                if (selectedListing.isBuyOrder) {
                    this.btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.fulfill_order"));
                    this.btnBuyNow.field_22763 = findMatchingItemSlot(selectedListing.getItemStack()) != null;
                } else {
                    this.btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.buy_now"));
                    this.btnBuyNow.field_22763 = true;
                }
            } else {
                this.btnBuyNow.method_25355(class_2561.method_43471("welrolin.gui.buy_now"));
                // With nothing selected, the button reads Buy Now and is inactive.
                this.btnBuyNow.field_22763 = false;
            }
        }
        if (this.btnPlaceBid.field_22764) {
            // A bid is allowed only while time remains and the auction is not the local player's
            // own. The click handler repeats this test, so the state is right even
            // before the next frame.
            this.btnPlaceBid.field_22763 = selectedAuction != null && selectedAuction.getSecondsRemaining() > 0 && !selectedAuction.sellerUuid.equals(class_310.method_1551().field_1724.method_5667());
        }

        this.btnClaimInbox.field_22764 = currentTab == 3 && activeOverlay == 0;
        this.btnClaimAllInbox.field_22764 = currentTab == 3 && activeOverlay == 0;
        // Claim All is enabled while at least one message has isClaimed false. It scans the full
        // list, not just the five rows shown.
        if (this.btnClaimAllInbox.field_22764) {
            boolean hasUnclaimed = false;
            for (AHDatabaseManager.InboxMessage m : inboxMessages) {
                if (!m.isClaimed) {
                    hasUnclaimed = true;
                    break;
                }
            }
            this.btnClaimAllInbox.field_22763 = hasUnclaimed;
        }

        // renderOverlays also draws the category dropdown, which can be open with no overlay, so
        // either condition leads there.
        if (activeOverlay != 0 || categoryDropdownOpen) {
            renderOverlays(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Draws the static layer under the slots: the warehouse panel, slot frames, the auction panel,
     * both tab strips, lock marks, the active tab's content and the currency column. Positions are
     * screen coordinates built from field_2776 and field_2800.
     */
    @Override
    protected void method_2389(@NotNull class_332 guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;

        // Draw background beveled panels
        this.drawMinecraftPanel(guiGraphics, x, y, this.warehouseWidth, this.field_2779);
        // Frames are drawn for the warehouse slots and the 36 menu slots after them; slots with
        // higher indexes get none.
        for (class_1735 slot : this.field_2797.field_7761) {
            if (slot.field_7874 < this.field_2797.totalWarehouseSlots + 36) {
                // Each 18 px frame sits one pixel up and left of the slot's 16 px item area.
                int sx = x + slot.field_7873 - 1;
                int sy = y + slot.field_7872 - 1;
                this.drawMinecraftSlot(guiGraphics, sx, sy);
            }
        }

        // The auction panel is fixed at 240 px wide and fills the rest of field_2792 as set in the
        // constructor.
        this.drawMinecraftPanel(guiGraphics, x + this.warehouseWidth, y, 240, this.field_2779);

        // Draw overhang tabs
        this.renderRightTabs(guiGraphics);

        this.renderLeftWarehouseTabs(guiGraphics);

        // Draw lock icon over locked items
        for (class_1735 slot : this.field_2797.field_7761) {
            // Only warehouse slots can be locked. The lock key joins the menu's activeTab and the
            // slot index with a colon, so tab 2, slot 14 gives 2:14. The tooltip, right-click and
            // findMatchingItemSlot checks use the same key format.
            if (slot.field_7874 < this.field_2797.totalWarehouseSlots) {
                String key = this.field_2797.activeTab + ":" + slot.field_7874;
                if (this.field_2797.clientLockedSlots.containsKey(key)) {
                    int sx = x + slot.field_7873;
                    int sy = y + slot.field_7872;
                    // A dark translucent square over the 16 px item, plus a lock glyph, marks a
                    // slot held by a listing.
                    guiGraphics.method_25294(sx, sy, sx + 16, sy + 16, 0x90000000);
                    guiGraphics.method_51433(this.field_22793, "🔒", sx + 4, sy + 4, 0xFFFFFFFF, true);
                }
            }
        }

        // Draw AH tab content
        this.renderTabContent(guiGraphics, mouseX, mouseY);
        // The currency column is drawn last in this layer and sits outside the panel to the left.
        this.renderSideCurrencyTab(guiGraphics, mouseX, mouseY);
    }

    /**
     * Draws the four auction tabs 14 px above the panel top. Their x ranges from ahX (6-51,
     * 53-105, 107-171, 173-209) are repeated in method_25402, so the widths here and there must
     * change together. The active tab's label sits 2 px higher and is drawn in white.
     */
    private void renderRightTabs(class_332 guiGraphics) {
        int tabY = this.field_2800 - 14;
        int ahX = this.field_2776 + this.warehouseWidth;

        // Tab 1: Browse
        drawMinecraftTab(guiGraphics, ahX + 6, tabY, 45, 14, this.currentTab == 0);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.tab_browse"), ahX + 28, tabY + (this.currentTab == 0 ? 3 : 5), this.currentTab == 0 ? 0xFFFFFF : 0x555555);

        // Tab 2: Auction Market
        drawMinecraftTab(guiGraphics, ahX + 53, tabY, 52, 14, this.currentTab == 1);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.tab_auctions"), ahX + 79, tabY + (this.currentTab == 1 ? 3 : 5), this.currentTab == 1 ? 0xFFFFFF : 0x555555);

        // Tab 3: My Listings
        drawMinecraftTab(guiGraphics, ahX + 107, tabY, 64, 14, this.currentTab == 2);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.tab_my_listings"), ahX + 139, tabY + (this.currentTab == 2 ? 3 : 5), this.currentTab == 2 ? 0xFFFFFF : 0x555555);

        // Tab 4: Inbox
        drawMinecraftTab(guiGraphics, ahX + 173, tabY, 36, 14, this.currentTab == 3);
        guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.tab_inbox"), ahX + 191, tabY + (this.currentTab == 3 ? 3 : 5), this.currentTab == 3 ? 0xFFFFFF : 0x555555);
    }

    /**
     * Draws the warehouse tab strip. A left arrow sits at field_2776+6, then up to maxVisibleTabs
     * tabs 34 px wide on a 36 px pitch from field_2776+20, and a right arrow 18 px inside the
     * warehouse panel's right edge. An arrow greys out when there is nothing further to scroll to.
     */
    private void renderLeftWarehouseTabs(class_332 guiGraphics) {
        int tabStartX = this.field_2776 + 20;
        int tabY = this.field_2800 - 14;

        // Draw left scroll arrow
        boolean canScrollLeft = this.tabScrollOffset > 0;
        drawMinecraftButton(guiGraphics, this.field_2776 + 6, tabY, 12, 12, canScrollLeft);
        guiGraphics.method_25300(this.field_22793, "<", this.field_2776 + 12, tabY + 2, canScrollLeft ? 0xFFFFFF : 0x7A7A7A);

        // Draw visible tabs
        int visibleCount = Math.min(this.field_2797.unlockedTabs - this.tabScrollOffset, this.maxVisibleTabs);
        for (int i = 0; i < visibleCount; i++) {
            int tIndex = this.tabScrollOffset + i;
            int tx = tabStartX + i * 36;
            boolean active = tIndex == this.field_2797.activeTab;

            drawMinecraftTab(guiGraphics, tx, tabY, 34, 14, active);
            // tabNames is indexed by absolute tab number, so it needs an entry for each unlocked
            // tab. A null entry falls back to a numbered default name counted from 1.
            String name = this.field_2797.tabNames[tIndex];
            if (name == null) name = class_2561.method_43469("rpgwarehouse.gui.tab_default", tIndex + 1).getString();
            // Names over five characters are cut to four plus two dots, so Storage becomes Stor..
            // and fits the 34 px tab.
            if (name.length() > 5) name = name.substring(0, 4) + "..";
            guiGraphics.method_25300(this.field_22793, name, tx + 17, tabY + (active ? 3 : 5), active ? 0xFFFFFF : 0x555555);
        }

        // Draw right scroll arrow
        int rightArrowX = this.field_2776 + this.warehouseWidth - 18;
        // Right scrolling is possible while tabs remain past the visible window. With 7 tabs,
        // capacity 4 and offset 3, 3+4 is not below 7, so the arrow is disabled.
        boolean canScrollRight = (this.tabScrollOffset + this.maxVisibleTabs) < this.field_2797.unlockedTabs;
        drawMinecraftButton(guiGraphics, rightArrowX, tabY, 12, 12, canScrollRight);
        guiGraphics.method_25300(this.field_22793, ">", rightArrowX + 6, tabY + 2, canScrollRight ? 0xFFFFFF : 0x7A7A7A);
    }

    /**
     * Draws the body of the current auction tab. Browse and auctions lay entries out as a
     * two-column scrolling grid of eight cards. My listings and the inbox use a single column of
     * up to five rows without scrolling. Each empty case shows a centred message and returns
     * before any grid or scrollbar is drawn.
     */
    private void renderTabContent(class_332 guiGraphics, int mouseX, int mouseY) {
        int ahX = this.field_2776 + this.warehouseWidth;
        int startY = this.field_2800 + 36;

        if (currentTab == 0) { // Browse Marketplace
            if (this.browseListings.isEmpty()) {
                guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.no_listings"), ahX + 120, this.field_2800 + 100, 0x888888);
                return;
            }

            int visibleRows = 4; // 4 rows visible
            int totalVisible = visibleRows * 2;
            int totalItems = this.browseListings.size();
            // maxScroll counts the rows beyond the first four, rounding an odd item count up to a
            // full row. Example: 11 items make 6 rows, so maxScroll is 2 and the last view starts
            // at item 4.
            int maxScroll = Math.max(0, (totalItems + 1) / 2 - visibleRows);

            // The scroll index is shared with the auction tab and survives list refreshes, so it
            // is clamped here whenever the list has shrunk.
            if (this.browseScrollIndex > maxScroll) this.browseScrollIndex = maxScroll;

            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = this.browseScrollIndex * 2 + k;
                // With an odd count the last row holds one card; the loop stops at the end of the
                // list.
                if (itemIdx >= totalItems) break;
                AHDatabaseManager.Listing l = this.browseListings.get(itemIdx);
                int row = k / 2;
                int col = k % 2;
                int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                int cardY = startY + row * 38;

                guiGraphics.method_25294(cardX, cardY, cardX + 108, cardY + 36, 0x90000000);
                drawOutline(guiGraphics, cardX, cardY, 108, 36, 0xFF606060);

                class_1799 stack = l.getItemStack();
                guiGraphics.method_51445(stack, cardX + 4, cardY + 10);
                // The stack-count overlay is skipped only for server sell listings, whose stock is
                // shown as unlimited; server buy orders still show it.
                if (!l.isServerOrder || l.isBuyOrder) {
                    guiGraphics.method_51431(this.field_22793, stack, cardX + 4, cardY + 10);
                }

                // Name & details
                String name = stack.method_7964().getString();
                // Names are cut to 62 px of text, and a single dot marks the cut.
                String truncName = this.field_22793.method_27523(name, 62);
                if (truncName.length() < name.length()) truncName += ".";
                guiGraphics.method_51433(this.field_22793, truncName, cardX + 30, cardY + 4, 0xFFFFFF, false);

                String qtyText;
                // Server sell listings show the unlimited text. Otherwise the figure is quantity
                // minus soldQuantity, labelled as wanted for buy orders and as available for
                // sales.
                if (l.isServerOrder && !l.isBuyOrder) {
                    qtyText = class_2561.method_43471("welrolin.gui.avail_infinite").getString();
                } else {
                    int qty = l.quantity - l.soldQuantity;
                    qtyText = l.isBuyOrder ? class_2561.method_43469("welrolin.gui.wanted", qty).getString() : class_2561.method_43469("welrolin.gui.avail", qty).getString();
                }
                guiGraphics.method_51433(this.field_22793, qtyText, cardX + 30, cardY + 14, 0xDDDDDD, false);

                // The per-unit price is followed by the raw currency group key.
                String priceText = l.priceEach + " " + l.currencyGroup;
                guiGraphics.method_51433(this.field_22793, priceText, cardX + 30, cardY + 24, 0xFFFFA500, false);
            }

            // Scrollbar drawing
            int scrollbarX = ahX + 230;
            int scrollbarY = startY;
            // The 152 px track spans four 38 px card rows.
            int scrollbarHeight = 152;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            // Guarded by maxScroll > 0, which also keeps the thumb position below from dividing by
            // zero.
            if (maxScroll > 0) {
                // Thumb height is the track scaled by visible rows over total rows, with a minimum
                // of 10 px, and the thumb moves from top to bottom as the index goes from 0 to
                // maxScroll. Example: 6 rows give 152*4/6 = 101 px, and at index 1 of 2 the thumb
                // starts (152-101)*1/2 = 25 px down.
                int thumbHeight = Math.max(10, (scrollbarHeight * visibleRows) / ((totalItems + 1) / 2));
                int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * this.browseScrollIndex / maxScroll;
                guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
            }

        } else if (currentTab == 1) { // Auctions
            if (this.activeAuctionsList.isEmpty()) {
                guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.no_auctions"), ahX + 120, this.field_2800 + 100, 0x888888);
                return;
            }

            int visibleRows = 4;
            int totalVisible = visibleRows * 2;
            int totalItems = this.activeAuctionsList.size();
            int maxScroll = Math.max(0, (totalItems + 1) / 2 - visibleRows);

            if (this.browseScrollIndex > maxScroll) this.browseScrollIndex = maxScroll;

            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = this.browseScrollIndex * 2 + k;
                if (itemIdx >= totalItems) break;
                AHDatabaseManager.AuctionListing a = this.activeAuctionsList.get(itemIdx);
                int row = k / 2;
                int col = k % 2;
                int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                int cardY = startY + row * 38;

                guiGraphics.method_25294(cardX, cardY, cardX + 108, cardY + 36, 0x90000000);
                drawOutline(guiGraphics, cardX, cardY, 108, 36, 0xFF606060);

                class_1799 stack = a.getItemStack();
                guiGraphics.method_51445(stack, cardX + 4, cardY + 10);
                guiGraphics.method_51431(this.field_22793, stack, cardX + 4, cardY + 10);

                String name = stack.method_7964().getString();
                String truncName = this.field_22793.method_27523(name, 62);
                if (truncName.length() < name.length()) truncName += ".";
                guiGraphics.method_51433(this.field_22793, truncName, cardX + 30, cardY + 4, 0xFFFFFF, false);

                // Remaining seconds become whole hours and minutes, dropping leftover seconds, so
                // 7384 s shows 2 h 3 min; zero or less shows the ended text.
                long secs = a.getSecondsRemaining();
                String timeStr = (secs <= 0) ? class_2561.method_43471("welrolin.gui.ended").getString() :
                        class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                guiGraphics.method_51433(this.field_22793, "⏱ " + timeStr, cardX + 30, cardY + 14, 0xDDDDDD, false);

                // Before any bid the card shows the start price; once currentBid is above zero it
                // shows the bid.
                long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                String priceText = price + " " + a.currencyGroup;
                guiGraphics.method_51433(this.field_22793, priceText, cardX + 30, cardY + 24, 0xFFFFA500, false);

                // A green highest tag follows the price, 4 px past its measured width, when the
                // local player is currentBidderUuid.
                if (a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667())) {
                    guiGraphics.method_51433(this.field_22793, class_2561.method_43471("welrolin.gui.highest").getString(), cardX + 34 + this.field_22793.method_1727(priceText), cardY + 24, 0xFF55FF55, false);
                }
            }

            // Scrollbar drawing
            int scrollbarX = ahX + 230;
            int scrollbarY = startY;
            int scrollbarHeight = 152;
            guiGraphics.method_25294(scrollbarX, scrollbarY, scrollbarX + 4, scrollbarY + scrollbarHeight, 0xFF373737);
            if (maxScroll > 0) {
                int thumbHeight = Math.max(10, (scrollbarHeight * visibleRows) / ((totalItems + 1) / 2));
                int thumbY = scrollbarY + (scrollbarHeight - thumbHeight) * this.browseScrollIndex / maxScroll;
                guiGraphics.method_25294(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFFC6C6C6);
            }

        } else if (currentTab == 2) { // My Listings
            // The empty message appears only when all four lists are empty.
            if (this.myListings.isEmpty() && this.myBuyOrders.isEmpty() && this.myAuctions.isEmpty() && this.myBids.isEmpty()) {
                guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.no_active_listings"), ahX + 120, this.field_2800 + 100, 0x888888);
                return;
            }

            // One counter runs across the four lists in the order sales, buy orders, auctions,
            // bids, capping the tab at five rows in total. Example: 3 sales and 4 buy orders fill
            // rows 0 to 2 with sales and rows 3 and 4 with the first two buy orders, and later
            // entries are not drawn. The click and tooltip handlers walk the lists in this same
            // order.
            int idx = 0;
            // 1. Sales
            for (AHDatabaseManager.Listing l : this.myListings) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + 234, rowY + 28, 0x90000000);
                drawOutline(guiGraphics, ahX + 6, rowY, 228, 28, 0xFF606060);

                class_1799 stack = l.getItemStack();
                guiGraphics.method_51445(stack, ahX + 10, rowY + 6);
                guiGraphics.method_51431(this.field_22793, stack, ahX + 10, rowY + 6);

                String name = stack.method_7964().getString();
                String truncName = this.field_22793.method_27523(name, 100);
                if (truncName.length() < name.length()) truncName += "...";
                guiGraphics.method_51433(this.field_22793, truncName + class_2561.method_43471("welrolin.gui.sell_suffix").getString(), ahX + 32, rowY + 4, 0xFFFFFF, false);

                // Progress Bar
                int barWidth = 80;
                int barX = ahX + 32;
                int barY = rowY + 14;
                guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 6, 0xFF555555);
                // The fill is soldQuantity over quantity across an 80 px bar: 3 of 8 sold fills 30
                // px in orange, and a complete sale fills the bar in green.
                double progress = (double) l.soldQuantity / l.quantity;
                int fillWidth = (int) (progress * barWidth);
                int fillColor = progress >= 1.0 ? 0xFF00FF00 : 0xFFFFA500;
                if (fillWidth > 0) guiGraphics.method_25294(barX, barY, barX + fillWidth, barY + 6, fillColor);
                guiGraphics.method_51433(this.field_22793, l.soldQuantity + "/" + l.quantity, barX + barWidth + 6, rowY + 14, 0xBBBBBB, false);

                // Cancel Button
                drawMinecraftButton(guiGraphics, ahX + 195, rowY + 6, 30, 16, true);
                guiGraphics.method_25300(this.field_22793, "X", ahX + 210, rowY + 10, 0xFFFF2222);
                idx++;
            }
            // 2. Buy Orders
            for (AHDatabaseManager.BuyOrder o : this.myBuyOrders) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + 234, rowY + 28, 0x90000000);
                drawOutline(guiGraphics, ahX + 6, rowY, 228, 28, 0xFF606060);

                // We represent Buy Order stack display as dummy
                class_1799 dummy = class_7923.field_41178.method_10223(new class_2960(o.itemId)).method_7854();
                guiGraphics.method_51445(dummy, ahX + 10, rowY + 6);
                String name = dummy.method_7964().getString();
                String truncName = this.field_22793.method_27523(name, 100);
                if (truncName.length() < name.length()) truncName += "...";
                guiGraphics.method_51433(this.field_22793, truncName + class_2561.method_43471("welrolin.gui.buy_suffix").getString(), ahX + 32, rowY + 4, 0xFFFFFF, false);

                // Progress Bar
                int barWidth = 80;
                int barX = ahX + 32;
                int barY = rowY + 14;
                guiGraphics.method_25294(barX, barY, barX + barWidth, barY + 6, 0xFF555555);
                // Same bar as for sales, driven by filledQuantity over quantity.
                double progress = (double) o.filledQuantity / o.quantity;
                int fillWidth = (int) (progress * barWidth);
                int fillColor = progress >= 1.0 ? 0xFF00FF00 : 0xFFFFA500;
                if (fillWidth > 0) guiGraphics.method_25294(barX, barY, barX + fillWidth, barY + 6, fillColor);
                guiGraphics.method_51433(this.field_22793, o.filledQuantity + "/" + o.quantity, barX + barWidth + 6, rowY + 14, 0xBBBBBB, false);

                // Cancel Button
                drawMinecraftButton(guiGraphics, ahX + 195, rowY + 6, 30, 16, true);
                guiGraphics.method_25300(this.field_22793, "X", ahX + 210, rowY + 10, 0xFFFF2222);
                idx++;
            }
            // 3. My Auctions (Selling)
            for (AHDatabaseManager.AuctionListing a : this.myAuctions) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + 234, rowY + 28, 0x90000000);
                drawOutline(guiGraphics, ahX + 6, rowY, 228, 28, 0xFF606060);

                class_1799 stack = a.getItemStack();
                guiGraphics.method_51445(stack, ahX + 10, rowY + 6);
                guiGraphics.method_51431(this.field_22793, stack, ahX + 10, rowY + 6);

                String name = stack.method_7964().getString();
                String truncName = this.field_22793.method_27523(name, 90);
                if (truncName.length() < name.length()) truncName += "...";
                guiGraphics.method_51433(this.field_22793, truncName + class_2561.method_43471("welrolin.gui.auction_suffix").getString(), ahX + 32, rowY + 4, 0xFFFFFF, false);

                long secs = a.getSecondsRemaining();
                String timeStr = (secs <= 0) ? class_2561.method_43471("welrolin.gui.ended").getString() :
                        class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                String descText = class_2561.method_43469("welrolin.gui.my_listing_auction_desc", price, a.currencyGroup, timeStr).getString();
                guiGraphics.method_51433(this.field_22793, descText, ahX + 32, rowY + 14, 0xBBBBBB, false);

                // Cancel Button
                boolean canCancel = (a.currentBid == 0 && secs > 0);
                drawMinecraftButton(guiGraphics, ahX + 195, rowY + 6, 30, 16, canCancel);
                guiGraphics.method_25300(this.field_22793, "X", ahX + 210, rowY + 10, canCancel ? 0xFFFF2222 : 0xFF7A7A7A);
                idx++;
            }
            // 4. My Bids
            for (AHDatabaseManager.AuctionListing a : this.myBids) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + 234, rowY + 28, 0x90000000);
                drawOutline(guiGraphics, ahX + 6, rowY, 228, 28, 0xFF606060);

                class_1799 stack = a.getItemStack();
                guiGraphics.method_51445(stack, ahX + 10, rowY + 6);
                guiGraphics.method_51431(this.field_22793, stack, ahX + 10, rowY + 6);

                String name = stack.method_7964().getString();
                String truncName = this.field_22793.method_27523(name, 90);
                if (truncName.length() < name.length()) truncName += "...";

                // Each bid row is titled in green with the highest suffix when the local player
                // leads, or in red with the outbid suffix otherwise. Bid rows have no cancel
                // button.
                boolean isHighest = (a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667()));
                String titleSuffix = isHighest ? class_2561.method_43471("welrolin.gui.bid_highest_suffix").getString() : class_2561.method_43471("welrolin.gui.bid_outbid_suffix").getString();
                int titleColor = isHighest ? 0xFF55FF55 : 0xFFFF5555;
                guiGraphics.method_51433(this.field_22793, truncName + titleSuffix, ahX + 32, rowY + 4, titleColor, false);

                long secs = a.getSecondsRemaining();
                String timeStr = (secs <= 0) ? class_2561.method_43471("welrolin.gui.ended").getString() :
                        class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                // The bid line prints currentBid as is, without the fallback to the start price
                // that the auction rows use.
                String descText = class_2561.method_43469("welrolin.gui.my_listing_bid_desc", a.currentBid, a.currencyGroup, timeStr).getString();
                guiGraphics.method_51433(this.field_22793, descText, ahX + 32, rowY + 14, 0xBBBBBB, false);
                idx++;
            }

        } else if (currentTab == 3) { // Inbox
            if (this.inboxMessages.isEmpty()) {
                guiGraphics.method_27534(this.field_22793, class_2561.method_43471("welrolin.gui.inbox_empty"), ahX + 120, this.field_2800 + 100, 0x888888);
                return;
            }

            // Only the first five messages are drawn; the list has no scroll state.
            for (int i = 0; i < Math.min(this.inboxMessages.size(), 5); i++) {
                AHDatabaseManager.InboxMessage m = this.inboxMessages.get(i);
                int rowY = startY + i * 30;
                guiGraphics.method_25294(ahX + 6, rowY, ahX + 234, rowY + 28, 0x90000000);
                // Claimed messages get a darker outline and grey text.
                drawOutline(guiGraphics, ahX + 6, rowY, 228, 28, m.isClaimed ? 0xFF555555 : 0xFF606060);

                // An SNBT item string takes priority for the icon. A message without one but with
                // a positive currency amount shows a class_1802.field_8687 stack; otherwise no
                // icon is drawn.
                if (m.itemSnbt != null && !m.itemSnbt.isEmpty()) {
                    class_1799 rewardStack = AHDatabaseManager.snbtToItem(m.itemSnbt);
                    guiGraphics.method_51445(rewardStack, ahX + 10, rowY + 6);
                } else if (m.currencyAmount > 0) {
                    class_1799 coinStack = new class_1799(class_1802.field_8687);
                    guiGraphics.method_51445(coinStack, ahX + 10, rowY + 6);
                }

                String msgText = m.messageText;
                // Text over 32 characters is cut to 30 plus an ellipsis.
                if (msgText.length() > 32) msgText = msgText.substring(0, 30) + "...";
                guiGraphics.method_51433(this.field_22793, msgText, ahX + 32, rowY + 6, m.isClaimed ? 0x888888 : 0xFFFFFF, false);

                // A new SimpleDateFormat is built for each row on each frame; it formats in the
                // JVM's default time zone as month-day and 24-hour time.
                String dateStr = new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.createdAt.getTime()));
                guiGraphics.method_51433(this.field_22793, dateStr, ahX + 32, rowY + 16, 0x888888, false);
            }
        }
    }

    /**
     * Draws the overlay named by activeOverlay, then the category or currency dropdown if one is
     * open. The pose is pushed and moved 300 units forward first so the overlay covers items
     * rendered by the slot and card passes, and it is popped at the end; an early return would
     * leave the pose stack unbalanced.
     */
    private void renderOverlays(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_51448().method_22903();
        guiGraphics.method_51448().method_46416(0, 0, 300);

        // The default box origin centres a 200 by 100 rectangle in the area field_2792 by
        // field_2779. Overlays taller than 100 extend further down. Overlay 4, which is 230 wide,
        // computes its own origin, and method_25402 uses the same formulas for hit tests.
        int x = this.field_2776 + this.field_2792 / 2 - 100;
        int y = this.field_2800 + this.field_2779 / 2 - 50;

        if (activeOverlay != 0) {
            // The full-screen dim is skipped when only the category dropdown is open.
            guiGraphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);
        }

        // Listing setup: price per item, currency button, average-price hint, duration cycler,
        // anonymity toggle, auto-refill toggle, then Next and Cancel. Each button rectangle here
        // has a matching hit box in method_25402.
        if (activeOverlay == 1) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 135);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.list_item_market"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            // selectedListingSlot is read live on each frame, so the preview shows the slot's
            // current stack and count.
            class_1799 stack = selectedListingSlot.method_7677();
            guiGraphics.method_51445(stack, x + 15, y + 25);
            guiGraphics.method_51431(field_22793, stack, x + 15, y + 25);

            guiGraphics.method_51433(field_22793, stack.method_7964().getString(), x + 38, y + 29, WarehouseTheme.activeTheme.textColor, false);

            guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.price_each"), x + 15, y + 50, WarehouseTheme.activeTheme.textColor, false);
            // The shared price field is repositioned and resized on each frame because overlays 1,
            // 8 and 10 place it differently.
            priceInput.method_46421(x + 80);
            priceInput.method_46419(y + 48);
            priceInput.method_25358(50);
            priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            drawMinecraftButton(guiGraphics, x + 135, y + 48, 50, 12, true);
            guiGraphics.method_25300(field_22793, selectedCurrency, x + 160, y + 50, 0xFFFFFF);

            // The average lookup is keyed by the registry id and the currency selected now, so
            // switching currency changes the hint.
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
            if (avgPrice > 0) {
                // The allowed band runs from half to one and a half times the average, using floor
                // and ceil, with a floor of 1. Example: an average of 100 gives 50 to 150, and an
                // average of 1.2 gives 1 to 2. openConfirmListingOverlay enforces the same band.
                long minPrice = Math.max(1, (long) Math.floor(avgPrice * 0.5));
                long maxPrice = (long) Math.ceil(avgPrice * 1.5);
                String avgText = class_2561.method_43469("welrolin.gui.avg_price_range", avgPrice, minPrice, maxPrice).getString();
                guiGraphics.method_51433(field_22793, avgText, x + 15, y + 68, 0x664400, false);
            } else {
                guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.avg_price_none"), x + 15, y + 68, WarehouseTheme.activeTheme.textInactiveColor, false);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 82, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43469("welrolin.gui.hours", listingDurationHours), x + 55, y + 85, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 100, y + 82, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471(listAnonymously ? "welrolin.gui.anonymous" : "welrolin.gui.public"), x + 140, y + 85, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 15, y + 98, 165, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471(autoRefill ? "welrolin.gui.auto_refill_on" : "welrolin.gui.auto_refill_off"), x + 97, y + 101, autoRefill ? 0xFF55FF55 : 0xFFFF5555);

            drawMinecraftButton(guiGraphics, x + 15, y + 116, 80, 12, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.next"), x + 55, y + 118, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 100, y + 116, 80, 12, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.cancel"), x + 140, y + 118, 0xFFFFFF);
        } else if (activeOverlay == 2) {
            // Confirm listing: summary lines for item and count, price, duration and fee, then
            // Confirm and Cancel.
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_25300(field_22793, "§lConfirm Listing", x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            // The parse has no guard. It holds because openConfirmListingOverlay reaches state 2
            // only after a successful parse, and it hides the field, which the key and char
            // handlers do not feed in state 2.
            long price = Long.parseLong(priceInput.method_1882());
            // The fee is hours times listingFeePerHour, rounded up; with a fractional rate, 3
            // hours at 2.5 gives 7.5 and shows 8.
            long fee = (long) Math.ceil(listingDurationHours * ModConfig.get().listingFeePerHour);

            List<String> text = new ArrayList<>();
            text.add(class_2561.method_43469("welrolin.gui.confirm_listing_question", stack.method_7964(), stack.method_7947()).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_listing_price", price, selectedCurrency).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_listing_duration", listingDurationHours).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_listing_fee", fee, selectedCurrency).getString());

            for (int i = 0; i < text.size(); i++) {
                guiGraphics.method_25300(field_22793, text.get(i), x + 100, y + 25 + i * 11, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.confirm"), x + 55, y + 81, 0xFF55FF55);

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.cancel"), x + 145, y + 81, 0xFFFF5555);
        } else if (activeOverlay == 3) {
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_25300(field_22793, "§lConfirm Purchase", x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            // Purchase confirmation for a sale listing; the body is drawn only while
            // selectedListing is set.
            if (selectedListing != null) {
                class_1799 stack = selectedListing.getItemStack();
                int qtyToBuy = 1;
                // The quantity is re-read and clamped on each frame. Text that is not a number
                // counts as 1, values above the remaining stock are cut to it, and values below 1
                // count as 1. Server sell listings have no upper bound.
                try {
                    qtyToBuy = Integer.parseInt(purchaseQtyField.method_1882());
                } catch (NumberFormatException ignored) {}

                int maxAvailable = selectedListing.quantity - selectedListing.soldQuantity;
                boolean isInfinite = selectedListing.isServerOrder && !selectedListing.isBuyOrder;
                if (!isInfinite) {
                    if (qtyToBuy > maxAvailable) {
                        qtyToBuy = maxAvailable;
                        // Writing the clamped value back keeps the field and confirmPurchase in
                        // agreement; typing 50 against 12 remaining turns the text into 12.
                        purchaseQtyField.method_1852(String.valueOf(maxAvailable));
                    } else if (qtyToBuy < 1) {
                        qtyToBuy = 1;
                    }
                } else {
                    if (qtyToBuy < 1) qtyToBuy = 1;
                }

                // The total is quantity times unit price; 12 at 15 each shows 180.
                long total = qtyToBuy * selectedListing.priceEach;

                guiGraphics.method_27534(field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_item", stack.method_7964()), x + 100, y + 22, WarehouseTheme.activeTheme.textColor);
                guiGraphics.method_27534(field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_price", selectedListing.priceEach, selectedListing.currencyGroup), x + 100, y + 33, WarehouseTheme.activeTheme.textColor);

                // Both branches draw the same label and field; the unlimited case uses a wider
                // field and omits the / max suffix.
                if (selectedListing.isServerOrder && !selectedListing.isBuyOrder) {
                    guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.qty_to_buy"), x + 35, y + 48, WarehouseTheme.activeTheme.textColor, false);
                    purchaseQtyField.method_46421(x + 95);
                    purchaseQtyField.method_46419(y + 46);
                    purchaseQtyField.method_25358(65);
                    purchaseQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                } else {
                    guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.qty_to_buy"), x + 35, y + 48, WarehouseTheme.activeTheme.textColor, false);
                    purchaseQtyField.method_46421(x + 95);
                    purchaseQtyField.method_46419(y + 46);
                    purchaseQtyField.method_25358(40);
                    purchaseQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                    guiGraphics.method_51433(field_22793, "/ " + maxAvailable, x + 140, y + 48, 0x606060, false);
                }

                guiGraphics.method_27534(field_22793, class_2561.method_43469("welrolin.gui.confirm_purchase_total", total, selectedListing.currencyGroup), x + 100, y + 64, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.method_25300(field_22793, "Buy Now", x + 55, y + 81, 0xFF55FF55);

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.cancel"), x + 145, y + 81, 0xFFFF5555);
        } else if (activeOverlay == 4) {
            // Buy-order setup uses a wider 230 by 100 box centred at its own origin; the currency
            // dropdown and method_25402 recompute this same origin.
            int w_buy = 230;
            int h_buy = 100;
            int x_buy = this.field_2776 + this.field_2792 / 2 - w_buy / 2;
            int y_buy = this.field_2800 + this.field_2779 / 2 - h_buy / 2;

            drawMinecraftPanel(guiGraphics, x_buy, y_buy, w_buy, h_buy);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.place_buy_order_title"), x_buy + w_buy / 2, y_buy + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            guiGraphics.method_51445(stack, x_buy + 15, y_buy + 22);
            guiGraphics.method_51431(field_22793, stack, x_buy + 15, y_buy + 22);
            guiGraphics.method_51433(field_22793, stack.method_7964().getString(), x_buy + 38, y_buy + 26, WarehouseTheme.activeTheme.textColor, false);

            guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.qty"), x_buy + 15, y_buy + 45, WarehouseTheme.activeTheme.textColor, false);
            buyOrderQtyField.method_46421(x_buy + 40);
            buyOrderQtyField.method_46419(y_buy + 43);
            buyOrderQtyField.method_25358(30);
            buyOrderQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.price_each"), x_buy + 76, y_buy + 45, WarehouseTheme.activeTheme.textColor, false);
            buyOrderPriceField.method_46421(x_buy + 132);
            buyOrderPriceField.method_46419(y_buy + 43);
            buyOrderPriceField.method_25358(45);
            buyOrderPriceField.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            // The currency button spans x_buy+182 to +217. The dropdown opens under it at
            // x_buy+157, so its 60 px width ends at the button's right edge.
            drawMinecraftButton(guiGraphics, x_buy + 182, y_buy + 43, 35, 12, true);
            guiGraphics.method_25300(field_22793, selectedCurrency, x_buy + 200, y_buy + 45, 0xFFFFFF);

            // Navigation next/cancel
            drawMinecraftButton(guiGraphics, x_buy + 15, y_buy + 75, 95, 14, true);
            guiGraphics.method_25300(field_22793, "Next", x_buy + 62, y_buy + 78, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x_buy + 120, y_buy + 75, 95, 14, true);
            guiGraphics.method_25300(field_22793, "Cancel", x_buy + 167, y_buy + 78, 0xFFFFFF);

        } else if (activeOverlay == 5) {
            // Buy-order confirm: the item, quantity and price line, and the total, then Place
            // Order and Cancel.
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_25300(field_22793, "§lConfirm Buy Order", x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            // Both fields are parsed without a guard, which relies on openConfirmBuyOrderOverlay
            // having checked them and hidden them before setting state 5.
            int qty = Integer.parseInt(buyOrderQtyField.method_1882());
            long price = Long.parseLong(buyOrderPriceField.method_1882());
            // The total shown is quantity times price each; 16 at 40 shows 640.
            long total = qty * price;

            List<String> text = new ArrayList<>();
            text.add(class_2561.method_43469("welrolin.gui.confirm_buy_order_question", stack.method_7964()).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_buy_order_details", qty, price, selectedCurrency).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_buy_order_total", total, selectedCurrency).getString());

            for (int i = 0; i < text.size(); i++) {
                guiGraphics.method_25300(field_22793, text.get(i), x + 100, y + 28 + i * 12, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.place_order"), x + 55, y + 81, 0xFF55FF55);

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.cancel"), x + 145, y + 81, 0xFFFF5555);
        } else if (activeOverlay == 6) {
            // Action choice, opened by right-clicking a slot, offers sell listing, buy order,
            // auction or cancel. The grey rectangle 2 px outside the panel frames it, and the
            // panel is 120 tall.
            guiGraphics.method_25294(x - 2, y - 2, x + 202, y + 122, 0xFF8B8B8B);
            drawMinecraftPanel(guiGraphics, x, y, 200, 120);
            guiGraphics.method_25300(field_22793, "§lNew Order", x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            // Draw item icon and name
            class_1799 stack = selectedListingSlot != null ? selectedListingSlot.method_7677() : class_1799.field_8037;
            if (!stack.method_7960()) {
                guiGraphics.method_51445(stack, x + 92, y + 22);
                String itemName = stack.method_7964().getString();
                String truncItemName = this.field_22793.method_27523(itemName, 160);
                if (truncItemName.length() < itemName.length()) truncItemName += "...";
                guiGraphics.method_25300(field_22793, truncItemName, x + 100, y + 42, WarehouseTheme.activeTheme.textColor);
            }

            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.choose_listing_type"), x + 100, y + 55, WarehouseTheme.activeTheme.textInactiveColor);

            // Buttons row 1
            drawMinecraftButton(guiGraphics, x + 10, y + 68, 85, 14, true);
            String sellText = class_2561.method_43471("welrolin.gui.sell_listing_btn").getString();
            // Labels are centred by hand: the button's left edge plus half its 85 px width, minus
            // half the text width.
            guiGraphics.method_51433(field_22793, sellText, x + 10 + 42 - this.field_22793.method_1727(sellText) / 2, y + 68 + 3, 0xFFFF9900, true);

            drawMinecraftButton(guiGraphics, x + 105, y + 68, 85, 14, true);
            String buyText = class_2561.method_43471("welrolin.gui.buy_order_btn").getString();
            guiGraphics.method_51433(field_22793, buyText, x + 105 + 43 - this.field_22793.method_1727(buyText) / 2, y + 68 + 3, 0xFF55FF55, true);

            // Buttons row 2
            drawMinecraftButton(guiGraphics, x + 10, y + 86, 85, 14, true);
            String auctionText = class_2561.method_43471("welrolin.gui.auction_btn").getString();
            guiGraphics.method_51433(field_22793, auctionText, x + 10 + 42 - this.field_22793.method_1727(auctionText) / 2, y + 86 + 3, 0xFFFFD700, true);

            drawMinecraftButton(guiGraphics, x + 105, y + 86, 85, 14, true);
            String cancelText = class_2561.method_43471("welrolin.gui.cancel_btn").getString();
            guiGraphics.method_51433(field_22793, cancelText, x + 105 + 43 - this.field_22793.method_1727(cancelText) / 2, y + 86 + 3, 0xFFFF5555, true);
        } else if (activeOverlay == 7) {
            // Fulfil confirmation for a buy order, selling from the slot that
            // openConfirmFulfillOverlay matched.
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_25300(field_22793, "§lFulfill Buy Order", x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            if (selectedListing != null && selectedListingSlot != null) {
                class_1799 stack = selectedListingSlot.method_7677();
                long price = selectedListing.priceEach;
                String currency = selectedListing.currencyGroup;
                // Server orders are capped only by the stack size; player orders are also capped
                // by what is still wanted. Example: a stack of 64 against an order for 10 with 4
                // filled gives 6.
                int maxAvailable = selectedListing.isServerOrder ? stack.method_7947() : Math.min(stack.method_7947(), selectedListing.quantity - selectedListing.soldQuantity);
                int qtyToFulfill = 1;
                // Same parse-and-clamp rule as overlay 3. An over-limit value is written back to
                // the field, which confirmFulfillBuyOrder then sends as is.
                try {
                    qtyToFulfill = Integer.parseInt(purchaseQtyField.method_1882());
                } catch (NumberFormatException ignored) {}
                if (qtyToFulfill > maxAvailable) {
                    qtyToFulfill = maxAvailable;
                    purchaseQtyField.method_1852(String.valueOf(maxAvailable));
                } else if (qtyToFulfill < 1) {
                    qtyToFulfill = 1;
                }
                long totalEarnings = qtyToFulfill * price;

                // Draw Qty field
                guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.qty_to_sell"), x + 35, y + 42, WarehouseTheme.activeTheme.textColor, false);
                purchaseQtyField.method_46421(x + 95);
                purchaseQtyField.method_46419(y + 40);
                purchaseQtyField.method_25358(40);
                purchaseQtyField.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                guiGraphics.method_51433(field_22793, "/ " + maxAvailable, x + 140, y + 42, 0x606060, false);

                // Draw expected earnings message
                guiGraphics.method_27534(field_22793,
                        class_2561.method_43469("welrolin.gui.fulfill_buy_order_earnings", totalEarnings, currency),
                        x + 100, y + 60, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.fulfill"), x + 55, y + 81, 0xFF55FF55);

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.cancel"), x + 145, y + 81, 0xFFFF5555);
        } else if (activeOverlay == 8) {
            // Auction setup mirrors the listing setup without the auto-refill row. Duration and
            // anonymity sit at y+86, Next and Cancel at y+104, and the click boxes for state 8 use
            // these same offsets.
            drawMinecraftPanel(guiGraphics, x, y, 200, 120);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.list_item_auction"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            guiGraphics.method_51445(stack, x + 15, y + 25);
            guiGraphics.method_51431(field_22793, stack, x + 15, y + 25);
            guiGraphics.method_51433(field_22793, stack.method_7964().getString(), x + 38, y + 29, WarehouseTheme.activeTheme.textColor, false);

            guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.start_price"), x + 15, y + 50, WarehouseTheme.activeTheme.textColor, false);
            priceInput.method_46421(x + 80);
            priceInput.method_46419(y + 48);
            priceInput.method_25358(50);
            priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);

            drawMinecraftButton(guiGraphics, x + 135, y + 48, 50, 12, true);
            guiGraphics.method_25300(field_22793, selectedCurrency, x + 160, y + 50, 0xFFFFFF);

            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);
            // Same half to one-and-a-half band as the listing overlay; openConfirmAuctionOverlay
            // applies it to the start price.
            if (avgPrice > 0) {
                long minPrice = Math.max(1, (long) Math.floor(avgPrice * 0.5));
                long maxPrice = (long) Math.ceil(avgPrice * 1.5);
                String avgText = class_2561.method_43469("welrolin.gui.avg_price_range", avgPrice, minPrice, maxPrice).getString();
                guiGraphics.method_51433(field_22793, avgText, x + 15, y + 68, 0x664400, false);
            } else {
                guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.avg_price_none"), x + 15, y + 68, WarehouseTheme.activeTheme.textInactiveColor, false);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 86, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43469("welrolin.gui.hours", listingDurationHours), x + 55, y + 89, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 100, y + 86, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471(listAnonymously ? "welrolin.gui.anonymous" : "welrolin.gui.public"), x + 140, y + 89, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 15, y + 104, 80, 12, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.next"), x + 55, y + 106, 0xFFFFFF);

            drawMinecraftButton(guiGraphics, x + 100, y + 104, 80, 12, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.cancel"), x + 140, y + 106, 0xFFFFFF);
        } else if (activeOverlay == 9) {
            // Auction confirm; like state 2, it parses priceInput without a guard after
            // openConfirmAuctionOverlay validated and hid it.
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_25300(field_22793, "§lConfirm Auction", x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            class_1799 stack = selectedListingSlot.method_7677();
            long price = Long.parseLong(priceInput.method_1882());
            long fee = (long) Math.ceil(listingDurationHours * ModConfig.get().listingFeePerHour);

            List<String> text = new ArrayList<>();
            text.add(class_2561.method_43469("welrolin.gui.confirm_auction_question", stack.method_7964(), stack.method_7947()).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_auction_price", price, selectedCurrency).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_listing_duration", listingDurationHours).getString());
            text.add(class_2561.method_43469("welrolin.gui.confirm_listing_fee", fee, selectedCurrency).getString());

            for (int i = 0; i < text.size(); i++) {
                guiGraphics.method_25300(field_22793, text.get(i), x + 100, y + 25 + i * 11, WarehouseTheme.activeTheme.textColor);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.confirm"), x + 55, y + 81, 0xFF55FF55);

            drawMinecraftButton(guiGraphics, x + 105, y + 78, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.cancel"), x + 145, y + 81, 0xFFFF5555);
        } else if (activeOverlay == 10) {
            // Bid entry for selectedAuction; the body is drawn only while an auction is selected.
            drawMinecraftPanel(guiGraphics, x, y, 200, 100);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.place_bid_title"), x + 100, y + 8, WarehouseTheme.activeTheme.textColor);

            if (selectedAuction != null) {
                class_1799 stack = selectedAuction.getItemStack();
                guiGraphics.method_51445(stack, x + 15, y + 22);
                guiGraphics.method_51431(field_22793, stack, x + 15, y + 22);
                guiGraphics.method_51433(field_22793, stack.method_7964().getString(), x + 38, y + 26, WarehouseTheme.activeTheme.textColor, false);

                long current = selectedAuction.currentBid > 0 ? selectedAuction.currentBid : selectedAuction.startPrice;
                // The minimum is the start price before any bid, otherwise the current bid plus
                // ModConfig's minBidIncrement; a bid of 200 with an increment of 10 gives 210.
                // openPlaceBidOverlay pre-fills the field with this value.
                long minBid = selectedAuction.currentBid > 0 ? current + ModConfig.get().minBidIncrement : selectedAuction.startPrice;

                guiGraphics.method_51439(field_22793, class_2561.method_43469("welrolin.gui.place_bid_current", current, selectedAuction.currencyGroup), x + 15, y + 42, WarehouseTheme.activeTheme.textColor, false);
                guiGraphics.method_51439(field_22793, class_2561.method_43469("welrolin.gui.place_bid_min", minBid, selectedAuction.currencyGroup), x + 15, y + 54, WarehouseTheme.activeTheme.textColor, false);

                guiGraphics.method_51439(field_22793, class_2561.method_43471("welrolin.gui.your_bid"), x + 15, y + 68, WarehouseTheme.activeTheme.textColor, false);
                priceInput.method_46421(x + 75);
                priceInput.method_46419(y + 66);
                priceInput.method_25358(60);
                priceInput.method_25394(guiGraphics, mouseX, mouseY, partialTick);
                guiGraphics.method_51433(field_22793, selectedAuction.currencyGroup, x + 140, y + 68, WarehouseTheme.activeTheme.textColor, false);
            }

            drawMinecraftButton(guiGraphics, x + 15, y + 80, 80, 14, true);
            guiGraphics.method_27534(field_22793, class_2561.method_43471("welrolin.gui.bid"), x + 55, y + 83, 0xFF55FF55);

            drawMinecraftButton(guiGraphics, x + 105, y + 80, 80, 14, true);
            guiGraphics.method_25300(field_22793, "Cancel", x + 145, y + 83, 0xFFFF5555);
        }

        // --- CATEGORY FILTER DROPDOWN ---
        if (categoryDropdownOpen && activeOverlay == 0 && (currentTab == 0 || currentTab == 1)) {
            // The dropdown hangs under the filter button at ahX+112, 30 px below the panel top,
            // with 12 px per entry plus 4 px of padding; method_25402 tests the same box. With the
            // seven default categories it is 88 px tall.
            int dropdownX = this.field_2776 + this.warehouseWidth + 112;
            int dropdownY = this.field_2800 + 30;
            int itemHeight = 12;
            int width = 80;
            int height = categories.size() * itemHeight + 4;

            WarehouseTheme theme = WarehouseTheme.activeTheme;
            drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, width, height);

            for (int i = 0; i < categories.size(); i++) {
                String cat = categories.get(i);
                int itemY = dropdownY + 2 + i * itemHeight;

                // Mouse hover effect
                boolean hovered = mouseX >= dropdownX && mouseX <= dropdownX + width && mouseY >= itemY && mouseY <= itemY + itemHeight;
                if (hovered) {
                    guiGraphics.method_25294(dropdownX + 2, itemY, dropdownX + width - 2, itemY + itemHeight, theme.panelShadow);
                }

                class_2561 displayName;
                // The seven built-in names map to translation keys under welrolin.category with
                // the name lowercased, and server-supplied names are shown literally. The same
                // rule appears in method_25402 and updateCategories.
                if (cat.equals("All") || cat.equals("Weapons") || cat.equals("Armor") || cat.equals("Tools") || cat.equals("Resources") || cat.equals("Blocks") || cat.equals("Uncategorized")) {
                    displayName = class_2561.method_43471("welrolin.category." + cat.toLowerCase());
                } else {
                    displayName = class_2561.method_43470(cat);
                }

                int textColor = hovered ? theme.textActiveColor : theme.textColor;
                guiGraphics.method_51439(field_22793, displayName, dropdownX + 6, itemY + 2, textColor, false);
            }
        }

        // --- CURRENCY SELECTION DROPDOWN ---
        if (currencyDropdownOpen && (activeOverlay == 1 || activeOverlay == 4 || activeOverlay == 8)) {
            // The currency dropdown's position depends on the overlay: under the buy-order panel's
            // currency button in state 4, otherwise at x+135, y+60, just below the currency button
            // of states 1 and 8.
            int dropdownX, dropdownY;
            if (activeOverlay == 4) {
                int w_buy = 230;
                int h_buy = 100;
                int x_buy = this.field_2776 + this.field_2792 / 2 - w_buy / 2;
                int y_buy = this.field_2800 + this.field_2779 / 2 - h_buy / 2;
                dropdownX = x_buy + 157;
                dropdownY = y_buy + 55;
            } else {
                dropdownX = x + 135;
                dropdownY = y + 60;
            }

            // getCurrencyTypes is called on each frame and again in the click handler; both calls
            // must give the same order for a click to pick the entry that was drawn.
            List<String> currencies = getCurrencyTypes();
            int itemHeight = 12;
            int height = currencies.size() * itemHeight + 4;
            int width = 60;

            drawMinecraftPanel(guiGraphics, dropdownX, dropdownY, width, height);

            for (int i = 0; i < currencies.size(); i++) {
                String curr = currencies.get(i);
                int itemY = dropdownY + 2 + i * itemHeight;
                boolean hovered = mouseX >= dropdownX && mouseX <= dropdownX + width && mouseY >= itemY && mouseY <= itemY + itemHeight;
                // The hovered entry is drawn blue with white text; the others are light grey with
                // dark text.
                guiGraphics.method_25294(dropdownX + 2, itemY, dropdownX + width - 2, itemY + itemHeight, hovered ? 0xFF5555FF : 0xFFC6C6C6);
                guiGraphics.method_51433(field_22793, curr, dropdownX + 6, itemY + 2, hovered ? 0xFFFFFF : 0x303030, false);
            }
        }

        // Pops the pose pushed at the top; every branch above falls through to here.
        guiGraphics.method_51448().method_22909();
    }

    /**
     * Chooses at most one tooltip, by priority: currency column, hovered slot, then the entry
     * under the mouse on the current tab, falling back to the base tooltip. Each branch returns
     * after drawing, so later branches cannot overwrite it. Nothing is shown while an overlay is
     * open.
     */
    @Override
    protected void method_2380(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        if (activeOverlay != 0) return;

        int x = this.field_2776;
        int y = this.field_2800;

        // 1. Side Currency tooltips
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        // These hover boxes must match renderSideCurrencyTab: a 75 px column left of the panel
        // with 26 px rows from y+20. Both loops iterate the same map and advance idx for each
        // entry, including entries drawn without an icon.
        if (!balances.isEmpty()) {
            int tabWidth = 75;
            int rowHeight = 26;
            int tabX = x - tabWidth;
            int tabY = y + 16;

            int idx = 0;
            for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
                String groupName = entry.getKey();
                ClientCurrencyCache.Entry bal = entry.getValue();
                int iy = tabY + 4 + idx * rowHeight;

                if (mouseX >= tabX && mouseX <= x && mouseY >= iy && mouseY <= iy + rowHeight) {
                    List<class_2561> tooltip = new ArrayList<>();
                    tooltip.add(class_2561.method_43470("§6Currency Group: §l" + groupName.toUpperCase()));
                    tooltip.add(class_2561.method_43470("§7Warehouse: " + formatFullBalance(bal.warehouse)));
                    tooltip.add(class_2561.method_43470("§7Inventory: " + formatFullBalance(bal.inventory)));
                    // Balances appear in full with locale grouping, so 1234567 becomes 1,234,567
                    // in an English locale; the last line uses the entry's total().
                    tooltip.add(class_2561.method_43470("§aTotal: " + formatFullBalance(bal.total())));
                    guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                    return;
                }
                idx++;
            }
        }

        int ahX = this.field_2776 + this.warehouseWidth;
        int startY = this.field_2800 + 36;

        // Slot auction prices
        if (this.field_2787 != null && this.field_2787.method_7681()) {
            // The slot in field_2787, which the right-click handler also treats as the slot under
            // the mouse, gets its stack tooltip extended with a lock reason for locked warehouse
            // slots and an average-price line.
            class_1799 stack = this.field_2787.method_7677();
            List<class_2561> tooltip = new ArrayList<>(method_51454(stack));

            if (this.field_2787.field_7874 < this.field_2797.totalWarehouseSlots) {
                String key = this.field_2797.activeTab + ":" + this.field_2787.field_7874;
                if (this.field_2797.clientLockedSlots.containsKey(key)) {
                    String reason = this.field_2797.clientLockedSlots.get(key);
                    // The stored lock value follows a fixed prefix.
                    tooltip.add(class_2561.method_43470("§cListed on AH: " + reason));
                }
            }

            ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
            guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
            return;
        }

        // Card hit boxes repeat the grid geometry from renderTabContent, with inclusive edges.
        if (currentTab == 0 && !browseListings.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * 2;
            int totalItems = browseListings.size();
            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * 2 + k;
                if (itemIdx >= totalItems) break;
                int row = k / 2;
                int col = k % 2;
                int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + 108 && mouseY >= cardY && mouseY <= cardY + 36) {
                    AHDatabaseManager.Listing l = browseListings.get(itemIdx);
                    class_1799 stack = l.getItemStack();
                    // An empty stack falls through without a tooltip, and the loop goes on to the
                    // later cards, which do not overlap this one.
                    if (!stack.method_7960()) {
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43470("§eListing ID: " + l.id));
                        tooltip.add(class_2561.method_43470("§6Price each: " + l.priceEach + " " + l.currencyGroup));
                        // The role label combines the two flags: server plus buy order reads
                        // ServerBuys, server alone ServerSells, player buy order Buyer, and
                        // anything else Seller. An anonymous listing hides the name, and a server
                        // listing shows Server.
                        String role = l.isServerOrder ? (l.isBuyOrder ? "ServerBuys" : "ServerSells") : (l.isBuyOrder ? "Buyer" : "Seller");
                        String nameStr = l.anonymous ? "Anonymous" : (l.isServerOrder ? "Server" : l.sellerName);
                        tooltip.add(class_2561.method_43470("§b" + role + ": " + nameStr));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        } else if (currentTab == 1 && !activeAuctionsList.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * 2;
            int totalItems = activeAuctionsList.size();
            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * 2 + k;
                if (itemIdx >= totalItems) break;
                int row = k / 2;
                int col = k % 2;
                int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + 108 && mouseY >= cardY && mouseY <= cardY + 36) {
                    AHDatabaseManager.AuctionListing a = activeAuctionsList.get(itemIdx);
                    class_1799 stack = a.getItemStack();
                    if (!stack.method_7960()) {
                        List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                        tooltip.add(class_2561.method_43470("§eAuction ID: " + a.id));
                        long current = a.currentBid > 0 ? a.currentBid : a.startPrice;
                        tooltip.add(class_2561.method_43470("§6Current Bid: " + current + " " + a.currencyGroup));
                        long secs = a.getSecondsRemaining();
                        String timeStr = (secs <= 0) ? class_2561.method_43471("welrolin.gui.ended").getString() :
                                class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                        tooltip.add(class_2561.method_43470("§dTime Remaining: " + timeStr));
                        String sellerName = a.anonymous ? "Anonymous" : a.sellerName;
                        tooltip.add(class_2561.method_43470("§bSeller: " + sellerName));
                        ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        } else if (currentTab == 2 && mouseX >= ahX + 6 && mouseX <= ahX + 234) {
            // Row hover walks the four lists with one shared counter, in the same order and under
            // the same five-row cap as renderTabContent, so the row found matches the row drawn.
            int idx = 0;
            for (AHDatabaseManager.Listing l : myListings) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    class_1799 stack = l.getItemStack();
                    List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                    tooltip.add(class_2561.method_43470("§eListing ID: " + l.id));
                    tooltip.add(class_2561.method_43470("§bProgress: " + l.soldQuantity + " / " + l.quantity + " units sold."));
                    // Earnings are soldQuantity times priceEach; 3 sold at 25 shows 75.
                    tooltip.add(class_2561.method_43470("§6Earnings: " + (l.soldQuantity * l.priceEach) + " " + l.currencyGroup));
                    ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                    guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                    return;
                }
                idx++;
            }
            for (AHDatabaseManager.BuyOrder o : myBuyOrders) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    // As in the row drawing, the buy-order item comes from a new stack of the
                    // registry id; this tooltip starts with the id line rather than the stack's
                    // own lines.
                    class_1799 dummy = class_7923.field_41178.method_10223(new class_2960(o.itemId)).method_7854();
                    List<class_2561> tooltip = new ArrayList<>();
                    tooltip.add(class_2561.method_43470("§eBuy Order ID: " + o.id));
                    tooltip.add(dummy.method_7964());
                    tooltip.add(class_2561.method_43470("§bProgress: " + o.filledQuantity + " / " + o.quantity + " units bought."));
                    tooltip.add(class_2561.method_43470("§6Bid price: " + o.priceEach + " " + o.currencyGroup));
                    ClientAveragePriceCache.appendAveragePriceTooltip(dummy, tooltip);
                    guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                    return;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myAuctions) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    class_1799 stack = a.getItemStack();
                    List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                    tooltip.add(class_2561.method_43470("§eAuction ID: " + a.id));
                    long price = a.currentBid > 0 ? a.currentBid : a.startPrice;
                    tooltip.add(class_2561.method_43470("§6Current Bid: " + price + " " + a.currencyGroup));
                    long secs = a.getSecondsRemaining();
                    String timeStr = (secs <= 0) ? class_2561.method_43471("welrolin.gui.ended").getString() :
                            class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                    tooltip.add(class_2561.method_43470("§dTime Remaining: " + timeStr));
                    ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                    guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                    return;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myBids) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    class_1799 stack = a.getItemStack();
                    List<class_2561> tooltip = new ArrayList<>(method_51454(stack));
                    tooltip.add(class_2561.method_43470("§eAuction ID: " + a.id));
                    // For bids, the current bid is shown without the start-price fallback used for
                    // auctions.
                    tooltip.add(class_2561.method_43470("§6Current Bid: " + a.currentBid + " " + a.currencyGroup));
                    boolean isHighest = (a.currentBidderUuid != null && a.currentBidderUuid.equals(class_310.method_1551().field_1724.method_5667()));
                    tooltip.add(class_2561.method_43470(isHighest ? "§aStatus: Highest Bidder" : "§cStatus: Outbid"));
                    long secs = a.getSecondsRemaining();
                    String timeStr = (secs <= 0) ? class_2561.method_43471("welrolin.gui.ended").getString() :
                            class_2561.method_43469("welrolin.gui.time_left", secs / 3600, (secs % 3600) / 60).getString();
                    tooltip.add(class_2561.method_43470("§dTime Remaining: " + timeStr));
                    ClientAveragePriceCache.appendAveragePriceTooltip(stack, tooltip);
                    guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                    return;
                }
                idx++;
            }
        } else if (currentTab == 3 && !inboxMessages.isEmpty() && mouseX >= ahX + 6 && mouseX <= ahX + 234) {
            // Hover tests only the five drawn rows. A message with neither an item nor a positive
            // currency amount gets no tooltip.
            for (int i = 0; i < Math.min(inboxMessages.size(), 5); i++) {
                int rowY = startY + i * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    AHDatabaseManager.InboxMessage m = inboxMessages.get(i);
                    if (m.itemSnbt != null && !m.itemSnbt.isEmpty()) {
                        class_1799 rewardStack = AHDatabaseManager.snbtToItem(m.itemSnbt);
                        List<class_2561> tooltip = new ArrayList<>(method_51454(rewardStack));
                        if (m.isClaimed) {
                            tooltip.add(class_2561.method_43471("welrolin.gui.claimed"));
                        } else {
                            tooltip.add(class_2561.method_43471("welrolin.gui.click_to_claim"));
                        }
                        ClientAveragePriceCache.appendAveragePriceTooltip(rewardStack, tooltip);
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    } else if (m.currencyAmount > 0) {
                        List<class_2561> tooltip = new ArrayList<>();
                        tooltip.add(class_2561.method_43469("welrolin.gui.reward", m.currencyAmount, m.currencyGroup));
                        if (m.isClaimed) {
                            tooltip.add(class_2561.method_43471("welrolin.gui.claimed"));
                        } else {
                            tooltip.add(class_2561.method_43471("welrolin.gui.click_to_claim"));
                        }
                        guiGraphics.method_51434(this.field_22793, tooltip, mouseX, mouseY);
                        return;
                    }
                }
            }
        }
        super.method_2380(guiGraphics, mouseX, mouseY);
    }

    /**
     * Click routing in priority order: category dropdown, open overlay (which consumes every
     * click), warehouse tab strip, auction tabs, right-click on a slot, card selection, cancel
     * buttons, inbox rows, the search field, then the base handler. A matching region returns true
     * at once, so the first match wins.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Handle Category Filter Dropdown Selection
        if (categoryDropdownOpen && activeOverlay == 0 && (currentTab == 0 || currentTab == 1)) {
            int dropdownX = this.field_2776 + this.warehouseWidth + 112;
            int dropdownY = this.field_2800 + 30;
            int width = 80;
            int itemHeight = 12;
            int height = categories.size() * itemHeight + 4;

            // A click on a category row sets activeCategoryIndex, relabels the filter button and
            // resyncs. A click inside the box but between rows is swallowed.
            if (mouseX >= dropdownX && mouseX <= dropdownX + width && mouseY >= dropdownY && mouseY <= dropdownY + height) {
                for (int i = 0; i < categories.size(); i++) {
                    int itemY = dropdownY + 2 + i * itemHeight;
                    if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                        activeCategoryIndex = i;
                        String catName = categories.get(i);
                        class_2561 displayName;
                        if (catName.equals("All") || catName.equals("Weapons") || catName.equals("Armor") || catName.equals("Tools") || catName.equals("Resources") || catName.equals("Blocks") || catName.equals("Uncategorized")) {
                            displayName = class_2561.method_43471("welrolin.category." + catName.toLowerCase());
                        } else {
                            displayName = class_2561.method_43470(catName);
                        }
                        this.btnCategoryFilter.method_25355(class_2561.method_43469("welrolin.gui.category_filter", displayName));
                        requestDataSync();
                        categoryDropdownOpen = false;
                        return true;
                    }
                }
                return true;
            }

            // A click outside closes the dropdown unless it lands on the filter button itself.
            // That click reaches the button, whose toggle then closes the dropdown; closing it
            // here as well would let the toggle reopen it.
            boolean clickedButton = mouseX >= this.field_2776 + this.warehouseWidth + 112 && mouseX <= this.field_2776 + this.warehouseWidth + 112 + 60 && mouseY >= this.field_2800 + 18 && mouseY <= this.field_2800 + 18 + 12;
            if (!clickedButton) {
                categoryDropdownOpen = false;
            }
        }

        // Handle overlay clicks
        if (activeOverlay != 0) {
            int x = this.field_2776 + this.field_2792 / 2 - 100;
            int y = this.field_2800 + this.field_2779 / 2 - 50;

            // While the currency dropdown is open, every click is consumed: a click on an entry
            // picks that currency, and any other click just closes the dropdown.
            if (currencyDropdownOpen && (activeOverlay == 1 || activeOverlay == 4 || activeOverlay == 8)) {
                int dropdownX, dropdownY;
                if (activeOverlay == 4) {
                    int w_buy = 230;
                    int h_buy = 100;
                    int x_buy = this.field_2776 + this.field_2792 / 2 - w_buy / 2;
                    int y_buy = this.field_2800 + this.field_2779 / 2 - h_buy / 2;
                    dropdownX = x_buy + 157;
                    dropdownY = y_buy + 55;
                } else {
                    dropdownX = x + 135;
                    dropdownY = y + 60;
                }

                List<String> currencies = getCurrencyTypes();
                int width = 60;
                int itemHeight = 12;

                // Only the x range is checked before the rows, so a click past the last row closes
                // the dropdown without choosing.
                if (mouseX >= dropdownX && mouseX <= dropdownX + width) {
                    for (int i = 0; i < currencies.size(); i++) {
                        int itemY = dropdownY + 2 + i * itemHeight;
                        if (mouseY >= itemY && mouseY <= itemY + itemHeight) {
                            selectedCurrency = currencies.get(i);
                            currencyDropdownOpen = false;
                            return true;
                        }
                    }
                }
                currencyDropdownOpen = false;
                return true;
            }

            if (activeOverlay == 1) { // Create listing setup overlay
                // A click in the price field focuses it; any other click in the overlay clears its
                // focus before the buttons are tested.
                if (priceInput.method_25402(mouseX, mouseY, button)) {
                    priceInput.method_25365(true);
                    return true;
                } else {
                    // The boxes below match the buttons renderOverlays draws for state 1, for
                    // example the currency button at x+135 to x+185 and y+48 to y+60.
                    priceInput.method_25365(false);
                    // Currency dropdown
                    if (mouseX >= x + 135 && mouseX <= x + 185 && mouseY >= y + 48 && mouseY <= y + 60) {
                        currencyDropdownOpen = true;
                        return true;
                    }
                    // Duration cycler
                    if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 82 && mouseY <= y + 96) {
                        cycleListingDuration();
                        return true;
                    }
                    // Public/Anonymous toggle
                    if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 82 && mouseY <= y + 96) {
                        listAnonymously = !listAnonymously;
                        return true;
                    }
                    // Auto Refill toggle
                    if (mouseX >= x + 15 && mouseX <= x + 180 && mouseY >= y + 98 && mouseY <= y + 112) {
                        autoRefill = !autoRefill;
                        return true;
                    }
                    // Next button
                    if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 116 && mouseY <= y + 128) {
                        // Next validates the price and moves to state 2 only on success; otherwise
                        // the overlay stays as it is.
                        openConfirmListingOverlay();
                        return true;
                    }
                    // Cancel button
                    if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 116 && mouseY <= y + 128) {
                        cancelOverlay();
                        return true;
                    }
                }
            } else if (activeOverlay == 2) { // Create listing Confirm overlay
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) {
                    confirmListing();
                    return true;
                }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 3 || activeOverlay == 7) { // Buy Now Confirm setup / Fulfill Confirm setup
                // States 3 and 7 share the quantity field and the button layout; the left button
                // dispatches to purchase or fulfil by state.
                if (purchaseQtyField.method_25402(mouseX, mouseY, button)) {
                    purchaseQtyField.method_25365(true);
                    return true;
                } else {
                    purchaseQtyField.method_25365(false);
                }
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) {
                    if (activeOverlay == 7) {
                        confirmFulfillBuyOrder();
                    } else {
                        confirmPurchase();
                    }
                    return true;
                }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 4) { // Place Buy Order setup overlay
                // Reassigns x and y to the origin of the 230 px buy-order panel, as renderOverlays
                // computes it for state 4.
                int w_buy = 230; int h_buy = 100; x = this.field_2776 + this.field_2792 / 2 - w_buy / 2; y = this.field_2800 + this.field_2779 / 2 - h_buy / 2;
                if (buyOrderQtyField.method_25402(mouseX, mouseY, button)) {
                    buyOrderQtyField.method_25365(true);
                    return true;
                } else buyOrderQtyField.method_25365(false);

                if (buyOrderPriceField.method_25402(mouseX, mouseY, button)) {
                    buyOrderPriceField.method_25365(true);
                    return true;
                } else buyOrderPriceField.method_25365(false);

                // Currency dropdown
                if (mouseX >= x + 182 && mouseX <= x + 217 && mouseY >= y + 43 && mouseY <= y + 55) {
                    currencyDropdownOpen = true;
                    return true;
                }

                // Next
                if (mouseX >= x + 15 && mouseX <= x + 110 && mouseY >= y + 75 && mouseY <= y + 89) {
                    openConfirmBuyOrderOverlay();
                    return true;
                }

                // Cancel
                if (mouseX >= x + 120 && mouseX <= x + 215 && mouseY >= y + 75 && mouseY <= y + 89) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 5) { // Place Buy Order confirmation
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) {
                    confirmBuyOrder();
                    return true;
                }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 6) { // Action selection choice
                if (mouseX >= x + 10 && mouseX <= x + 95 && mouseY >= y + 68 && mouseY <= y + 82) {
                    // Each choice opens its setup overlay for the right-clicked slot; the openers
                    // return without changing state if the slot has become empty.
                    openListingSetupOverlay(selectedListingSlot);
                    return true;
                }
                if (mouseX >= x + 105 && mouseX <= x + 190 && mouseY >= y + 68 && mouseY <= y + 82) {
                    openBuyOrderSetupOverlay(selectedListingSlot);
                    return true;
                }
                if (mouseX >= x + 10 && mouseX <= x + 95 && mouseY >= y + 86 && mouseY <= y + 100) {
                    openAuctionSetupOverlay(selectedListingSlot);
                    return true;
                }
                if (mouseX >= x + 105 && mouseX <= x + 190 && mouseY >= y + 86 && mouseY <= y + 100) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 8) { // Create auction setup overlay
                // Start price input
                if (priceInput.method_25402(mouseX, mouseY, button)) {
                    priceInput.method_25365(true);
                    return true;
                } else {
                    priceInput.method_25365(false);
                    // Currency dropdown
                    if (mouseX >= x + 135 && mouseX <= x + 185 && mouseY >= y + 48 && mouseY <= y + 60) {
                        currencyDropdownOpen = true;
                        return true;
                    }
                    // Duration cycler
                    if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 86 && mouseY <= y + 100) {
                        cycleListingDuration();
                        return true;
                    }
                    // Public/Anonymous toggle
                    if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 86 && mouseY <= y + 100) {
                        listAnonymously = !listAnonymously;
                        return true;
                    }
                    // Next button
                    if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 104 && mouseY <= y + 116) {
                        openConfirmAuctionOverlay();
                        return true;
                    }
                    // Cancel button
                    if (mouseX >= x + 100 && mouseX <= x + 180 && mouseY >= y + 104 && mouseY <= y + 116) {
                        cancelOverlay();
                        return true;
                    }
                }
            } else if (activeOverlay == 9) { // Auction confirm setup
                if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 78 && mouseY <= y + 92) {
                    confirmAuction();
                    return true;
                }
                if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 78 && mouseY <= y + 92) {
                    cancelOverlay();
                    return true;
                }
            } else if (activeOverlay == 10) { // Place Bid overlay
                if (priceInput.method_25402(mouseX, mouseY, button)) {
                    priceInput.method_25365(true);
                    return true;
                } else {
                    priceInput.method_25365(false);

                    // Bid button
                    if (mouseX >= x + 15 && mouseX <= x + 95 && mouseY >= y + 80 && mouseY <= y + 94) {
                        // confirmPlaceBid sends only when the field parses; otherwise the overlay
                        // stays open.
                        confirmPlaceBid();
                        return true;
                    }
                    // Cancel button
                    if (mouseX >= x + 105 && mouseX <= x + 185 && mouseY >= y + 80 && mouseY <= y + 94) {
                        cancelOverlay();
                        return true;
                    }
                }
            }
            // Every click while an overlay is open is consumed, even one off the panel, so slots
            // and tabs beneath it cannot be used.
            return true;
        }

        // Warehouse tab clicks
        int tabY = this.field_2800 - 14;
        // The warehouse and auction tab strips share this 14 px band above the panel and are told
        // apart by x.
        if (mouseY >= tabY && mouseY <= tabY + 14) {
            // Left arrow box; the click is consumed even at offset 0, so it does not fall through.
            if (mouseX >= this.field_2776 + 6 && mouseX <= this.field_2776 + 18) {
                if (this.tabScrollOffset > 0) {
                    this.tabScrollOffset--;
                    playClickSound();
                }
                return true;
            }
            int rightArrowX = this.field_2776 + this.warehouseWidth - 18;
            if (mouseX >= rightArrowX && mouseX <= rightArrowX + 12) {
                // Same bound as the drawn arrow: scrolling stops once the last tab is inside the
                // window.
                if ((this.tabScrollOffset + this.maxVisibleTabs) < this.field_2797.unlockedTabs) {
                    this.tabScrollOffset++;
                    playClickSound();
                }
                return true;
            }

            int tabStartX = this.field_2776 + 20;
            int visibleCount = Math.min(this.field_2797.unlockedTabs - this.tabScrollOffset, this.maxVisibleTabs);
            for (int i = 0; i < visibleCount; i++) {
                int tx = tabStartX + i * 36;
                if (mouseX >= tx && mouseX <= tx + 34) {
                    // The absolute tab index goes to the server in a CHANGE_TAB packet. The screen
                    // does not set activeTab itself, and the highlighted tab follows the menu's
                    // activeTab.
                    int clickedTab = this.tabScrollOffset + i;
                    class_2540 buf = new class_2540(Unpooled.buffer());
                    buf.writeInt(clickedTab);
                    NetworkManager.sendToServer(ModPackets.CHANGE_TAB, buf);
                    playClickSound();
                    return true;
                }
            }
        }

        // Right panel Tab-clicks
        int ahX = this.field_2776 + this.warehouseWidth;
        if (mouseY >= tabY && mouseY <= tabY + 14) {
            // These hit boxes match the tab rectangles drawn by renderRightTabs.
            if (mouseX >= ahX + 6 && mouseX <= ahX + 51) {
                changeTab(0); return true;
            }
            if (mouseX >= ahX + 53 && mouseX <= ahX + 105) {
                changeTab(1); return true;
            }
            if (mouseX >= ahX + 107 && mouseX <= ahX + 171) {
                changeTab(2); return true;
            }
            if (mouseX >= ahX + 173 && mouseX <= ahX + 209) {
                changeTab(3); return true;
            }
        }

        // Right-click on a slot opens the action choice overlay
        if (button == 1 && this.field_2787 != null && this.field_2787.field_7874 < this.field_2797.totalWarehouseSlots + 36) {
            // Right-clicking a warehouse slot or one of the 36 slots after it opens the action
            // choice. Empty slots and locked warehouse slots swallow the click, so the base
            // handler does not see it.
            if (this.field_2787.method_7677().method_7960()) return true;
            // Cannot right-click if it's currently locked by an auction listing
            if (this.field_2787.field_7874 < this.field_2797.totalWarehouseSlots) {
                String key = this.field_2797.activeTab + ":" + this.field_2787.field_7874;
                if (this.field_2797.clientLockedSlots.containsKey(key)) return true;
            }
            // The slot is remembered so that the action choice and the setup overlay picked from
            // it act on this slot.
            selectedListingSlot = this.field_2787;
            activeOverlay = 6;
            return true;
        }

        // Tab 0 (Browse) list selection
        int startY = this.field_2800 + 36;
        if (currentTab == 0 && !browseListings.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * 2;
            int totalItems = browseListings.size();
            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * 2 + k;
                if (itemIdx >= totalItems) break;
                int row = k / 2;
                int col = k % 2;
                int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + 108 && mouseY >= cardY && mouseY <= cardY + 36) {
                    // Selecting a card only records it; method_25394 enables Buy Now or Fulfill
                    // Order on the next frame.
                    selectedListing = browseListings.get(itemIdx);
                    playClickSound();
                    return true;
                }
            }
        } else if (currentTab == 1 && !activeAuctionsList.isEmpty()) {
            int visibleRows = 4;
            int totalVisible = visibleRows * 2;
            int totalItems = activeAuctionsList.size();
            for (int k = 0; k < totalVisible; k++) {
                int itemIdx = browseScrollIndex * 2 + k;
                if (itemIdx >= totalItems) break;
                int row = k / 2;
                int col = k % 2;
                int cardX = (col == 0) ? ahX + 6 : ahX + 118;
                int cardY = startY + row * 38;
                if (mouseX >= cardX && mouseX <= cardX + 108 && mouseY >= cardY && mouseY <= cardY + 36) {
                    selectedAuction = activeAuctionsList.get(itemIdx);
                    // The bid button's enabled state is also set at once here, using the same test
                    // as method_25394.
                    btnPlaceBid.field_22763 = selectedAuction != null && selectedAuction.getSecondsRemaining() > 0 && !selectedAuction.sellerUuid.equals(class_310.method_1551().field_1724.method_5667());
                    playClickSound();
                    return true;
                }
            }
        }

        // Tab 2 (My Listings) Cancel Buttons
        if (currentTab == 2 && mouseX >= ahX + 195 && mouseX <= ahX + 225) {
            // Cancel hit boxes use the same shared row counter and order as the drawn rows, tested
            // against the X button's range rowY+6 to rowY+22.
            int idx = 0;
            for (AHDatabaseManager.Listing l : myListings) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                if (mouseY >= rowY + 6 && mouseY <= rowY + 22) {
                    cancelListing(l.id);
                    return true;
                }
                idx++;
            }
            for (AHDatabaseManager.BuyOrder o : myBuyOrders) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                if (mouseY >= rowY + 6 && mouseY <= rowY + 22) {
                    cancelBuyOrder(o.id);
                    return true;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myAuctions) {
                if (idx >= 5) break;
                int rowY = startY + idx * 30;
                if (mouseY >= rowY + 6 && mouseY <= rowY + 22) {
                    // A click on a greyed auction X is consumed without sending anything.
                    if (a.currentBid == 0 && a.getSecondsRemaining() > 0) {
                        cancelAuction(a.id);
                    }
                    return true;
                }
                idx++;
            }
            for (AHDatabaseManager.AuctionListing a : myBids) {
                if (idx >= 5) break;
                idx++;
            }
        }

        // Tab 3 (Inbox) Claim Item row selection
        if (currentTab == 3 && !inboxMessages.isEmpty() && mouseX >= ahX + 6 && mouseX <= ahX + 234) {
            for (int i = 0; i < Math.min(inboxMessages.size(), 5); i++) {
                int rowY = startY + i * 30;
                if (mouseY >= rowY && mouseY <= rowY + 28) {
                    AHDatabaseManager.InboxMessage m = inboxMessages.get(i);
                    // Only unclaimed messages can be selected; a click on a claimed row falls
                    // through to the later checks.
                    if (!m.isClaimed) {
                        selectedInboxMessage = m;
                        btnClaimInbox.field_22763 = true;
                        playClickSound();
                        return true;
                    }
                }
            }
        }

        // Search field click
        if ((currentTab == 0 || currentTab == 1) && this.searchField.method_25402(mouseX, mouseY, button)) {
            this.searchField.method_25365(true);
            return true;
        }
        // Any other click unfocuses the search field before the base handler runs.
        this.searchField.method_25365(false);
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Steps the duration through 1, 4, 6, 12, 24, 72 and 168 hours and then wraps to 1; any value
     * outside that list also goes to 1. Both setup overlays reset it to 24.
     */
    private void cycleListingDuration() {
        if (listingDurationHours == 1) listingDurationHours = 4;
        else if (listingDurationHours == 4) listingDurationHours = 6;
        else if (listingDurationHours == 6) listingDurationHours = 12;
        else if (listingDurationHours == 12) listingDurationHours = 24;
        else if (listingDurationHours == 24) listingDurationHours = 72;
        else if (listingDurationHours == 72) listingDurationHours = 168;
        else listingDurationHours = 1;
    }

    /**
     * While an overlay is open, ESC closes only the overlay, keys go to that overlay's own fields,
     * and anything else returns false without reaching the base handler.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (activeOverlay != 0) {
            if (keyCode == 256) { // ESC
                cancelOverlay();
                return true;
            }
            // priceInput serves states 1, 8 and 10, and purchaseQtyField serves states 3 and 7.
            if (activeOverlay == 1 || activeOverlay == 8 || activeOverlay == 10) {
                if (priceInput.method_25404(keyCode, scanCode, modifiers)) return true;
            } else if (activeOverlay == 3 || activeOverlay == 7) {
                if (purchaseQtyField.method_25404(keyCode, scanCode, modifiers)) return true;
            } else if (activeOverlay == 4) {
                if (buyOrderItemField.method_25404(keyCode, scanCode, modifiers)) return true;
                if (buyOrderQtyField.method_25404(keyCode, scanCode, modifiers)) return true;
                if (buyOrderPriceField.method_25404(keyCode, scanCode, modifiers)) return true;
            }
            return false;
        }

        if (currentTab == 0 || currentTab == 1) {
            // While the search field has focus, ESC just unfocuses it, and an accepted key such as
            // backspace resyncs the lists with the new text. Any other key returns false without
            // reaching the base handler, so typing does not trigger the base screen's key actions.
            if (this.searchField.method_25370()) {
                if (keyCode == 256) { // ESC
                    this.searchField.method_25365(false);
                    return true;
                }
                if (this.searchField.method_25404(keyCode, scanCode, modifiers)) {
                    requestDataSync();
                    return true;
                }
                return false;
            }
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Filters typed characters: the price and quantity fields accept digits only, which keeps
     * their text numeric for the parse calls. In states 1, 8 and 10 digits go to priceInput
     * whether or not it has focus; in states 3, 4 and 7 the focused field decides. The search
     * field resyncs the lists on each accepted character.
     */
    @Override
    public boolean method_25400(char codePoint, int modifiers) {
        if (activeOverlay == 1 || activeOverlay == 8 || activeOverlay == 10) {
            if (Character.isDigit(codePoint)) return priceInput.method_25400(codePoint, modifiers);
            return false;
        } else if (activeOverlay == 3 || activeOverlay == 7) {
            if (purchaseQtyField.method_25370() && Character.isDigit(codePoint)) {
                return purchaseQtyField.method_25400(codePoint, modifiers);
            }
            return false;
        } else if (activeOverlay == 4) {
            if (buyOrderItemField.method_25370()) return buyOrderItemField.method_25400(codePoint, modifiers);
            if (buyOrderQtyField.method_25370() && Character.isDigit(codePoint)) return buyOrderQtyField.method_25400(codePoint, modifiers);
            if (buyOrderPriceField.method_25370() && Character.isDigit(codePoint)) return buyOrderPriceField.method_25400(codePoint, modifiers);
            return false;
        }

        if ((currentTab == 0 || currentTab == 1) && this.searchField.method_25370()
                && this.searchField.method_25400(codePoint, modifiers)) {
            requestDataSync();
            return true;
        }
        return super.method_25400(codePoint, modifiers);
    }

    /**
     * Bevelled panel in the active theme: a fill, a one-pixel border, highlight lines on the top
     * and left inner edges, and shadow lines on the bottom and right.
     */
    private void drawMinecraftPanel(class_332 graphics, int x, int y, int w, int h) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + w, y + h, theme.panelBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
        graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
        graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
        graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
    }

    /**
     * 18 px slot frame in an inset style, with shadow on top and left and highlight on bottom and
     * right, the reverse of a panel.
     */
    private void drawMinecraftSlot(class_332 graphics, int x, int y) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + 18, y + 18, theme.slotBg);
        graphics.method_25294(x, y, x + 18, y + 1, theme.slotShadow);
        graphics.method_25294(x, y + 1, x + 1, y + 18, theme.slotShadow);
        graphics.method_25294(x, y + 17, x + 18, y + 18, theme.slotHighlight);
        graphics.method_25294(x + 17, y, x + 18, y + 18, theme.slotHighlight);
    }

    /**
     * Button face. An enabled button is raised like a panel; a disabled one swaps highlight and
     * shadow so it looks pressed in, and uses the disabled fill.
     */
    private void drawMinecraftButton(class_332 graphics, int x, int y, int w, int h, boolean enabled) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        graphics.method_25294(x, y, x + w, y + h, enabled ? theme.buttonBg : theme.buttonDisabledBg);
        drawOutline(graphics, x, y, w, h, theme.panelBorder);
        if (enabled) {
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
        } else {
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelShadow);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * An active tab is full height and paints a panel-coloured strip over its bottom edge and one
     * pixel below it, joining the tab to the panel underneath. An inactive tab starts 2 px lower
     * with an inset look.
     */
    private void drawMinecraftTab(class_332 graphics, int x, int y, int w, int h, boolean active) {
        WarehouseTheme theme = WarehouseTheme.activeTheme;
        if (active) {
            graphics.method_25294(x, y, x + w, y + h, theme.panelBg);
            drawOutline(graphics, x, y, w, h, theme.panelBorder);
            graphics.method_25294(x + 1, y + 1, x + w - 1, y + 2, theme.panelHighlight);
            graphics.method_25294(x + 1, y + 1, x + 2, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 1, x + w - 1, y + h - 1, theme.panelShadow);
            graphics.method_25294(x + 1, y + h - 1, x + w - 1, y + h + 1, theme.panelBg);
        } else {
            graphics.method_25294(x, y + 2, x + w, y + h, theme.buttonDisabledBg);
            drawOutline(graphics, x, y + 2, w, h - 2, theme.panelBorder);
            graphics.method_25294(x + 1, y + 3, x + w - 1, y + 4, theme.slotShadow);
            graphics.method_25294(x + 1, y + 3, x + 2, y + h - 1, theme.slotShadow);
            graphics.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, theme.panelHighlight);
            graphics.method_25294(x + w - 2, y + 3, x + w - 1, y + h - 1, theme.panelHighlight);
        }
    }

    /**
     * Draws a one-pixel border inside the w by h box; the side lines skip the corner pixels
     * already covered by the top and bottom lines.
     */
    private void drawOutline(class_332 graphics, int x, int y, int w, int h, int color) {
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y + 1, x + 1, y + h - 1, color);
        graphics.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * Formats milliseconds with the two largest units, truncating. 90,061,000 ms is 90,061 s,
     * 1,501 min, 25 h and 1 d, giving 1d 1h; 45,000 ms gives 45s. Zero or negative gives Expired.
     */
    private String formatRemainingTime(long ms) {
        if (ms <= 0) return "Expired";
        long secs = ms / 1000;
        long mins = secs / 60;
        long hours = mins / 60;
        long days = hours / 24;
        if (days > 0) return days + "d " + (hours % 24) + "h";
        if (hours > 0) return hours + "h " + (mins % 60) + "m";
        if (mins > 0) return mins + "m";
        return secs + "s";
    }

    /**
     * Labels here are placed relative to the panel's top-left, which is why the auction title uses
     * warehouseWidth alone. The inventory label sits 4 px below the warehouse rows, at 130 for 6
     * rows.
     */
    @Override
    protected void method_2388(@NotNull class_332 guiGraphics, int mouseX, int mouseY) {
        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.warehouse_storage"), 8, 6, WarehouseTheme.activeTheme.textColor, false);
        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.inventory"), 8, 18 + this.field_2797.rows * 18 + 4, WarehouseTheme.activeTheme.textColor, false);
        int ahX = this.warehouseWidth;
        guiGraphics.method_51439(this.field_22793, class_2561.method_43471("welrolin.gui.title"), ahX + 8, 6, WarehouseTheme.activeTheme.textColor, false);
    }

    /**
     * On the browse and auction tabs, the wheel moves one row of two cards per notch, with a
     * positive delta scrolling up. The index is clamped between 0 and the same maxScroll as
     * renderTabContent, and the event is consumed even at a limit.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double delta) {
        if ((currentTab == 0 || currentTab == 1) && activeOverlay == 0) {
            int totalItems = currentTab == 0 ? browseListings.size() : activeAuctionsList.size();
            int visibleRows = 4;
            int maxScroll = Math.max(0, (totalItems + 1) / 2 - visibleRows);
            if (delta > 0) {
                if (browseScrollIndex > 0) browseScrollIndex--;
            } else if (delta < 0) {
                if (browseScrollIndex < maxScroll) browseScrollIndex++;
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, delta);
    }

    /**
     * Draws the balance column 75 px to the left of the warehouse panel, with one 26 px row per
     * currency group plus 8 px of padding. A row's content is drawn only when its icon id resolves
     * to an item that is neither null nor class_1802.field_8162, but the row's space is still
     * reserved.
     */
    private void renderSideCurrencyTab(class_332 guiGraphics, int mouseX, int mouseY) {
        int x = this.field_2776;
        int y = this.field_2800;
        Map<String, ClientCurrencyCache.Entry> balances = ClientCurrencyCache.getBalances();
        if (balances.isEmpty()) return;

        int tabWidth = 75;
        int rowHeight = 26;
        int tabHeight = 8 + balances.size() * rowHeight;
        int tabX = x - tabWidth;
        int tabY = y + 16;

        drawMinecraftPanel(guiGraphics, tabX, tabY, tabWidth, tabHeight);
        // A one-pixel light grey strip over the seam joins the column to the warehouse panel.
        guiGraphics.method_25294(x - 1, tabY + 1, x, tabY + tabHeight - 1, 0xFFC6C6C6);

        int idx = 0;
        for (Map.Entry<String, ClientCurrencyCache.Entry> entry : balances.entrySet()) {
            String groupName = entry.getKey();
            ClientCurrencyCache.Entry bal = entry.getValue();
            if (bal.iconItem != null && !bal.iconItem.isEmpty()) {
                class_1792 item = class_7923.field_41178.method_10223(new class_2960(bal.iconItem));
                if (item != null && item != class_1802.field_8162) {
                    class_1799 iconStack = new class_1799(item);
                    int iy = tabY + 4 + idx * rowHeight;
                    guiGraphics.method_51445(iconStack, tabX + 4, iy + 4);
                    guiGraphics.method_51433(this.field_22793, "§7" + groupName.toUpperCase(), tabX + 24, iy + 3, WarehouseTheme.activeTheme.textColor, false);
                    // Uses the short form here; the tooltip in method_2380 shows the full figure.
                    String balText = formatBalance(bal.total());
                    guiGraphics.method_51433(this.field_22793, balText, tabX + 24, iy + 13, WarehouseTheme.activeTheme.textColor, false);
                }
            }
            idx++;
        }
    }

    /**
     * Compact form with one decimal from a thousand up: 1,500 gives 1.5k and 2,340,000 gives 2.3M.
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    private String formatBalance(long amount) {
        if (amount >= 1_000_000_000L) return String.format("%.1fB", amount / 1e9);
        if (amount >= 1_000_000L) return String.format("%.1fM", amount / 1e6);
        if (amount >= 1_000L) return String.format("%.1fk", amount / 1000.0);
        return String.valueOf(amount);
    }

    /**
     * Full number with the default locale's grouping separators.
     */
    private String formatFullBalance(long amount) {
        return NumberFormat.getInstance().format(amount);
    }

    /**
     * Switching tabs closes any overlay and the category dropdown, hides each overlay field, drops
     * all three selections and resyncs. browseScrollIndex is kept and clamped on the next draw.
     */
    private void changeTab(int tab) {
        currentTab = tab;
        activeOverlay = 0;
        categoryDropdownOpen = false;
        priceInput.method_1862(false);
        buyOrderItemField.method_1862(false);
        buyOrderQtyField.method_1862(false);
        buyOrderPriceField.method_1862(false);
        purchaseQtyField.method_1862(false);
        selectedListing = null;
        selectedInboxMessage = null;
        selectedAuction = null;
        playClickSound();
        requestDataSync();
    }

    /**
     * Opens state 1 for a non-empty slot with an empty price, a public listing, 24 hours and the
     * first currency from getCurrencyTypes; autoRefill keeps its last value.
     */
    private void openListingSetupOverlay(class_1735 source) {
        if (source.method_7677().method_7960()) return;
        this.selectedListingSlot = source;
        this.activeOverlay = 1;
        this.priceInput.method_1852("");
        this.priceInput.method_1862(true);
        this.listAnonymously = false;
        this.listingDurationHours = 24;
        List<String> list = getCurrencyTypes();
        // getCurrencyTypes falls back to a single entry, so index 0 exists.
        this.selectedCurrency = list.get(0);
        this.currencyDropdownOpen = false;
    }

    /**
     * Next step for a fixed-price listing. An empty, non-numeric or too-long value fails the parse
     * and leaves state 1 as it is, and zero or a negative price also does nothing. When an average
     * price is known, the price must lie in the half to one-and-a-half band, or the player gets a
     * chat message and stays; with no average, any positive price passes.
     */
    private void openConfirmListingOverlay() {
        long price;
        try {
            price = Long.parseLong(priceInput.method_1882());
        } catch (NumberFormatException e) {
            return;
        }
        if (price <= 0) return;

        class_1799 stack = selectedListingSlot.method_7677();
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);

        if (avgPrice > 0) {
            long minPrice = Math.max(1, (long) Math.floor(avgPrice * 0.5));
            long maxPrice = (long) Math.ceil(avgPrice * 1.5);
            if (price < minPrice || price > maxPrice) {
                // The local player is checked before the message is sent.
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_43496(class_2561.method_43470(
                            "§cPrice must be between " + minPrice + " and " + maxPrice + " (" + selectedCurrency + 
                            ") for +/- 50% of the average going price (" + String.format("%.1f", avgPrice) + ")."
                    ));
                }
                return;
            }
        }

        // Hiding the field before state 2 stops edits, so the unguarded parses in renderOverlays
        // and confirmListing read the validated text.
        priceInput.method_1862(false);
        activeOverlay = 2;
    }

    /**
     * Buy Now handler. A buy-order listing goes to the fulfil flow instead, and a sale opens state
     * 3 with the quantity preset to the remaining amount, quantity minus soldQuantity.
     */
    private void openConfirmPurchaseOverlay() {
        if (selectedListing == null) return;
        if (selectedListing.isBuyOrder) {
            openConfirmFulfillOverlay();
        } else {
            activeOverlay = 3;
            int maxQty = selectedListing.quantity - selectedListing.soldQuantity;
            purchaseQtyField.method_1852(String.valueOf(maxQty));
            purchaseQtyField.method_1862(true);
        }
    }

    /**
     * Opens state 4 for the slot's item with quantity 1, an empty price and the first currency.
     */
    private void openBuyOrderSetupOverlay(class_1735 source) {
        if (source.method_7677().method_7960()) return;
        this.selectedListingSlot = source;
        this.activeOverlay = 4;
        this.buyOrderQtyField.method_1852("1");
        this.buyOrderQtyField.method_1862(true);
        this.buyOrderPriceField.method_1852("");
        this.buyOrderPriceField.method_1862(true);
        List<String> list = getCurrencyTypes();
        this.selectedCurrency = list.get(0);
        this.currencyDropdownOpen = false;
    }

    /**
     * Both fields must parse and be positive before state 5 opens; hiding them freezes the values
     * that state 5 and confirmBuyOrder parse without a guard.
     */
    private void openConfirmBuyOrderOverlay() {
        int qty;
        long price;
        try {
            qty = Integer.parseInt(buyOrderQtyField.method_1882());
            price = Long.parseLong(buyOrderPriceField.method_1882());
        } catch (NumberFormatException e) {
            return;
        }
        if (qty <= 0 || price <= 0) return;

        buyOrderQtyField.method_1862(false);
        buyOrderPriceField.method_1862(false);
        activeOverlay = 5;
    }

    /**
     * Finds a stack of the ordered item to sell. With none, the player gets a chat message and no
     * overlay opens; otherwise state 7 opens on that slot with the quantity preset to the most
     * that can be sold.
     */
    private void openConfirmFulfillOverlay() {
        if (selectedListing == null) return;
        class_1735 matchSlot = findMatchingItemSlot(selectedListing.getItemStack());
        if (matchSlot == null) {
            class_310.method_1551().field_1724.method_43496(class_2561.method_43471("welrolin.message.no_item_to_sell"));
            return;
        }
        this.selectedListingSlot = matchSlot;
        this.activeOverlay = 7;
        int maxAvailable = selectedListing.isServerOrder ? matchSlot.method_7677().method_7947() : Math.min(matchSlot.method_7677().method_7947(), selectedListing.quantity - selectedListing.soldQuantity);
        purchaseQtyField.method_1852(String.valueOf(maxAvailable));
        purchaseQtyField.method_1862(true);
    }

    /**
     * Looks for a stack matching target by class_1799.method_31577, first in the warehouse slots,
     * skipping locked ones, then in the 36 menu slots after them, which have no lock check.
     * Returns the first hit in menu order, or null.
     */
    private class_1735 findMatchingItemSlot(class_1799 target) {
        for (class_1735 slot : this.field_2797.field_7761) {
            if (slot.field_7874 < this.field_2797.totalWarehouseSlots) {
                class_1799 stack = slot.method_7677();
                if (!stack.method_7960() && class_1799.method_31577(stack, target)) {
                    String key = this.field_2797.activeTab + ":" + slot.field_7874;
                    if (!this.field_2797.clientLockedSlots.containsKey(key)) {
                        return slot;
                    }
                }
            }
        }
        for (class_1735 slot : this.field_2797.field_7761) {
            if (slot.field_7874 >= this.field_2797.totalWarehouseSlots && slot.field_7874 < this.field_2797.totalWarehouseSlots + 36) {
                class_1799 stack = slot.method_7677();
                if (!stack.method_7960() && class_1799.method_31577(stack, target)) {
                    return slot;
                }
            }
        }
        return null;
    }

    /**
     * Currency choices come from the cached balances, else the configured currency groups, else
     * the single key c, so the list is not empty. The order follows the map's key order, which the
     * dropdown drawing and clicks rely on staying the same between calls.
     */
    private List<String> getCurrencyTypes() {
        List<String> list = new ArrayList<>(ClientCurrencyCache.getBalances().keySet());
        if (list.isEmpty()) {
            list.addAll(ModConfig.get().currencyGroups.keySet());
        }
        if (list.isEmpty()) list.add("c");
        return list;
    }

    /**
     * Same defaults as the listing setup, but opens state 8.
     */
    private void openAuctionSetupOverlay(class_1735 source) {
        if (source.method_7677().method_7960()) return;
        this.selectedListingSlot = source;
        this.activeOverlay = 8;
        this.priceInput.method_1852("");
        this.priceInput.method_1862(true);
        this.listAnonymously = false;
        this.listingDurationHours = 24;
        List<String> list = getCurrencyTypes();
        this.selectedCurrency = list.get(0);
        this.currencyDropdownOpen = false;
    }

    /**
     * Same validation as openConfirmListingOverlay, applied to the start price and leading to
     * state 9.
     */
    private void openConfirmAuctionOverlay() {
        long price;
        try {
            price = Long.parseLong(priceInput.method_1882());
        } catch (NumberFormatException e) {
            return;
        }
        if (price <= 0) return;

        class_1799 stack = selectedListingSlot.method_7677();
        String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
        double avgPrice = ClientAveragePriceCache.getAveragePrice(itemId, selectedCurrency);

        if (avgPrice > 0) {
            long minPrice = Math.max(1, (long) Math.floor(avgPrice * 0.5));
            long maxPrice = (long) Math.ceil(avgPrice * 1.5);
            if (price < minPrice || price > maxPrice) {
                if (class_310.method_1551().field_1724 != null) {
                    class_310.method_1551().field_1724.method_43496(class_2561.method_43470(
                            "§cPrice must be between " + minPrice + " and " + maxPrice + " (" + selectedCurrency + 
                            ") for +/- 50% of the average going price (" + String.format("%.1f", avgPrice) + ")."
                    ));
                }
                return;
            }
        }

        priceInput.method_1862(false);
        activeOverlay = 9;
    }

    /**
     * Opens state 10 with the bid field pre-filled with the minimum bid; the player can edit it
     * before sending.
     */
    private void openPlaceBidOverlay() {
        if (selectedAuction == null) return;
        this.activeOverlay = 10;
        long minBid = selectedAuction.currentBid > 0 ? selectedAuction.currentBid + ModConfig.get().minBidIncrement : selectedAuction.startPrice;
        this.priceInput.method_1852(String.valueOf(minBid));
        this.priceInput.method_1862(true);
    }

    /**
     * Returns to state 0 and hides each overlay field and the currency dropdown; the selections
     * and the chosen slot are left as they are. Each confirm method ends here after sending.
     */
    private void cancelOverlay() {
        activeOverlay = 0;
        priceInput.method_1862(false);
        buyOrderItemField.method_1862(false);
        buyOrderQtyField.method_1862(false);
        buyOrderPriceField.method_1862(false);
        purchaseQtyField.method_1862(false);
        currencyDropdownOpen = false;
    }

    /**
     * Sends CREATE_LISTING. The write order is the packet format the reading side must follow:
     * warehouse tab, slot index, price, currency, hours, anonymity, whether the slot lies past the
     * warehouse slots, and auto-refill.
     */
    private void confirmListing() {
        if (selectedListingSlot == null) return;
        long price = Long.parseLong(priceInput.method_1882());
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.writeInt(this.field_2797.activeTab);
        buf.writeInt(selectedListingSlot.method_34266());
        buf.writeLong(price);
        buf.method_10814(selectedCurrency);
        buf.writeInt(listingDurationHours);
        buf.writeBoolean(listAnonymously);
        buf.writeBoolean(selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots);
        buf.writeBoolean(autoRefill);

        NetworkManager.sendToServer(AHPackets.CREATE_LISTING, buf);
        cancelOverlay();
    }

    /**
     * Sends CREATE_AUCTION with the same fields as a listing minus auto-refill; the start price
     * comes from priceInput.
     */
    private void confirmAuction() {
        if (selectedListingSlot == null) return;
        long price = Long.parseLong(priceInput.method_1882());
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.writeInt(this.field_2797.activeTab);
        buf.writeInt(selectedListingSlot.method_34266());
        buf.writeLong(price);
        buf.method_10814(selectedCurrency);
        buf.writeInt(listingDurationHours);
        buf.writeBoolean(listAnonymously);
        buf.writeBoolean(selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots);

        NetworkManager.sendToServer(AHPackets.CREATE_AUCTION, buf);
        cancelOverlay();
    }

    /**
     * Sends PLACE_BID with the auction id and the typed amount; an unparsable field sends nothing
     * and keeps the overlay open.
     */
    private void confirmPlaceBid() {
        if (selectedAuction == null) return;
        long bidAmount;
        try {
            bidAmount = Long.parseLong(priceInput.method_1882());
        } catch (NumberFormatException e) {
            return;
        }

        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(selectedAuction.id);
        buf.writeLong(bidAmount);
        NetworkManager.sendToServer(AHPackets.PLACE_BID, buf);
        cancelOverlay();
    }

    /**
     * Sends an empty CLAIM_ALL_INBOX packet; the shown list changes only when receiveInboxMessages
     * is called.
     */
    private void claimAllInbox() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        NetworkManager.sendToServer(AHPackets.CLAIM_ALL_INBOX, buf);
    }

    /**
     * Sends CANCEL_AUCTION by id; the click handler first checks that there is no bid and that
     * time remains.
     */
    private void cancelAuction(String auctionId) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(auctionId);
        NetworkManager.sendToServer(AHPackets.CANCEL_AUCTION, buf);
    }

    /**
     * Buys from a sale listing by sending CREATE_BUY_ORDER with the listing item's registry id,
     * the clamped quantity, and the listing's unit price and currency. The quantity is clamped
     * from 1 to the remaining amount, with non-numbers read as 1; when nothing remains, the lower
     * clamp still sends 1.
     */
    private void confirmPurchase() {
        if (selectedListing == null) return;
        int qtyToBuy = 1;
        try {
            qtyToBuy = Integer.parseInt(purchaseQtyField.method_1882());
        } catch (NumberFormatException ignored) {}

        int maxAvailable = selectedListing.quantity - selectedListing.soldQuantity;
        if (qtyToBuy > maxAvailable) qtyToBuy = maxAvailable;
        if (qtyToBuy < 1) qtyToBuy = 1;

        String registryId = class_7923.field_41178.method_10221(selectedListing.getItemStack().method_7909()).toString();
        class_2540 buyBuf = new class_2540(Unpooled.buffer());
        buyBuf.method_10814(registryId);
        buyBuf.writeInt(qtyToBuy);
        buyBuf.writeLong(selectedListing.priceEach);
        buyBuf.method_10814(selectedListing.currencyGroup);

        NetworkManager.sendToServer(AHPackets.CREATE_BUY_ORDER, buyBuf);
        cancelOverlay();
    }

    /**
     * Sends CREATE_BUY_ORDER with the slot item's registry id, the quantity, the price each and
     * the selected currency; the fields were validated before state 5.
     */
    private void confirmBuyOrder() {
        if (selectedListingSlot == null) return;
        String itemId = class_7923.field_41178.method_10221(selectedListingSlot.method_7677().method_7909()).toString();
        int qty = Integer.parseInt(buyOrderQtyField.method_1882());
        long price = Long.parseLong(buyOrderPriceField.method_1882());

        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(itemId);
        buf.writeInt(qty);
        buf.writeLong(price);
        buf.method_10814(selectedCurrency);

        NetworkManager.sendToServer(AHPackets.CREATE_BUY_ORDER, buf);
        cancelOverlay();
    }

    /**
     * Sends FULFILL_BUY_ORDER with the listing id, whether it is a server order, the warehouse
     * tab, the slot index, whether the slot lies past the warehouse slots, and the quantity. The
     * quantity is read as typed; the state 7 render has already written any over-limit value back
     * as the maximum.
     */
    private void confirmFulfillBuyOrder() {
        if (selectedListing == null || selectedListingSlot == null) return;
        int qtyToFulfill = 1;
        try {
            qtyToFulfill = Integer.parseInt(purchaseQtyField.method_1882());
        } catch (NumberFormatException ignored) {}

        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(selectedListing.id);
        buf.writeBoolean(selectedListing.isServerOrder);
        buf.writeInt(this.field_2797.activeTab);
        buf.writeInt(selectedListingSlot.method_34266());
        buf.writeBoolean(selectedListingSlot.field_7874 >= this.field_2797.totalWarehouseSlots);
        buf.writeInt(qtyToFulfill);

        NetworkManager.sendToServer(AHPackets.FULFILL_BUY_ORDER, buf);
        cancelOverlay();
    }

    /**
     * Sends CANCEL_LISTING by id with no confirmation step.
     */
    private void cancelListing(String listingId) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(listingId);
        NetworkManager.sendToServer(AHPackets.CANCEL_LISTING, buf);
    }

    /**
     * Sends CANCEL_BUY_ORDER by id with no confirmation step.
     */
    private void cancelBuyOrder(String orderId) {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(orderId);
        NetworkManager.sendToServer(AHPackets.CANCEL_BUY_ORDER, buf);
    }

    /**
     * Sends CLAIM_INBOX with the selected message's numeric id; the selection is cleared once
     * receiveInboxMessages shows the message claimed or gone.
     */
    private void claimInboxMessage() {
        if (selectedInboxMessage == null) return;
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.writeInt(selectedInboxMessage.id);
        NetworkManager.sendToServer(AHPackets.CLAIM_INBOX, buf);
    }

    /**
     * Widgets are built in method_25426 and are null until then, which requestDataSync guards
     * against for the search field.
     */
    private class_342 searchField;
    private class_4185 btnCategoryFilter;
    private class_4185 btnSortCycle;
    private class_4185 btnBuyNow;
    private class_4185 btnPlaceBid;
    private class_4185 btnClaimInbox;
    private class_4185 btnClaimAllInbox;
    /**
     * Category names sent to the server. Index 0 is All, and updateCategories rebuilds the list
     * while keeping the chosen name.
     */
    private final List<String> categories = new ArrayList<>();
    /**
     * Index into categories; updateCategories keeps it in range.
     */
    private int activeCategoryIndex = 0;
    private boolean categoryDropdownOpen = false;

    /**
     * Sort mode from 0 to 2, cycled by cycleSort and mapped to a sort key in requestDataSync.
     */
    private int activeSortIndex = 0;
    private boolean sortAscending = false;
    /**
     * First visible row of the browse or auction grid; one row is two cards, and the same value
     * serves both tabs.
     */
    private int browseScrollIndex = 0;

    // Overlay State (0 = none, 1 = listing setup, 2 = confirm listing, 3 = confirm purchase, 4 = place buy-order setup, 5 = place buy-order confirm, 6 = action choice,
    // 7 = fulfill buy-order, 8 = auction setup, 9 = confirm auction, 10 = place bid)
    private int activeOverlay = 0;
    /**
     * Browse card chosen by a click. receiveBrowseListings replaces it with the matching fresh
     * object or clears it, and changeTab clears it.
     */
    private AHDatabaseManager.Listing selectedListing;
    private AHDatabaseManager.InboxMessage selectedInboxMessage;

    // Listing overlay widgets
    private class_1735 selectedListingSlot;
    private class_342 priceInput;
    private class_4185 btnDurationCycle;
    private class_4185 btnAnonymousToggle;
    /**
     * Duration for listings and auctions, one of the values cycleListingDuration steps through.
     */
    private int listingDurationHours = 24;
    private boolean listAnonymously = false;
    /**
     * Currency key for the listing, auction or buy order being set up; the setup openers reset it
     * to the first available currency.
     */
    private String selectedCurrency = "c";
    private boolean currencyDropdownOpen = false;

    // Buy Order overlay widgets
    private class_342 buyOrderItemField;
    private class_342 buyOrderQtyField;
    private class_342 buyOrderPriceField;

    // Purchase widgets
    private class_342 purchaseQtyField;

    /**
     * These lists are replaced whole by the receive methods; this class does not edit them in
     * place.
     */
    private List<AHDatabaseManager.Listing> browseListings = new ArrayList<>();
    private List<AHDatabaseManager.Listing> myListings = new ArrayList<>();
    private List<AHDatabaseManager.BuyOrder> myBuyOrders = new ArrayList<>();
    private List<AHDatabaseManager.InboxMessage> inboxMessages = new ArrayList<>();
    private List<String> serverOrders = new ArrayList<>();

    private List<AHDatabaseManager.AuctionListing> activeAuctionsList = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myAuctions = new ArrayList<>();
    private List<AHDatabaseManager.AuctionListing> myBids = new ArrayList<>();
    /**
     * Auction card chosen by a click; receiveAuctions keeps it in step with fresh data, and
     * changeTab clears it.
     */
    private AHDatabaseManager.AuctionListing selectedAuction;

    // Listing overlay widgets
    private boolean autoRefill = false;

    /**
     * Sizes the screen from the menu: warehouseWidth is 16 plus 18 per column, the full width adds
     * the 240 px auction panel, and the height is 116 plus 18 per row. Example: 9 columns and 6
     * rows give 178 + 240 = 418 by 224. maxVisibleTabs fits 38 px per tab in the column area with
     * a minimum of 3, so 9 columns give 162 / 38 = 4.
     */
    public AuctionHouseScreen(AuctionHouseMenu menu, class_1661 playerInventory, class_2561 title) {
        super(menu, playerInventory, title);
        this.playerInventory = playerInventory;

        this.warehouseWidth = 16 + menu.columns * 18;
        this.maxVisibleTabs = Math.max(3, (menu.columns * 18) / 38);

        // Auction house panel width of 240 pixel
        this.field_2792 = warehouseWidth + 240;
        this.field_2779 = 116 + menu.rows * 18;

        // Seeds the seven built-in categories so that requestDataSync has a valid index before the
        // server sends any.
        categories.add("All");
        categories.add("Weapons");
        categories.add("Armor");
        categories.add("Tools");
        categories.add("Resources");
        categories.add("Blocks");
        categories.add("Uncategorized");
    }

    /**
     * Asks the server for all four data sets at once. The browse and auction requests carry the
     * search text, category name, sort key and direction; the my-listings and inbox requests have
     * empty bodies. It runs on setup, on a tab change, on a filter or sort change, and on each
     * search edit.
     */
    private void requestDataSync() {
        class_2540 buf = new class_2540(Unpooled.buffer());
        buf.method_10814(searchField != null ? searchField.method_1882() : "");
        buf.method_10814(categories.get(activeCategoryIndex));
        // Sort index 0 sends start_time, 1 sends price and 2 sends time; cycleSort sets the
        // matching direction.
        String sortBy = "start_time";
        if (activeSortIndex == 1) sortBy = "price";
        if (activeSortIndex == 2) sortBy = "time";
        buf.method_10814(sortBy);
        buf.writeBoolean(sortAscending);
        NetworkManager.sendToServer(AHPackets.REQUEST_BROWSE, buf);

        // Fetch auction listings
        class_2540 auctionBuf = new class_2540(Unpooled.buffer());
        auctionBuf.method_10814(searchField != null ? searchField.method_1882() : "");
        auctionBuf.method_10814(categories.get(activeCategoryIndex));
        auctionBuf.method_10814(sortBy);
        auctionBuf.writeBoolean(sortAscending);
        NetworkManager.sendToServer(AHPackets.REQUEST_AUCTIONS, auctionBuf);

        NetworkManager.sendToServer(AHPackets.REQUEST_MY_LISTINGS, new class_2540(Unpooled.buffer()));
        NetworkManager.sendToServer(AHPackets.REQUEST_INBOX, new class_2540(Unpooled.buffer()));
    }

    /**
     * Replaces the browse list and keeps the selection pointing at the entry with the same id in
     * the new list, so indexOf in the highlight still finds it. If the id is gone, the selection
     * is cleared and Buy Now is disabled.
     */
    public void receiveBrowseListings(List<AHDatabaseManager.Listing> listings) {
        this.browseListings = listings;
        if (this.selectedListing != null) {
            boolean exists = false;
            for (AHDatabaseManager.Listing l : listings) {
                if (l.id.equals(this.selectedListing.id)) {
                    this.selectedListing = l;
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                this.selectedListing = null;
                this.btnBuyNow.field_22763 = false;
            }
        }
    }

    /**
     * Replaces all four my-listings lists at once; that tab has no selection to keep.
     */
    public void receiveMyListings(List<AHDatabaseManager.Listing> listings, List<AHDatabaseManager.BuyOrder> buyOrders, List<AHDatabaseManager.AuctionListing> playerAuctions, List<AHDatabaseManager.AuctionListing> playerBids) {
        this.myListings = listings;
        this.myBuyOrders = buyOrders;
        this.myAuctions = playerAuctions;
        this.myBids = playerBids;
    }

    /**
     * Same selection refresh as receiveBrowseListings, for auctions; the bid button's state is
     * recomputed on the next frame.
     */
    public void receiveAuctions(List<AHDatabaseManager.AuctionListing> auctions) {
        this.activeAuctionsList = auctions;
        if (this.selectedAuction != null) {
            boolean exists = false;
            for (AHDatabaseManager.AuctionListing a : auctions) {
                if (a.id.equals(this.selectedAuction.id)) {
                    this.selectedAuction = a;
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                this.selectedAuction = null;
            }
        }
    }

    /**
     * Keeps the inbox selection only if the same numeric id is still present and still unclaimed;
     * otherwise the selection is dropped and Claim Selection is disabled.
     */
    public void receiveInboxMessages(List<AHDatabaseManager.InboxMessage> messages) {
        this.inboxMessages = messages;
        if (this.selectedInboxMessage != null) {
            boolean exists = false;
            for (AHDatabaseManager.InboxMessage m : messages) {
                if (m.id == this.selectedInboxMessage.id) {
                    this.selectedInboxMessage = m;
                    exists = true;
                    break;
                }
            }
            if (!exists || this.selectedInboxMessage.isClaimed) {
                this.selectedInboxMessage = null;
                this.btnClaimInbox.field_22763 = false;
            }
        }
    }

    public void receiveServerOrders(List<String> orders) {
        this.serverOrders = orders;
    }

    /**
     * Filter button handler; method_25402 leaves clicks on the button itself to this toggle.
     */
    private void toggleCategoryDropdown() {
        this.categoryDropdownOpen = !this.categoryDropdownOpen;
    }

    /**
     * Rebuilds categories from the server names: the six fixed entries first, then new names in
     * the given order without duplicates, then Uncategorized last unless the server list already
     * added it. The previous selection is restored by name, falling back to All; a selected Food
     * missing from the new list resets the filter to All. The button label is refreshed, but no
     * resync is sent.
     */
    public void updateCategories(List<String> dbCategories) {
        // An out-of-range index is treated as All.
        String currentSelection = (activeCategoryIndex >= 0 && activeCategoryIndex < categories.size()) ? categories.get(activeCategoryIndex) : "All";
        categories.clear();
        categories.add("All");
        categories.add("Weapons");
        categories.add("Armor");
        categories.add("Tools");
        categories.add("Resources");
        categories.add("Blocks");
        for (String cat : dbCategories) {
            if (!categories.contains(cat)) {
                categories.add(cat);
            }
        }
        if (!categories.contains("Uncategorized")) {
            categories.add("Uncategorized");
        }

        // Restore previous selection index if it exists
        int newIndex = categories.indexOf(currentSelection);
        if (newIndex != -1) {
            activeCategoryIndex = newIndex;
        } else {
            activeCategoryIndex = 0;
        }
        
        // Update category button label
        String catName = categories.get(activeCategoryIndex);
        class_2561 displayName;
        if (catName.equals("All") || catName.equals("Weapons") || catName.equals("Armor") || catName.equals("Tools") || catName.equals("Resources") || catName.equals("Blocks") || catName.equals("Uncategorized")) {
            displayName = class_2561.method_43471("welrolin.category." + catName.toLowerCase());
        } else {
            displayName = class_2561.method_43470(catName);
        }
        btnCategoryFilter.method_25355(class_2561.method_43469("welrolin.gui.category_filter", displayName));
    }

    /**
     * Cycles through recent (descending), price (ascending) and expiry (ascending), relabels the
     * button and resyncs at once.
     */
    private void cycleSort() {
        activeSortIndex = (activeSortIndex + 1) % 3;
        if (activeSortIndex == 0) {
            btnSortCycle.method_25355(class_2561.method_43471("welrolin.gui.sort_recent"));
            sortAscending = false;
        } else if (activeSortIndex == 1) {
            btnSortCycle.method_25355(class_2561.method_43471("welrolin.gui.sort_price"));
            sortAscending = true;
        } else {
            btnSortCycle.method_25355(class_2561.method_43471("welrolin.gui.sort_expiry"));
            sortAscending = true;
        }
        requestDataSync();
    }

    /**
     * Shared click feedback for tab scrolls, tab picks, tab switches and card selections.
     */
    private void playClickSound() {
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
    }
}
