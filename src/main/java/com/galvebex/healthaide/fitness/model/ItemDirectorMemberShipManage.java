/*
 * Parses the director's membership-manager overview. Each element of the data object's list gives
 * the manager's id, avatar and name, the last cancelled course time and a statistics row from its
 * fields array. Without list, the result is an empty list. Unlike the coach version, every field's
 * counts are read as integers and turned into text, and the manager id stays an int.
 */
package com.galvebex.healthaide.fitness.model;

import android.graphics.Color;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDirectorMemberShipManage extends JsonParserBase{



    /**
     * 负责人编号
     */
    public int membershipManageUserId;
    /**
     * 负责人头像
     */
    public String memberShipManageUserAvatar;
    /**
     * 负责人名字
     */
    public String memberShipManageUserName;

    public List<ItemDirectorStoreStatisticsSingleData> singleList;
    /**
     * Milliseconds; nearSpendTime arrives in seconds and is multiplied by 1000 as a long, so 60
     * becomes 60000.
     */
    public long lastCancelCourseTime;

    public static List<ItemDirectorMemberShipManage> parserData(JSONObject data)throws JSONException{
        List<ItemDirectorMemberShipManage> dataList=new ArrayList<>();
        if(!data.has("list"))return dataList;
        JSONArray dataArray=data.getJSONArray("list");
        for(int i=0;i<dataArray.length();i++){
            JSONObject object=dataArray.getJSONObject(i);
            ItemDirectorMemberShipManage itemDirectorMemberShipManage=new ItemDirectorMemberShipManage();
            itemDirectorMemberShipManage.lastCancelCourseTime=getInt(object,"nearSpendTime")*1000l;
            // membership is optional; without it the id stays 0 and the avatar and name stay null.
            if(object.has("membership")){
                JSONObject membership=object.getJSONObject("membership");
                itemDirectorMemberShipManage.memberShipManageUserAvatar=getString(membership,"avatar");
                itemDirectorMemberShipManage.memberShipManageUserName=getString(membership,"realname");
                itemDirectorMemberShipManage.membershipManageUserId=getInt(membership,"id");
            }
            // fields is required: org.json's getJSONArray throws JSONException if it is missing.
            JSONArray fields=object.getJSONArray("fields");
            List<ItemDirectorStoreStatisticsSingleData> allSingle=new ArrayList<>();
            for(int singleIndex=0;singleIndex<fields.length();singleIndex++){
                JSONObject singleObject=fields.getJSONObject(singleIndex);
                ItemDirectorStoreStatisticsSingleData singleData=new ItemDirectorStoreStatisticsSingleData();
                singleData.projectName=getString(singleObject,"title");
                // A color string that Color.parseColor cannot read throws
                // IllegalArgumentException, which aborts the whole parse.
                singleData.textColor= Color.parseColor(getString(singleObject,"color"));
                singleData.todayCount=""+getInt(singleObject,"today");
                singleData.currentMonthCount=""+getInt(singleObject,"month");
                singleData.totalCount=""+getInt(singleObject,"count");

                allSingle.add(singleData);
            }
            itemDirectorMemberShipManage.singleList=allSingle;
            dataList.add(itemDirectorMemberShipManage);
        }
        return dataList;
    }

}
