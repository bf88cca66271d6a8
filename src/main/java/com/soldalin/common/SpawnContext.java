/*
 * Mutable holder of one spawn attempt's entity, place, time and weather values, read by
 * SoldalinLogic.
 */
package com.soldalin.common;

public class SpawnContext {
	public String entityId;
	public String categoryName;
	public String biomeId;
	public String dimensionId;
	public int moonPhase;
	public int worldDay;
	public long timeOfDay;
	public String weather;
	public boolean isNight;
	public float nightProgress;
}
