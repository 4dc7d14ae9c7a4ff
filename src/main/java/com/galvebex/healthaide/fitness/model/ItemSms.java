/*
 * Parses SMS templates, each an id and its content. They come either as a list from "templateList"
 * or as a single object.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSms extends JsonParserBase {

    public int smsId;
    public String smsContent;

    public static List<ItemSms> parserSmsData(JSONObject jsonObject, boolean hasBlankSms) throws JSONException {

        List<ItemSms> itemSmses = new ArrayList<>();
        // With hasBlankSms, the list starts with a made-up entry whose id is -1, so callers can
        // tell it apart from server templates. The server templates follow in array order.
        if(hasBlankSms) {
            ItemSms smsTemplateBlankSms = new ItemSms();
            smsTemplateBlankSms.smsId = -1;
            smsTemplateBlankSms.smsContent = "[使用空白模板]";
            itemSmses.add(smsTemplateBlankSms);
        }
        JSONArray templateListArray = getJSONArray(jsonObject, "templateList");
        for (int i = 0; i < templateListArray.length(); i++) {
            jsonObject = templateListArray.getJSONObject(i);
            ItemSms itemSms = new ItemSms();
            itemSms.smsId = getInt(jsonObject, "id");
            itemSms.smsContent = getString(jsonObject, "content");
            itemSmses.add(itemSms);
        }
        return itemSmses;
    }

    /**
     * Reads one template directly from the given object rather than from "templateList", and adds
     * no blank entry.
     */
    public static ItemSms parserSmsData(JSONObject jsonObject) throws JSONException {
        ItemSms smsTemplate = new ItemSms();
        smsTemplate.smsId = getInt(jsonObject, "id");
        smsTemplate.smsContent = getString(jsonObject, "content");
        return smsTemplate;
    }
}
