package com.rpgwarehouse.storage.client;

/** Colours (ARGB) of the warehouse and auction house screens. */
public class WarehouseTheme {
    /** The vanilla-looking grey panels. */
    public static final WarehouseTheme DEFAULT = new WarehouseTheme(
            0xFF404040, 0xFF808080, 0xFFFFFF55,
            0xFFC6C6C6, 0xFF000000, 0xFFFFFFFF, 0xFF555555,
            0xFF8B8B8B, 0xFF373737, 0xFFFFFFFF,
            0xFFC6C6C6, 0xFF8B8B8B);

    /** Never null; set from the server's theme packet. */
    public static WarehouseTheme activeTheme = DEFAULT;

    public final int textColor;
    public final int textInactiveColor;
    public final int textActiveColor;
    public final int panelBg;
    public final int panelBorder;
    public final int panelHighlight;
    public final int panelShadow;
    public final int slotBg;
    public final int slotShadow;
    public final int slotHighlight;
    public final int buttonBg;
    public final int buttonDisabledBg;

    public WarehouseTheme(int textColor, int textInactiveColor, int textActiveColor,
                          int panelBg, int panelBorder, int panelHighlight, int panelShadow,
                          int slotBg, int slotShadow, int slotHighlight,
                          int buttonBg, int buttonDisabledBg) {
        this.textColor = textColor;
        this.textInactiveColor = textInactiveColor;
        this.textActiveColor = textActiveColor;
        this.panelBg = panelBg;
        this.panelBorder = panelBorder;
        this.panelHighlight = panelHighlight;
        this.panelShadow = panelShadow;
        this.slotBg = slotBg;
        this.slotShadow = slotShadow;
        this.slotHighlight = slotHighlight;
        this.buttonBg = buttonBg;
        this.buttonDisabledBg = buttonDisabledBg;
    }

    /** The theme of that name; only the default theme exists, so every name (null too) gives it. */
    public static WarehouseTheme byName(String name) {
        return DEFAULT;
    }
}
