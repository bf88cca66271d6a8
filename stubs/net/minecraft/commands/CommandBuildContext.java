// Stand-in for Minecraft's CommandBuildContext: the registries that commands may look up; here a type only.
package net.minecraft.commands;

public class CommandBuildContext {
}
