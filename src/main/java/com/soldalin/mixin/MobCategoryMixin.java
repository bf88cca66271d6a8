package com.soldalin.mixin;

import com.soldalin.core.SpawnBudgetManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.MobCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin for MobCategory - modifies spawn capacity (population cap)
 *
 * This controls how many mobs of each category can exist per chunk.
 */
@Mixin(MobCategory.class)
public abstract class MobCategoryMixin {

    /**
     * Modify category capacity based on config
     */
    @Inject(method = "getMaxInstancesPerChunk", at = @At("HEAD"), cancellable = true)
    private void soldalin$modifyCapacity(CallbackInfoReturnable<Integer> cir) {
        // Any exception is swallowed, so a failed lookup falls back to the vanilla cap instead of
        // breaking spawn counting.
        try {
            // Get current server safely
            MinecraftServer server = SpawnBudgetManager.getCurrentServer();
            // Before the first server tick no server is registered, so vanilla caps apply until
            // then.
            if (server == null) {
                return;
            }

            SpawnBudgetManager manager = SpawnBudgetManager.getInstance();
            if (manager == null) {
                return;
            }

            // The cast through Object lets the mixin class reach the real enum constant it is
            // applied to.
            MobCategory self = (MobCategory) (Object) this;
            String categoryName = self.name();

            // Get custom cap from config
            int customCap = manager.getCategoryCap(categoryName);

            // If custom cap is defined (>= 0), use it
            // A negative value keeps the vanilla cap
            if (customCap >= 0) {
                // Setting the return value at HEAD cancels the vanilla method, so zero is honoured
                // as a cap of no mobs.
                cir.setReturnValue(customCap);
            }
        } catch (Exception e) {
            // Errors are ignored and the vanilla value is kept
        }
    }
}
