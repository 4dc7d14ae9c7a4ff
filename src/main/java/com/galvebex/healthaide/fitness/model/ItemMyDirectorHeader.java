/*
 * Holds one header counter (type, name and count) shared by the coach, supervisor and membership
 * home models.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemMyDirectorHeader {
	
	//--------类型
	public String myDirectorHeaderType;
	
	//--------条目名字
	public String myDirectorHeaderName;

	//--------条目数字
	public int myDirectorHeaderCount;
}
