package com.galvebex.healthaide.fitness.inter;

/**
 * Callback that hands back cached data read as a string.
 */
public interface GetDbData {
	void getData(String data);
}
