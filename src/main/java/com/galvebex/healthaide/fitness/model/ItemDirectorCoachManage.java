/*
 * Parses the director's coach overview. Each element of the data object's list becomes one entry
 * holding the coach's profile, the responsible membership manager, the time of the last cancelled
 * course and a row of statistics built from its fields array. A data object without list gives an
 * empty list rather than an error. The fields array is required for every element, and each
 * field's color must be a string that Color.parseColor accepts, such as #RRGGBB; otherwise it
 * throws IllegalArgumentException.
 */
package com.galvebex.healthaide.fitness.model;

import android.graphics.Color;

import com.galvebex.healthaide.club.model.ItemCoach;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDirectorCoachManage extends JsonParserBase{



    /**
     * 负责人编号
     */
    public String membershipManageUserId;
    /**
     * 负责人头像
     */
    public String memberShipManageUserAvatar;
    /**
     * 负责人名字
     */
    public String memberShipManageUserName;

    public List<ItemDirectorStoreStatisticsSingleData> singleList;
    public ItemCoach itemCoach;
    /**
     * Milliseconds, converted from the seconds the server sends.
     */
    public long lastCancelCourseTime;

    public static List<ItemDirectorCoachManage> parserData(JSONObject data)throws JSONException{
        List<ItemDirectorCoachManage> dataList=new ArrayList<>();
        if(!data.has("list"))return dataList;
        JSONArray dataArray=data.getJSONArray("list");
        for(int i=0;i<dataArray.length();i++){
            JSONObject object=dataArray.getJSONObject(i);
            ItemDirectorCoachManage itemDirectorCoachManage=new ItemDirectorCoachManage();
            //接口返回秒，转为毫秒
            itemDirectorCoachManage.lastCancelCourseTime=getInt(object,"nearSpendTime")*1000l;
            // coach and membership are both optional; when either is absent, itemCoach or the
            // manager fields stay null.
            if(object.has("coach")){
                JSONObject coach=object.getJSONObject("coach");
                ItemCoach itemCoach=new ItemCoach();
                itemCoach.id=getInt(coach,"id");
                itemCoach.userId=getInt(coach,"userId");
                // The server's realname is stored as the coach's nickname.
                itemCoach.nickname=getString(coach,"realname");
                itemCoach.role=getInt(coach,"role");
                itemCoach.avatar=getString(coach,"avatar");
                itemCoach.gender=getInt(coach,"gender");
                itemCoach.goodAt=getString(coach,"goodAt");
                itemCoach.order=getInt(coach,"order");
                // insertTime is also converted from seconds to milliseconds in the same way.
                itemCoach.insertTime=getInt(coach,"insertTime")*1000l;
                itemCoach.phone=getString(coach,"phone");
                itemCoach.desc=getString(coach,"desc");
                itemCoach.url=getString(coach,"url");
                itemDirectorCoachManage.itemCoach=itemCoach;
            }
            if(object.has("membership")){
                JSONObject membership=object.getJSONObject("membership");
                itemDirectorCoachManage.memberShipManageUserAvatar=getString(membership,"avatar");
                itemDirectorCoachManage.memberShipManageUserName=getString(membership,"realname");
                // The manager id is held as a String here; concatenation turns the int into its
                // decimal text, so 42 becomes the text 42.
                itemDirectorCoachManage.membershipManageUserId=""+getInt(membership,"id");
            }
            JSONArray fields=object.getJSONArray("fields");
            List<ItemDirectorStoreStatisticsSingleData> allSingle=new ArrayList<>();
            for(int singleIndex=0;singleIndex<fields.length();singleIndex++){
                JSONObject singleObject=fields.getJSONObject(singleIndex);
                ItemDirectorStoreStatisticsSingleData singleData=new ItemDirectorStoreStatisticsSingleData();
                singleData.projectName=getString(singleObject,"title");
                singleData.textColor= Color.parseColor(getString(singleObject,"color"));
                // Only the third field (index 2) reads today, month and count as strings exactly
                // as sent. Every other field reads them as integers and converts them to text.
                if(singleIndex==2){
                    singleData.todayCount=getString(singleObject,"today");
                    singleData.currentMonthCount=getString(singleObject,"month");
                    singleData.totalCount=getString(singleObject,"count");
                }else{
                    singleData.todayCount=""+getInt(singleObject,"today");
                    singleData.currentMonthCount=""+getInt(singleObject,"month");
                    singleData.totalCount=""+getInt(singleObject,"count");
                }
                allSingle.add(singleData);
            }
            itemDirectorCoachManage.singleList=allSingle;
            dataList.add(itemDirectorCoachManage);
        }
        return dataList;
    }

}
