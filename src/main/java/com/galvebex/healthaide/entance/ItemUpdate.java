/*
 * Parses an update-check response into public fields: cn and message come from the top level, and
 * the rest from the nested data object, with updateExplain stored as updateContent.
 */
package com.galvebex.healthaide.entance;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemUpdate extends JsonParserBase {

    public int cn;
    public String message;
    public int updateStatus;
    public String updateContent;
    public String updateUrl;
    public int mainTab;

    /**
     * 解析升级接口返回的数据
     */
    public static ItemUpdate parserUpdate(String json) throws JSONException {
        ItemUpdate itemUpdate = new ItemUpdate();
        JSONObject jsonObject = new JSONObject(json);
        itemUpdate.cn = getInt(jsonObject, "cn");
        itemUpdate.message = getString(jsonObject, "message");
        // getJSONObject throws JSONException when data is absent or not an object, so such a
        // response fails as a whole.
        JSONObject data = jsonObject.getJSONObject("data");
        itemUpdate.updateStatus = getInt(data, "updateStatus");
        itemUpdate.updateContent = getString(data, "updateExplain");
        itemUpdate.updateUrl = getString(data, "updateUrl");
        itemUpdate.mainTab = getInt(data, "mainTab");

        return itemUpdate;
    }


}
