// Stand-in for Minecraft's ServerLevel: one dimension with one biome, its time of day and its weather.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Holder<Biome> biome;
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Holder<Biome> biome) {
        super(dimension);
        this.server = server;
        this.biome = biome;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return biome;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * 0 is the full moon; the phase moves on by one each day of 24000 ticks, over eight days.
     */
    public int getMoonPhase() {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }

    public boolean isRaining() {
        return raining;
    }

    /**
     * Thunder comes only with rain.
     */
    public boolean isThundering() {
        return raining && thundering;
    }

    /**
     * Ignores clearTime and weatherTime, unlike Minecraft, which keeps them as the weather's
     * durations.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }
}
