package com.galvebex.healthaide.fitness.inter;

/**
 * Callback that hands back time data read as a string.
 */
public interface GetDbData {
	void getData(String timeData);
}
