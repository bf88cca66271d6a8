// Stand-in for Minecraft's EntityType: the mob kinds that the tests and the stand-in spawn lists use.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class EntityType<T> {
    public static final EntityType<?> ZOMBIE = register("zombie");
    public static final EntityType<?> SKELETON = register("skeleton");
    public static final EntityType<?> CREEPER = register("creeper");
    public static final EntityType<?> SPIDER = register("spider");

    private static EntityType<?> register(String name) {
        return BuiltInRegistries.ENTITY_TYPE.register(new ResourceLocation("minecraft", name), new EntityType<>());
    }
}
