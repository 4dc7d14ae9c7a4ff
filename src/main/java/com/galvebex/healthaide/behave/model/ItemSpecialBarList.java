/*
 * Plain serializable holder for one feature bar, filled by ItemDiscovery.parserList.
 */
package com.galvebex.healthaide.behave.model;

import java.io.Serializable;

/**
 * 发现页面特色栏的类
 */
public class ItemSpecialBarList implements Serializable {
	public int id;
	public String title;
	public int appearMode;//面板出现模式
	public int isText;//图文类型
}
