/*
 * Asks the implementer to open a window for a time slot and state.
 */
package com.galvebex.healthaide.fitness.inter;

import com.galvebex.healthaide.fitness.model.TimeTable;

public interface OrderCoachInter {
	void startWindow(TimeTable table, int state);
}
