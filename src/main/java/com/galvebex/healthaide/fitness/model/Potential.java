/*
 * Holds the guest-status codes 0, 1 and 2, and a map from their string forms, plus "-1", to
 * Chinese display labels.
 */
package com.galvebex.healthaide.fitness.model;

import java.util.HashMap;
import java.util.Map;

public class Potential {
	public static final int New = 0;
	public static final int Normal = 1;
	public static final int Lost= 2;
	public static final Map<String, String> Types = new HashMap<String, String>() {
		{
			put("-1", "未设置");
			put("0", "新增潜客");
			put("1", "普通潜客");
			put("2", "流失来宾");
		}
	};
}
