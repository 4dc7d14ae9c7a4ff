/*
 * Plain holder for a person's name, avatar, integer gender, description and link.
 */
package com.galvebex.healthaide.newfitness.getmore.modle;

public class TodayPeople {
	public String name;
	public String avatar;
	public int gender;
	public String desc;
	public String link;
}
