/*
 * Parses the store statistics response into one ItemDirectorStoreStatistics per group, each
 * holding table rows. parserData rejects the response when "cn" is not 0, then walks "data" as an
 * array of arrays. Each inner array becomes a group: its first row is a column header built from
 * todayTime and fixed labels, followed by one row per JSON object. Groups take their display names
 * from mStatisticsName by position.
 */
package com.galvebex.healthaide.fitness.model;

import android.graphics.Color;

import com.galvebex.healthaide.common.util.DateUtils;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDirectorStoreStatistics extends JsonParserBase
{

    /**
     * Four fixed group titles, matched to the outer "data" array by index, so the first group gets
     * the first title; the outer array is expected to hold at most four groups.
     */
    private static String[]                              mStatisticsName = new String[]{"销售统计", "消课(费)统计", "会员统计", "员工统计"};
    public         String                                statisticsName;
    public         List<ItemDirectorStoreStatisticsSingleData> statisticsData;

    public static List<ItemDirectorStoreStatistics> parserData(String jsonData, long todayTime)
            throws JSONException
    {
        JSONObject jsonObject = new JSONObject(jsonData);
        int code = jsonObject.getInt("cn");
        if (code != 0)
        {
            // The server "message" becomes the exception text, so callers can show it.
            throw new JSONException(jsonObject.getString("message"));
        }
        JSONArray jsonArray = jsonObject.getJSONArray("data");
        List<ItemDirectorStoreStatistics> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            ItemDirectorStoreStatistics                item             = new ItemDirectorStoreStatistics();
            List<ItemDirectorStoreStatisticsSingleData> subStatisticsData = new ArrayList<>();
            JSONArray array = jsonArray.getJSONArray(i);
            // Header row holding column titles instead of counts: the today column shows todayTime
            // as month-day and the month column shows its month. Its textColor keeps the default
            // 0.
            ItemDirectorStoreStatisticsSingleData itemData   = new ItemDirectorStoreStatisticsSingleData();
            itemData.projectName = "项目";
            itemData.todayCount = String.format("%s", DateUtils.getStringByFormat(todayTime, "MM-dd"));
            itemData.currentWeekCount = "当周";
            itemData.currentMonthCount = String.format("%s", DateUtils.getStringByFormat(todayTime, "MM月"));
            itemData.totalCount = "总共";
            subStatisticsData.add(itemData);
            for (int j = 0; j < array.length(); j++)
            {
                JSONObject                         temp             = array.getJSONObject(j);
                ItemDirectorStoreStatisticsSingleData singleData        = new ItemDirectorStoreStatisticsSingleData();
                singleData.projectName = getString(temp, "title");
                // Color.parseColor accepts forms such as "#RRGGBB"; a string it cannot parse
                // throws IllegalArgumentException, not JSONException.
                singleData.textColor = Color.parseColor(getString(temp, "color"));
                // Counts are stored as strings so that the header row and the data rows share the
                // same String fields.
                singleData.todayCount = "" + getInt(temp, "today");
                singleData.currentWeekCount = "" + getInt(temp, "week");
                singleData.currentMonthCount = "" + getInt(temp, "month");
                singleData.totalCount = "" + getInt(temp, "count");
                subStatisticsData.add(singleData);
            }
            item.statisticsData = subStatisticsData;
            item.statisticsName = mStatisticsName[i];
            result.add(item);
        }
        return result;
    }
}
