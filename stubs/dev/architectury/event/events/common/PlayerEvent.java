// Stand-in for Architectury's PlayerEvent: the player quit event, fired by the game host.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.class_3222;

public interface PlayerEvent {
    Event<PlayerQuit> PLAYER_QUIT = EventFactory.create(PlayerQuit.class);

    interface PlayerQuit {
        void quit(class_3222 player);
    }
}
