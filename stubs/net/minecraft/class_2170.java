// Stand-in for Minecraft's Commands (class_2170): the server's command dispatcher and how a typed command runs.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170() {
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs a typed command (the leading '/' is optional). A syntax error is reported to the source as
     *  the game does: the message, then the command up to the error with "<--[HERE]"; any other
     *  exception as the game's generic error. Returns the command's result, 0 on failure. */
    public int performPrefixedCommand(class_2168 source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int at = Math.min(e.getInput().length(), e.getCursor());
                StringBuilder context = new StringBuilder();
                if (at > CommandSyntaxException.CONTEXT_AMOUNT) context.append("...");
                context.append(e.getInput(), Math.max(0, at - CommandSyntaxException.CONTEXT_AMOUNT), at);
                // In the game this tail is red and underlined, the marker is red italic, and the
                // whole line is grey and clickable.
                context.append(e.getInput().substring(at));
                context.append("<--[HERE]");
                source.method_9213(class_2561.method_43470(context.toString()));
            }
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            // The game puts the exception's message in the error's hover text.
            e.printStackTrace();
        }
        return 0;
    }

    /** Stand-in for Commands.CommandSelection (class_5364): which servers a command is for. */
    public enum class_5364 {
    }
}
