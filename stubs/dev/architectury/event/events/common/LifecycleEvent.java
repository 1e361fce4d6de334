// Stand-in for Architectury's LifecycleEvent: server starting / stopping events, fired by the game host.
package dev.architectury.event.events.common;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import net.minecraft.server.MinecraftServer;

public interface LifecycleEvent {
    Event<ServerState> SERVER_STARTING = EventFactory.create(ServerState.class);
    Event<ServerState> SERVER_STOPPING = EventFactory.create(ServerState.class);

    interface InstanceState<T> {
        void stateChanged(T instance);
    }

    interface ServerState extends InstanceState<MinecraftServer> {
    }
}
