/*
 * Holds the fixed colours the warehouse screens draw with. Every field is a final constant, so
 * every instance carries identical values. byName ignores its argument and returns DEFAULT, so
 * selecting a theme by name has no visible effect.
 */
package com.rpgwarehouse.storage.client;

/** Colours (ARGB) of the warehouse and auction house screens. */
public class WarehouseTheme {
    /** The vanilla-looking grey panels. */
    public static final WarehouseTheme DEFAULT = new WarehouseTheme();

    /** Never null; set from the server's theme packet. */
    public static WarehouseTheme activeTheme = DEFAULT;

    /**
     * Initialised inline and final, so these values cannot be changed per instance.
     */
    public final int textColor = 0xFF404040;
    public final int textInactiveColor = 0xFF808080;
    public final int textActiveColor = 0xFFFFFF55;
    public final int panelBg = 0xFFC6C6C6;
    public final int panelBorder = 0xFF000000;
    public final int panelHighlight = 0xFFFFFFFF;
    public final int panelShadow = 0xFF555555;
    public final int slotBg = 0xFF8B8B8B;
    public final int slotShadow = 0xFF373737;
    public final int slotHighlight = 0xFFFFFFFF;
    public final int buttonBg = 0xFFC6C6C6;
    public final int buttonDisabledBg = 0xFF8B8B8B;

    /** The theme of that name; only the default theme exists, so every name (null too) gives it. */
    public static WarehouseTheme byName(String name) {
        return DEFAULT;
    }
}
