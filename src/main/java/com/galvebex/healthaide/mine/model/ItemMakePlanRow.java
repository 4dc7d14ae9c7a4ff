/*
 * Flattened display row for a plan's week and day outline, where type selects a week header, a
 * day, or an add-day or add-week entry, and only that kind's fields apply.
 */
package com.galvebex.healthaide.mine.model;

public class ItemMakePlanRow {

	public static final int TYPE_WEEK = 0;
	public static final int TYPE_DAY = 1;
	public static final int TYPE_ADD_DAY = 2;
	public static final int TYPE_ADD_WEEK = 3;

	public int type;

	// week
	public int weekIndex;
	public String weekTitle;
	public String weekDescription;

	// day
	public int dayIndex;
	public String dayTitle;
	public boolean isLocked;
	/**
	 * 密码
	 */
	public String password;

	public ItemMakePlanRow(int type) {
		this.type = type;
	}
}
