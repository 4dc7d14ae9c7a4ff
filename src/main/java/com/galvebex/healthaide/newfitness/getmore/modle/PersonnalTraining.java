/*
 * Plain holder for a trainer's real name, avatar, link and description.
 */
package com.galvebex.healthaide.newfitness.getmore.modle;

public class PersonnalTraining {
	public String realname;
	public String avatar;
	public String link;
	public String desc;
}
