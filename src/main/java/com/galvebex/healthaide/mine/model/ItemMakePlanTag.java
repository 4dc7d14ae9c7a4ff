/*
 * Plain holder for a plan tag's name, image, prompt text and hidden flag.
 */
package com.galvebex.healthaide.mine.model;

public class ItemMakePlanTag {

	public String name;
	public String img;
	public String prompt;
	public int hidden;

}
