/*
 * Parses a JSON string from a web page into one alert object holding a type, two int flags, a
 * "resultJs" string and a nested data object.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemWebAlertBase extends JsonParserBase {

    public String type;
    public int closePage;
    public int needResult;
    public String resultJs;
    public JSONObject data;

    /**
     * Any JSONException is printed and turned into a null return, so callers must null-check the
     * result.
     */
    public static ItemWebAlertBase parse(String dataStr) {

        try {
            JSONObject JSData = new JSONObject(dataStr);
            ItemWebAlertBase itemWebAlertBase = new ItemWebAlertBase();
            itemWebAlertBase.type = getString(JSData, "type");
            // The JSON key is "pageClose" even though the field is closePage.
            itemWebAlertBase.closePage = getInt(JSData, "pageClose");
            itemWebAlertBase.needResult = getInt(JSData, "needResult");
            itemWebAlertBase.resultJs = getString(JSData, "resultJs");
            itemWebAlertBase.data = getJSONObject(JSData, "data");
            return itemWebAlertBase;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
