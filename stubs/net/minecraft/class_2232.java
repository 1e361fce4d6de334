// Stand-in for Minecraft's ResourceLocationArgument (class_2232): a namespaced id such as minecraft:diamond.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2232 implements ArgumentType<class_2960> {
    /** id */
    public static class_2232 method_9441() {
        return new class_2232();
    }

    /** getId */
    public static class_2960 method_9443(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, class_2960.class);
    }

    private static boolean allowed(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && allowed(reader.peek())) reader.skip();
        String id = reader.getString().substring(start, reader.getCursor());
        if (id.indexOf(':') != id.lastIndexOf(':')) {
            reader.setCursor(start);
            throw reader.error("Invalid ID");
        }
        try {
            return new class_2960(id);
        } catch (RuntimeException e) {
            reader.setCursor(start);
            throw reader.error("Invalid ID");
        }
    }
}
