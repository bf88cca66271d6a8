// Stand-in for Minecraft's dedicated server: loads the mods, ticks, and runs the commands typed on its console.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.neoforged.fml.ModLoader;

public class Main {
    /**
     * The world folder is the first argument, world by default. The server stops on stop or at the end
     * of its input.
     */
    public static void main(String[] args) throws Exception {
        if (System.getProperty("log4j2.level") == null) {
            System.setProperty("log4j2.level", "INFO");
        }
        ModLoader.loadMods();
        Path world = Files.createDirectories(Path.of(args.length > 0 ? args[0] : "world"));
        MinecraftServer server = new MinecraftServer(world);
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    console.add(line);
                }
            } catch (IOException e) {
                System.out.println("Console closed: " + e.getMessage());
            }
            console.add("stop");
        }, "Server console handler");
        reader.setDaemon(true);
        reader.start();
        System.out.println("Done: server started on " + world.toAbsolutePath() + "; type commands, or stop");
        while (true) {
            server.tickServer(() -> true);
            // Waits at most 50 ms, one Minecraft tick, but returns early on input, so ticks can
            // come faster than 20 per second.
            String line = console.poll(50, TimeUnit.MILLISECONDS);
            String command = line == null ? "" : line.strip();
            // Minecraft runs stop as a command, but here the loop matches it itself.
            if (command.replaceFirst("^/", "").equals("stop")) {
                break;
            }
            if (!command.isEmpty()) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
            }
        }
        server.stopServer();
    }
}
