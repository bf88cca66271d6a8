// Stand-in for Minecraft's MinecraftServer: a world folder, its commands, and the tick and stop that the mixins hook.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.id()).normalize();
    }

    public Commands getCommands() {
        return commands;
    }

    /**
     * The console's source, at the highest permission level.
     */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, 4);
    }

    /**
     * The stand-in's world has nothing to tick; the mixins hook this.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
    }

    /**
     * Only prints here; Minecraft's also saves and closes the worlds.
     */
    public void stopServer() {
        System.out.println("Stopping server");
    }
}
