// Stand-in for Minecraft's SharedSuggestionProvider (class_2172): permission check and suggestion matching.
package net.minecraft;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface class_2172 {
    /** hasPermission */
    boolean method_9259(int level);

    /** suggest: the candidates that start with what was typed (or whose part after a '_', '.' or ':' does). */
    static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            String lower = candidate.toLowerCase(Locale.ROOT);
            if (matches(typed, lower)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }

    private static boolean matches(String typed, String candidate) {
        for (int i = 0; !candidate.startsWith(typed, i); i++) {
            int next = -1;
            for (char separator : new char[]{'_', '.', ':'}) {
                int at = candidate.indexOf(separator, i);
                if (at >= 0 && (next < 0 || at < next)) next = at;
            }
            if (next < 0) return false;
            i = next;
        }
        return true;
    }
}
