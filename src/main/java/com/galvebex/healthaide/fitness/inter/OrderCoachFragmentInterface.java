/*
 * Called by OrderCoachFragment each time its dismiss() runs.
 */
package com.galvebex.healthaide.fitness.inter;

public interface OrderCoachFragmentInterface {
	void dismissWindow();
}
