// Stand-in for Architectury's TickEvent: the server post-tick event, fired by the game host after each tick.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface TickEvent<T> {
    Event<Server> SERVER_POST = EventFactory.create(Server.class);

    void tick(T instance);

    interface Server extends TickEvent<MinecraftServer> {
    }
}
