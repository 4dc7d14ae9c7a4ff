/*
 * Copies the three appointment counts (open, on-site and paid) from one JSON object that is
 * already parsed into int fields, with no envelope or status check.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentCount extends JsonParserBase {

    /**
     * 开放预约的数量
     */
    public int normal;
    /**
     * 到场预约的数量
     */
    public int come;
    /**
     * 付费预约的数量
     */
    public int buy;

    // {"normal":4,"come":4,"buy":0}
    public static AppointmentCount parseData(JSONObject json) throws JSONException {
        AppointmentCount appointmentCount = new AppointmentCount();
        // Each JSON key maps to the field of the same name.
        appointmentCount.normal = getInt(json, "normal");
        appointmentCount.come = getInt(json, "come");
        appointmentCount.buy = getInt(json, "buy");

        return appointmentCount;
    }
}
