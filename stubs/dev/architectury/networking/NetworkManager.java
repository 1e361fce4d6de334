// Stand-in for Architectury's NetworkManager: delivers packets between the one client and the one server of this process.
package dev.architectury.networking;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

import gamehost.GameHost;
import net.minecraft.class_1657;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;

public final class NetworkManager {
    private static final Map<class_2960, NetworkReceiver> serverReceivers = new HashMap<>();
    private static final Map<class_2960, NetworkReceiver> clientReceivers = new HashMap<>();

    private NetworkManager() {}

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver {
        void receive(class_2540 buf, PacketContext context);
    }

    public interface PacketContext {
        class_1657 getPlayer();

        void queue(Runnable runnable);
    }

    public static Side c2s() {
        return Side.C2S;
    }

    public static Side s2c() {
        return Side.S2C;
    }

    /** A second receiver for the same side and id replaces the first. */
    public static void registerReceiver(Side side, class_2960 id, NetworkReceiver receiver) {
        (side == Side.C2S ? serverReceivers : clientReceivers).put(id, receiver);
    }

    /** Client only: hands the bytes to the server's receiver at once, as the server player of the client's player. */
    public static void sendToServer(class_2960 id, class_2540 buf) {
        NetworkReceiver receiver = serverReceivers.get(id);
        class_746 clientPlayer = class_310.method_1551().field_1724;
        if (receiver == null || clientPlayer == null || GameHost.server == null) {
            return;
        }
        class_3222 player = GameHost.server.method_3760().method_14602(clientPlayer.method_5667());
        if (player == null) {
            return;
        }
        // The receiver runs at once, on the caller's thread and with the sender's own buffer. In
        // Architectury the packet crosses the connection and is handled on a network thread.
        receiver.receive(buf, new Context(player, GameHost.serverTasks));
    }

    /** Only the client's player has a client in this process; packets to other players are dropped. */
    public static void sendToPlayer(class_3222 player, class_2960 id, class_2540 buf) {
        NetworkReceiver receiver = clientReceivers.get(id);
        class_746 clientPlayer = class_310.method_1551().field_1724;
        // Architectury can send to any connected player, but here only the local client's player
        // receives anything, and a packet for anyone else is dropped without notice.
        if (receiver == null || clientPlayer == null || !clientPlayer.method_5667().equals(player.method_5667())) {
            return;
        }
        receiver.receive(buf, new Context(clientPlayer, GameHost.clientTasks));
    }

    private static final class Context implements PacketContext {
        private final class_1657 player;
        private final Queue<Runnable> tasks;

        Context(class_1657 player, Queue<Runnable> tasks) {
            this.player = player;
            this.tasks = tasks;
        }

        @Override
        public class_1657 getPlayer() {
            return player;
        }

        @Override
        public void queue(Runnable runnable) {
            tasks.add(runnable);
        }
    }
}
