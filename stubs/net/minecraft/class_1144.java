// Stand-in for Minecraft's SoundManager (class_1144): "plays" a sound by showing it to the client's player.
package net.minecraft;

import gamehost.GameHost;

public class class_1144 {
    private final class_310 client;

    public class_1144(class_310 client) {
        this.client = client;
    }

    public void method_4873(class_1113 sound) {
        GameHost.show(client.playerName(), "sound " + sound.getLocation());
    }
}
