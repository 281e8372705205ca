// Stand-in for the dedicated server's start (net.minecraft.server.Main): loads the mods, runs a server in the working directory and drives it from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

public final class Main {
    private static final Map<class_3222, Integer> PRINTED = new IdentityHashMap<>();

    private Main() {
    }

    /**
     * Unlike Minecraft's server Main, which parses options and reads the server's settings files,
     * this stub loads the mods, joins the named players and takes its input from standard input.
     */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        FabricLoaderImpl.loadMods();
        MinecraftServer server = new MinecraftServer(FabricLoaderImpl.gameDir());
        List<class_3222> players = new ArrayList<>();
        synchronized (server) {
            server.start();
            for (String name : args.length == 0 ? new String[] {"Steve"} : args) {
                class_3222 player = server.join(name);
                // The real console runs commands as the server itself; here the first player gets
                // permission level 4 and each later one 0, and unprefixed console lines run as
                // that first player.
                player.permissionLevel = players.isEmpty() ? 4 : 0;
                players.add(player);
            }
            printMessages(server);
        }
        AtomicBoolean running = new AtomicBoolean(true);
        Thread ticker = new Thread(() -> {
            long next = System.nanoTime();
            while (running.get()) {
                synchronized (server) {
                    server.tick();
                    printMessages(server);
                }
                next += 50_000_000L;
                LockSupport.parkNanos(next - System.nanoTime());
            }
        }, "Server thread");
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank()) continue;
            synchronized (server) {
                handle(server, players.get(0), line.strip());
                printMessages(server);
                printMenu(players.get(0));
            }
        }
        running.set(false);
        ticker.join();
        synchronized (server) {
            server.stop();
            printMessages(server);
        }
    }

    /** A command of the first player, "Name: line" for another; "click <slot> [right]" clicks the player's open menu. */
    private static void handle(MinecraftServer server, class_3222 player, String line) {
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            player = server.method_3760().method_14566(line.substring(0, colon));
            if (player == null) {
                System.out.println("No player named " + line.substring(0, colon));
                return;
            }
            line = line.substring(colon + 2).strip();
        }
        String[] words = line.split(" +");
        if (!words[0].equals("click")) {
            server.runCommand(player, line);
            return;
        }
        class_1703 menu = player.currentScreenHandler;
        int slot = words.length > 1 && words[1].matches("\\d{1,4}") ? Integer.parseInt(words[1]) : -1;
        if (menu == null || slot < 0 || slot >= menu.slots.size()) {
            System.out.println(menu == null ? "No menu is open" : "Usage: click <slot 0-" + (menu.slots.size() - 1) + "> [right]");
            return;
        }
        menu.method_7593(slot, words.length > 2 && words[2].equals("right") ? 1 : 0, class_1713.field_7790, player);
    }

    private static void printMessages(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            List<class_1657.SentMessage> sent = player.sentMessages;
            for (int i = PRINTED.getOrDefault(player, 0); i < sent.size(); i++) {
                class_1657.SentMessage message = sent.get(i);
                System.out.println("[" + player.method_7334().name() + (message.actionBar() ? " action bar" : "") + "] " + message.text().getString());
            }
            PRINTED.put(player, sent.size());
        }
    }

    private static void printMenu(class_3222 player) {
        class_1703 menu = player.currentScreenHandler;
        if (menu == null) return;
        System.out.println("== " + (player.currentScreenTitle == null ? "" : player.currentScreenTitle.getString()) + " ==");
        for (int i = 0; i < menu.slots.size(); i++) {
            class_1799 stack = menu.slots.get(i).getStack();
            if (stack.method_7960()) continue;
            String name = stack.method_7964().getString();
            if (stack.method_31574(class_1802.field_8871) && name.equals(" ")) continue;
            System.out.println("  " + i + ": " + class_7923.field_41178.method_10221(stack.method_7909()) + " x " + stack.method_7947() + "  " + name);
        }
    }
}
