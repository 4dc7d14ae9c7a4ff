/*
 * Turns a JSON response string into an activity configuration. The shared response envelope is
 * parsed first. Only when its cn status is 0 are the image URL, link URL, show time, show flag and
 * activity id read from its data object.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

public class ActivityConfig extends JsonParserBase {

    /**
     * 活动图标
     */
    public String activityImageUrl;
    /**
     * 活动url
     */
    public String activityUrl;
    /**
     * 活动显示时间
     */
    public String activityShowTime;
    /**
     * 是否显示（活动）
     */
    public boolean isShow;
    /**
     * 活动Id
     */
    public int activityId;

    public static ActivityConfig parserConfig(String json) throws Exception{
        ItemResponseBase base=ItemResponseBase.parserBaseResponse(json);
        // A nonzero cn gives null rather than an exception, so callers must check for null before
        // use.
        if(base.cn!=0)return null;
        ActivityConfig config=new ActivityConfig();
        config.activityImageUrl=getString(base.data,"activityImageUrl");
        config.activityUrl=getString(base.data,"activityUrl");
        config.activityShowTime=getString(base.data,"activityShowTime");
        config.isShow=getBoolean(base.data,"isShow");
        config.activityId=getInt(base.data,"activityId");
        return config;
    }


}
