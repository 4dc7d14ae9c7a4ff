/*
 * Plain holder for one member record: its id, content text, the two to-do flags and the record
 * time.
 */
package com.galvebex.healthaide.fitness.model;

public class ItemMemberDetailRecord {
	
	//一个记录id
	public int recordId;
	
	//一个记录内容
	public String content;
	
	//是否有待执行的待办
	public boolean isTodo;
	
	//是否有标记为已处理的待办
	public boolean isDealToDo;
	
	//记录日期
	public long recordTime;

}
