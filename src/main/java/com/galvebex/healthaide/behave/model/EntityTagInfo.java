package com.galvebex.healthaide.behave.model;

/**
 * 标签 - 属性定义
 * 
 */
public class EntityTagInfo {
	/**
	 * EntityQuestion and EntityQuestionTop fill only text; color stays null.
	 */
	public String text;  //  内容
	public String color;  //  颜色
}
