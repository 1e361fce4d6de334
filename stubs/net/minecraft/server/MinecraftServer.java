// Stand-in for Minecraft's MinecraftServer: world folder, one level, player list, profile cache, commands.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5218;

public class MinecraftServer {
    private final Path worldDir;
    private final class_3218 overworld;
    private final class_3324 playerList;
    private final class_3312 profileCache = new class_3312();
    private final class_2170 commands = new class_2170();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        this.overworld = new class_3218(this);
        this.playerList = new class_3324(this);
    }

    /** getWorldPath: the world folder, or a folder inside it. */
    public Path method_27050(class_5218 resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }

    /** getPlayerList */
    public class_3324 method_3760() {
        return playerList;
    }

    /** getProfileCache */
    public class_3312 method_3793() {
        return profileCache;
    }

    /**
     * Only one level here, while Minecraft's server also holds the Nether and the End.
     */
    public class_3218 overworld() {
        return overworld;
    }

    public class_2170 getCommands() {
        return commands;
    }

    /** The server console as a command source (permission level 4). */
    public class_2168 createCommandSourceStack() {
        return new class_2168(this, null, 4);
    }
}
