/*
 * Flattened row for displaying one plan day: type picks whether the row is a stage header, an
 * action, or an add-action or add-stage entry, and only the fields for that kind are meaningful.
 * It copies action data with the same unit and difficulty mappings as ItemMakePlanAction, plus a
 * gray difficulty variant.
 */
package com.galvebex.healthaide.mine.model;

import com.galvebex.healthaide.R;

public class ItemMakePlanDayRow {

	public static final int TYPE_STAGE = 0;
	public static final int TYPE_ACTION = 1;
	public static final int TYPE_ADD_ACTION = 2;
	public static final int TYPE_ADD_STAGE = 3;

	public int type;

	// stage
	public int stageIndex;
	public String stageTitle;

	// action
	public int actionIndex;
	public int actionId;
	public String actionName;
	public int difficulty;
	public String actionIcon;
	public int number;
	public int unit;
	public int repeat;
	public int restTime;

	/**
	 * Only type is set; the index and content fields keep Java defaults of 0 or null until the
	 * caller fills them.
	 */
	public ItemMakePlanDayRow(int type) {
		this.type = type;
	}

	public String getUnitName() {
		switch (unit) {
		case 1:
			return "秒";
		case 2:
			return "RM";
		case 3:
			return "次";
		default:
			return "个";
		}
	}

	public int getDifficultyGrayRes() {
		switch (difficulty) {
		case 1:
			return R.drawable.ic_make_plan_gray_diffculty1;
		case 2:
			return R.drawable.ic_make_plan_gray_diffculty2;
		case 3:
			return R.drawable.ic_make_plan_gray_diffculty3;
		}
		return 0;
	}

	public int getDifficultyRes() {
		switch (difficulty) {
		case 1:
			return R.drawable.ic_make_plan_diffculty1;
		case 2:
			return R.drawable.ic_make_plan_diffculty2;
		case 3:
			return R.drawable.ic_make_plan_diffculty3;
		}
		return 0;
	}

}
