// Stand-in for Minecraft's GameProfileArgument (class_2191): a player name, resolved through the online players
// and then the server's profile cache.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class class_2191 implements ArgumentType<class_2191.class_2192> {
    /** gameProfile */
    public static class_2191 method_9329() {
        return new class_2191();
    }

    /** getGameProfiles */
    public static Collection<GameProfile> method_9330(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2192.class).getNames(context.getSource());
    }

    @Override
    public class_2192 parse(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        return source -> {
            class_3222 online = source.method_9211().method_3760().getPlayerByName(name);
            if (online != null) return List.of(online.method_7334());
            GameProfile known = source.method_9211().method_3793().get(name).orElse(null);
            if (known == null) throw new CommandSyntaxException("That player does not exist");
            return List.of(known);
        };
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (context.getSource() instanceof class_2168 source) {
            List<String> names = source.method_9211().method_3760().method_14571().stream()
                    .map(p -> p.method_7334().getName()).toList();
            // The game also suggests selectors such as @a.
            return class_2172.method_9265(names, builder);
        }
        return Suggestions.empty();
    }

    /** Stand-in for GameProfileArgument.Result (class_2192): the parsed name, resolved when the command runs. */
    @FunctionalInterface
    public interface class_2192 {
        Collection<GameProfile> getNames(class_2168 source) throws CommandSyntaxException;
    }
}
