package com.galvebex.healthaide.fitness.model;

import java.io.Serializable;
import java.util.List;

/**
 * The nested classes are non-static inner classes, so each one holds a reference to an enclosing
 * NewsListJsonModel and serializes it along with itself.
 */
public class NewsListJsonModel  implements Serializable{
	/**
	 * The model is Serializable, so changing fields while keeping these serialVersionUID values
	 * makes old serialized data read into the new shape.
	 */
	private static final long serialVersionUID = 1151118452L;
		public Data data;//资讯主内容类
		public long cn;
		public String code;
		public  String message;
		
	
	  public class Data implements Serializable{
			private static final long serialVersionUID = 1151118452L;
		  public List<RecommendList> recommendList;//首页轮转图片资讯列表
		  public List<CategoryPostList> categoryPostList;//资讯列表
	  }
	  
	  public class RecommendList  implements Serializable{
			private static final long serialVersionUID = 1151118452L;
		  public long id;
		  public String title;
		  public String image;
		  public String url;
		  /**
		   * The same 0/1/2 status codes are used by CategoryPostList.status.
		   */
		  public long status;//状态:  0：正常显示页面（一般是图文资讯） 1:跳转外部链接  2:付费内容显示订阅页面 
		public String nowBuyUrl;//应对付费转发链接
	      public long collectsTime;//点赞计数
		  public int planId;//训练计划调转 ID，本地调转需要该ID，后台可以默认写0
	  }
	  public class CategoryPostList implements Serializable{
				private static final long serialVersionUID = 273118701L;
		  public long id;
		  public String title;//标题
		  public String cover;//推荐内容封面选图
		  public String hdCover;//推荐内容封面选图
		  public String image;//内容小图
		  public String hdImage;//内容小图高清   在推荐内容封面图为空时，出现在轮转图位置
		  public String url;//,转发链接
		  public long contentType;//内容类型，
		  public long publishTime;//发布时间
		  public String price;//活动价格显示
		  public String originalPrice;//原价显示
		  public long catgroupId; //在原资讯列表中，以分类ID显示内容
		  public String catgroup; //在原资讯列表中，以当分类名称显示内容
		  //:1.付费  2.优惠  3.免费  4.新版 无关安卓 5.热点6.最新7.推荐
		  public String label;//标签,左上角显示的类型，
		  public long hidden;//是否显示
		  public long type;//资讯类型,
		  /**
		   * Declared as Object, so readers must check its runtime type before using it.
		   */
		  public Object _id;//触发ID，本地调转需要该ID，后台可以默认写0,订阅ID    
		  public long  recommend;//是否推荐，替换 catgroupId，和新版对应的推荐内容接口中，categoryPostList 结构中，把catgroupId 限制为2，就是推荐内容。  
	   	  public long status;//状态 0：正常显示页面（一般是图文资讯） 1:跳转外部链接  2:付费内容显示订阅页面 
	      public long viewCount;//订阅资讯的用户阅读数，在订阅内容中做依据
	      public long special;//是否展示“专栏标识”
	      public String nowBuyUrl;//应对付费转发链接
	      public long collectsTime;//点赞计数
	      public int  planId;//训练计划调转 ID，本地调转需要该ID，后台可以默认写0
	  }
	  
	}
