/*
 * Plain holder for a store's id, name and phone, with no parsing of its own.
 */
package com.galvebex.healthaide.mall.entity;

import com.galvebex.healthaide.mine.model.JsonParserBase;

public class ItemStore extends JsonParserBase {

	public int id;
	public String name;
	public String phone;
}
