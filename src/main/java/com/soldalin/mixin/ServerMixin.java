/*
 * Hooks the head of each server tick and of server shutdown so that SpawnBudgetManager holds the
 * running MinecraftServer from its first tick until the stop call.
 */
package com.soldalin.mixin;

import com.soldalin.core.SpawnBudgetManager;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin for MinecraftServer - tracks server lifecycle
 */
@Mixin(MinecraftServer.class)
public abstract class ServerMixin {

    /**
     * Detect when server actually starts running (first tick)
     */
    @Inject(method = "tickServer", at = @At("HEAD"))
    private void soldalin$onTick(CallbackInfo ci) {
        MinecraftServer server = (MinecraftServer) (Object) this;
        // The null check makes registration run once. Later ticks skip it until the stop hook
        // clears the stored server again.
        if (SpawnBudgetManager.getCurrentServer() == null) {
            SpawnBudgetManager.setCurrentServer(server);
            System.out.println("[Soldalin] Server detected - SpawnBudgetManager initialized");
        }
    }

    /**
     * Detect server shutdown
     */
    @Inject(method = "stopServer", at = @At("HEAD"))
    private void soldalin$onServerStop(CallbackInfo ci) {
        // Clearing the reference lets a server started later register itself again on its own
        // first tick.
        SpawnBudgetManager.setCurrentServer(null);
        System.out.println("[Soldalin] Server stopping");
    }
}
