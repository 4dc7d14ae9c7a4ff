/*
 * Delivers a picked time range, as hour and minute fields or as an ItemCoachSetTime, with its list
 * position.
 */
package com.galvebex.healthaide.fitness.inter;

import com.galvebex.healthaide.fitness.model.ItemCoachSetTime;

public  interface GetTimeInterface {
	int morning = 0;
	int afternoon = 1;
	int night = 2;
	void setTime(int startHour,int startMin,int endHour,int endMin,int timeAfter,int currentPosition);
	void setTime(ItemCoachSetTime setTime,int currentPosition);
}
