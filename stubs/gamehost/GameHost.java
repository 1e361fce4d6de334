// Stand-in for the game and Fabric Loader: the program that starts the mod. It loads the entry
// points named by fabric.mod.json, runs one server on a world folder and one client in the same
// process, and reads console lines, printing what the players see. Not Minecraft itself.
package gamehost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4068;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class GameHost {
    /** Every line the players were shown, in order (chat, feedback, toasts, sounds). */
    public static final List<String> output = new ArrayList<>();
    /** Work queued for the server thread and for the client thread (Architectury's context.queue). */
    public static final Queue<Runnable> serverTasks = new ArrayDeque<>();
    public static final Queue<Runnable> clientTasks = new ArrayDeque<>();
    /** The running server, null when none runs. */
    public static MinecraftServer server;

    private static boolean modsLoaded;
    private static int mouseX, mouseY;

    private GameHost() {}

    /** Prints what the player named `who` sees, as "[who] text". */
    public static void show(String who, String text) {
        String line = "[" + who + "] " + text;
        System.out.println(line);
        output.add(line);
    }

    /** Runs queued server and client work until none is left. */
    public static void runTasks() {
        while (!serverTasks.isEmpty() || !clientTasks.isEmpty()) {
            Runnable task = serverTasks.poll();
            if (task == null) task = clientTasks.poll();
            task.run();
        }
    }

    public static void main(String[] args) throws Exception {
        start(Path.of(args.length > 0 ? args[0] : "run/world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!run(line)) break;
        }
        stop();
    }

    /** Calls every fabric.mod.json's main, then client entry points (once per process), then starts a server. */
    public static void start(Path worldDir) throws Exception {
        if (!modsLoaded) {
            modsLoaded = true;
            List<String> mains = new ArrayList<>(), clients = new ArrayList<>();
            Enumeration<URL> files = GameHost.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (entrypoints == null) continue;
                    // Fabric Loader also accepts an entry point written as an object with a value
                    // field, or as a member reference with ::, but this host takes only plain
                    // class names: getAsString fails on an object.
                    if (entrypoints.has("main")) for (JsonElement e : entrypoints.getAsJsonArray("main")) mains.add(e.getAsString());
                    if (entrypoints.has("client")) for (JsonElement e : entrypoints.getAsJsonArray("client")) clients.add(e.getAsString());
                }
            }
            for (String c : mains) ((ModInitializer) Class.forName(c).getDeclaredConstructor().newInstance()).onInitialize();
            for (String c : clients) ((ClientModInitializer) Class.forName(c).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        server = new MinecraftServer(worldDir);
        // Architectury gives this event a command build context and the selection (dedicated,
        // integrated or all); here both are null, so a listener that reads them gets null.
        CommandRegistrationEvent.EVENT.invoker().register(server.getCommands().getDispatcher(), null, null);
        LifecycleEvent.SERVER_STARTING.invoker().stateChanged(server);
        runTasks();
    }

    /** Server stopping: players leave, then the server stops. */
    public static void stop() {
        if (server == null) return;
        for (class_3222 p : new ArrayList<>(server.method_3760().method_14571())) quit(p.method_5820());
        LifecycleEvent.SERVER_STOPPING.invoker().stateChanged(server);
        runTasks();
        server = null;
        serverTasks.clear();
        clientTasks.clear();
    }

    /** Runs one console line; false after `stop`. */
    public static boolean run(String line) {
        String typed = line.stripLeading(); // `suggest` keeps the trailing space of what was typed
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] words = line.split(" +");
        class_310 mc = class_310.method_1551();
        switch (words[0]) {
            case "stop" -> { stop(); return false; }
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "as" -> {
                closeScreen();
                mc.field_1724 = new class_746(new class_638(), player(words[1]).method_7334());
            }
            case "quit" -> quit(words[1]);
            case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1);
            case "tp" -> {
                class_3222 p = self();
                p.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                if (words.length > 5) p.setRot(Float.parseFloat(words[4]), Float.parseFloat(words[5]));
            }
            case "place", "use", "break" -> block(words[0], new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
            case "tick" -> {
                int n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < n; i++) tick();
                return true;
            }
            case "screen" -> printScreen();
            case "mouse" -> { mouseX = Integer.parseInt(words[1]); mouseY = Integer.parseInt(words[2]); render(); }
            case "click" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                render();
                boolean right = line.contains(" right"), shift = line.contains(" shift");
                class_437.shiftDown = shift;
                if (mc.field_1755 != null) mc.field_1755.method_25402(mouseX, mouseY, right ? 1 : 0);
                class_437.shiftDown = false;
            }
            case "scroll" -> {
                if (mc.field_1755 != null) mc.field_1755.method_25401(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Double.parseDouble(words[3]));
            }
            case "type" -> {
                String text = line.substring(line.indexOf(' ') + 1);
                for (char c : text.toCharArray()) if (mc.field_1755 != null) mc.field_1755.method_25400(c, 0);
            }
            case "key" -> {
                int code = switch (words[1]) {
                    case "enter" -> 257;
                    case "backspace" -> 259;
                    case "escape" -> 256;
                    case "tab" -> 258;
                    default -> Integer.parseInt(words[1]);
                };
                if (mc.field_1755 != null) mc.field_1755.method_25404(code, 0, 0);
            }
            case "close" -> closeScreen();
            case "suggest" -> {
                String input = typed.substring(typed.indexOf(' ') + 1);
                class_3222 p = self();
                List<String> offered = server.getCommands().getDispatcher()
                        .suggest(input.startsWith("/") ? input.substring(1) : input, p.createCommandSourceStack());
                show(p.method_5820(), "suggestions: " + String.join(" ", offered));
            }
            default -> {
                if (!line.startsWith("/")) { System.out.println("Unknown line: " + line); return true; }
                class_3222 p = self();
                server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), line);
            }
        }
        tick();
        return true;
    }

    /** One server tick: queued work (packets) first, as the game runs it before ticking; then the
     *  post-tick event, then each player's open menu sends its changes. */
    public static void tick() {
        runTasks();
        // Only the post-tick event fires here; Architectury also has TickEvent.SERVER_PRE, which
        // the game fires before the tick, and this method ticks no level or entity.
        TickEvent.SERVER_POST.invoker().tick(server);
        for (class_3222 p : server.method_3760().method_14571()) p.field_7512.method_7623();
        syncClientInventory();
        runTasks();
    }

    public static void join(String name, boolean op) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_3222 p = new class_3222(server, server.overworld(), profile);
        p.permissionLevel = op ? 2 : 0;
        server.method_3760().add(p);
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) mc.field_1724 = new class_746(new class_638(), profile);
    }

    public static void quit(String name) {
        class_3222 p = player(name);
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1724.method_5667().equals(p.method_5667())) {
            closeScreen();
            mc.field_1724 = null;
        }
        p.closeContainer();
        PlayerEvent.PLAYER_QUIT.invoker().quit(p);
        server.method_3760().remove(p);
    }

    /** The server player the client plays as. */
    public static class_3222 self() {
        return server.method_3760().method_14602(class_310.method_1551().field_1724.method_5667());
    }

    public static class_3222 player(String name) {
        for (class_3222 p : server.method_3760().method_14571()) if (p.method_5820().equals(name)) return p;
        throw new IllegalArgumentException("No player " + name);
    }

    private static void give(String id, int count) {
        self().method_31548().add(new class_1799(class_7923.field_41178.method_10223(new class_2960(id)), count));
    }

    private static void block(String action, class_2338 pos) {
        class_3222 p = self();
        switch (action) {
            case "place" -> p.placeBlock(pos);
            case "use" -> p.useBlock(pos);
            default -> p.breakBlock(pos);
        }
    }

    /** The client's inventory follows the server's, as the game's inventory sync does. */
    private static void syncClientInventory() {
        class_746 c = class_310.method_1551().field_1724;
        if (c == null) return;
        var from = self().method_31548();
        // Every slot is copied on every tick, changed or not, whereas the game sends only the
        // slots that changed.
        for (int i = 0; i < from.method_5439(); i++) c.method_31548().method_5447(i, from.method_5438(i).method_7972());
    }

    private static void closeScreen() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 != null) mc.field_1755.method_25419();
        runTasks();
    }

    private static class_332 render() {
        return class_310.method_1551().renderScreen(mouseX, mouseY);
    }

    private static void printScreen() {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen == null) { System.out.println("(no screen)"); return; }
        System.out.println("== " + screen.getTitle().getString() + " ==");
        for (String s : screenText()) System.out.println(s);
    }

    /** What the open screen draws, one line each: strings, item stacks and the tooltip, with coordinates. */
    public static List<String> screenText() {
        List<String> lines = new ArrayList<>();
        render(); // a first frame settles what the screen shows, as the game's frames do
        class_332 g = render();
        if (g == null) return lines;
        for (class_4068 w : class_310.method_1551().field_1755.renderables()) {
            if (w instanceof class_342 box && box.isVisible()) lines.add(box.getX() + "," + box.getY() + " edit box [" + box.method_1882() + "]");
        }
        for (class_332.DrawnString s : g.strings) lines.add(s.x() + "," + s.y() + " " + plain(s.text()));
        for (class_332.DrawnItem i : g.items) lines.add(i.x() + "," + i.y() + " [" + i.stack() + "]");
        for (class_332.DrawnTooltip t : g.tooltips) for (String l : t.lines()) lines.add("tooltip " + plain(l));
        return lines;
    }

    /** Text without its colour codes. */
    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
