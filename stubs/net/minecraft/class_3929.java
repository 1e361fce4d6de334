// Stand-in for Minecraft's MenuScreens (class_3929): which screen to open for each menu type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3929 {
    private static final Map<class_3917<?>, class_3929.class_3930<?, ?>> SCREENS = new HashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type, class_3929.class_3930<M, U> provider) {
        // A second registration for a type silently replaces the first here, unlike the game's
        // MenuScreens, which throws on a duplicate registration.
        SCREENS.put(type, provider);
    }

    /** Builds the registered screen for the menu's type; null when none is registered. */
    @SuppressWarnings("unchecked")
    public static class_437 createScreen(class_3917<?> type, class_1703 menu, class_1661 inv, class_2561 title) {
        class_3929.class_3930<class_1703, class_437> provider = (class_3929.class_3930<class_1703, class_437>) SCREENS.get(type);
        return provider == null ? null : provider.create(menu, inv, title);
    }

    // Stand-in for MenuScreens.ScreenConstructor (class_3929.class_3930).
    @FunctionalInterface
    public interface class_3930<M extends class_1703, U extends class_437> {
        U create(M menu, class_1661 inv, class_2561 title);
    }
}
