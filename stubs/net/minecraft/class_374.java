// Stand-in for Minecraft's ToastComponent (class_374): renders a new toast once and shows its text to the player.
package net.minecraft;

import gamehost.GameHost;

public class class_374 {
    private final class_310 client;

    public class_374(class_310 client) {
        this.client = client;
    }

    public class_310 method_1995() {
        return client;
    }

    /** Shows "toast: line | line" plus " [stack]" for each item the toast draws. */
    public void method_1999(class_368 toast) {
        class_332 graphics = new class_332();
        // The toast is drawn once at time zero and then dropped, unlike the game's ToastComponent,
        // which queues it and redraws it every frame until it reports hidden.
        toast.method_1986(graphics, this, 0L);
        StringBuilder text = new StringBuilder("toast:");
        for (int i = 0; i < graphics.strings.size(); i++) {
            text.append(i == 0 ? " " : " | ").append(graphics.strings.get(i).text());
        }
        for (class_332.DrawnItem item : graphics.items) text.append(" [").append(item.stack()).append("]");
        GameHost.show(client.playerName(), text.toString());
    }
}
