package com.galvebex.healthaide.fitness.model;

/**
 * One entry of the detail response's "userInfo" array, filled by ItemMemberDetail.
 */
public class ItemMemberExclusiveInMemberDetail{
	//会员专享 名称
	public String memberExclusiveName;
	
	//会员专享link
	public String memberExclusiveLink;
	
	//会员专享-- icon码
	public String memberExclusiveIcon;
	
	//会员专属类型
	public String memberExclusiveType;
}
