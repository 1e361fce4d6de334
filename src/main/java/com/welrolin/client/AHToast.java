/*
 * Draws a notification with an orange title, a white description and an optional item icon on a
 * 160 by 32 background. It chooses its returned visibility value from the elapsed time.
 */
package com.welrolin.client;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_368;
import net.minecraft.class_374;

public class AHToast implements class_368 {
    private final class_2561 title;
    private final class_2561 description;
    private final class_1799 icon;

    public AHToast(class_2561 title, class_2561 description, class_1799 icon) {
        this.title = title;
        this.description = description;
        this.icon = icon;
    }

    @Override
    public class_368.class_369 method_1986(class_332 guiGraphics, class_374 toastComponent, long timeSinceLastRender) {
        // Render Toast background
        guiGraphics.method_25302(class_368.field_2207, 0, 0, 0, 0, 160, 32);
        
        // Title (orange)
        guiGraphics.method_51439(toastComponent.method_1995().field_1772, title, 30, 7, 0xFFFFA500, false);
        
        // Description
        guiGraphics.method_51439(toastComponent.method_1995().field_1772, description, 30, 18, 0xFFFFFFFF, false);
        
        // Render the item icon
        if (!icon.method_7960()) {
            guiGraphics.method_51445(icon, 8, 8);
        }

        // Below 5000 the toast returns field_2210. Example: at 4999 it returns field_2210, and
        // from 5000 on it returns field_2209.
        return timeSinceLastRender >= 5000L ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }
}
