// Stand-in for Minecraft's CommandSourceStack (class_2168): who runs a command (a player or the console),
// its permission level, and where its feedback goes.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import gamehost.GameHost;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int permissionLevel;

    /** player null = the server console */
    public class_2168(MinecraftServer server, class_3222 player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** getPlayerOrException */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getServer */
    public MinecraftServer method_9211() {
        return server;
    }

    /** getEntity: the player, null for the console */
    public class_1297 method_9228() {
        return player;
    }

    public String getTextName() {
        return player != null ? player.method_5820() : "Server";
    }

    @Override
    public boolean method_9259(int level) {
        return permissionLevel >= level;
    }

    private void tell(class_2561 message) {
        if (player != null) player.method_43496(message);
        else GameHost.show("Server", message.getString());
    }

    /** sendSuccess: to the source; with broadcastToOps also to the other online ops as "[Name: text]". */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // Unlike the game, no sendCommandFeedback or logAdminCommands rule is read, the console
        // gets no op broadcast, and the broadcast is not grey italic.
        class_2561 text = message.get();
        tell(text);
        if (!broadcastToOps) return;
        class_2561 admin = class_2561.method_43470("[" + getTextName() + ": " + text.getString() + "]");
        for (class_3222 other : server.method_3760().method_14571()) {
            // The game picks ops through the player list, not by permission level.
            if (other != player && other.permissionLevel >= 2) other.method_43496(admin);
        }
    }

    /** sendFailure: the text, to the source only */
    public void method_9213(class_2561 message) {
        tell(message);
    }
}
