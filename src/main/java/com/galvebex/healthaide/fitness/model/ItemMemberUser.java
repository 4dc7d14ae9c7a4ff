package com.galvebex.healthaide.fitness.model;

/**
 * Member fields filled per record by ItemMemberToDo; memberCardNumber and memberCardIsSignIn are
 * not set there.
 */
public class ItemMemberUser{
	
	//会员头像
	public String avatar;
	
	//会员真实姓名
	public String realName;
	
	//会员手机号码
	public String memberPhone;
	
	//会员标签级别
	public int labelLevel;
	
	//会员id
	public int vipUserId;
	
	//潜在会员id
	public int potentialUserId;
	
	//会员卡号
	public String memberCardNumber;
	
	
	//达成时间
	public long lastSignTime;
	
	//会员是否有未完成的待办（false：无，true:有）
	public boolean memberCardIsSignIn;
	
	//0：潜在会员，1：尚未开卡，2：已开始会员
	public int vipUserType;
	
}
