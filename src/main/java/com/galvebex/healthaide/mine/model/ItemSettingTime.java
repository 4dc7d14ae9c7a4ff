/*
 * Parses the training reminder settings from a response: whether reminding is enabled, the
 * reminder time string, and the set of training weekdays.
 */
package com.galvebex.healthaide.mine.model;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSettingTime extends JsonParserBase {

    /**
     * Holds day numbers as parsed by parserSettingTime; because it is a set, each day appears at
     * most once.
     */
    public Set<Integer> trainingDays = new HashSet<>();
    public String remindTime;
    public int isRemind;

    public static ItemSettingTime parserSettingTime(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        if (jsonObject.getInt("cn") != 0) {
            throw new JSONException(jsonObject.getString("message"));
        }

        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject setting = data.getJSONObject("setting");
        ItemSettingTime time = new ItemSettingTime();
        int isRemind = getInt(setting, "enabled");
        time.isRemind = isRemind;

        String remindTime = getString(setting, "time");
        time.remindTime = remindTime;

        JSONArray daysArray = setting.getJSONArray("days");
        for (int i = 0; i < daysArray.length(); i++) {
            int day = daysArray.getInt(i);
            // Day 7 is remapped to 0, so days [1, 7] give {1, 0} and [0, 7] collapse to the single
            // entry {0}.
            if (day == 7) {
                day = 0;
            }
            time.trainingDays.add(day);
        }
        return time;
    }
}
