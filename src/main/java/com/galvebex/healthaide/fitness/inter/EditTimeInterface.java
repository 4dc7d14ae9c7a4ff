/*
 * Callback that passes one ItemCoachSetTime to be edited.
 */
package com.galvebex.healthaide.fitness.inter;

import com.galvebex.healthaide.fitness.model.ItemCoachSetTime;

public interface EditTimeInterface{
	void editTime(ItemCoachSetTime setTime);
}
