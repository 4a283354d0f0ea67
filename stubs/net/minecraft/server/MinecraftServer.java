package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.net.command.CommandManager;
import net.minecraft.core.net.command.CommandSource;
import net.minecraft.core.world.World;
import net.minecraft.server.net.handler.PacketHandlerServer;

/**
 * Stand-in for Better Than Adventure's dedicated server (the game is not served anywhere). It has
 * the overworld (dimension 0) and the nether (dimension 1), ticks 20 times a second, and runs each
 * line typed on standard input as a console command during the next tick.
 */
public class MinecraftServer {
    /**
     * A fixed seed, where the game takes its seed from its settings or picks one; the worlds here
     * are made fresh at each start and never written to disk.
     */
    private static final long SEED = 20261217L;
    private static MinecraftServer instance;

    public final PlayerList playerList = new PlayerList();
    public final Map<String, PacketHandlerServer> connections = new ConcurrentHashMap<>();

    private final World[] worlds = new World[2];
    private final CommandManager commandManager = new CommandManager();
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;

    public MinecraftServer() {
        instance = this;
    }

    public static MinecraftServer getInstance() {
        return instance;
    }

    public World getDimensionWorld(int dimension) {
        return dimension >= 0 && dimension < worlds.length ? worlds[dimension] : null;
    }

    public boolean startServer() {
        System.out.println("Starting stand-in server");
        for (int dim = 0; dim < worlds.length; dim++) {
            worlds[dim] = new World(dim, SEED);
        }
        CommandManager.registerCommand(new ServerCommands(this));
        commandManager.init();
        return true;
    }

    public void doTick() {
        for (World world : worlds) {
            world.setWorldTime(world.getWorldTime() + 1);
        }
        String line;
        while ((line = consoleLines.poll()) != null) {
            if (!line.trim().isEmpty()) {
                commandManager.execute(line.trim(), new CommandSource(null, true));
            }
        }
    }

    public void executeCommand(String line, CommandSource source) {
        commandManager.execute(line, source);
    }

    public void initiateShutdown() {
        System.out.println("Stopping server");
        running = false;
    }

    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = new MinecraftServer();
        if (!server.startServer()) return;
        System.out.println("Done! Type a command, or stop");
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null) server.consoleLines.add(line);
            } catch (Exception e) {
                System.out.println("Console closed: " + e.getMessage());
            }
        }, "Console");
        console.setDaemon(true);
        console.start();
        while (server.running) {
            long start = System.currentTimeMillis();
            server.doTick();
            Thread.sleep(Math.max(1, 50 - (System.currentTimeMillis() - start)));
        }
        System.out.println("Server stopped");
    }
}
