/*
 * Parses exercise motion records from server JSON into ItemAction objects and maps difficulty to a
 * gray icon. Both parserActions overloads locate a "list" array, re-serialize each element and
 * hand it to parserAction, which reads scalar fields through the inherited getters and copies the
 * "images" and "label" arrays, sorting the images. parserAction can also take a whole response,
 * where it checks the "cn" status and descends to data.motion first.
 */
package com.galvebex.healthaide.mine.model;

import android.text.TextUtils;

import com.galvebex.healthaide.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemAction extends JsonParserBase {

    private static final long serialVersionUID = 7002874432426252381L;

    public int id;
    /**
     * These defaults only matter for objects built directly; parserAction overwrites every scalar
     * field from JSON.
     */
    public int type = 1;
    public String name = "";
    public String icon = "";
    public String url;
    public int difficulty = 1;
    public String part = "";
    public String weapon = "";
    public String description = "";
    public List<String> images = new ArrayList<>();
    public List<String> tags = new ArrayList<>();
    public int insertTime;
    public int updateTime;

    /**
     * Levels 1 to 3 map to gray difficulty drawables; any other value, including 0, returns 0,
     * which is not a usable resource id.
     */
    public int getDifficultyGrayRes() {
        switch (difficulty) {
            case 1:
                return R.drawable.ic_make_plan_gray_diffculty1;
            case 2:
                return R.drawable.ic_make_plan_gray_diffculty2;
            case 3:
                return R.drawable.ic_make_plan_gray_diffculty3;
        }
        return 0;
    }

    /**
     * With a null or empty name, the "list" array is read from jsonObject itself, otherwise from
     * its child, e.g. name "data" reads data.list; elements are parsed without the status check.
     */
    public static List<ItemAction> parserActions(JSONObject jsonObject, String name) throws Exception {
        jsonObject = !TextUtils.isEmpty(name) ? jsonObject.getJSONObject(name) : jsonObject;

        List<ItemAction> itemActions = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("list");
        for (int i = 0; i < jsonArray.length(); i++) {
            String jsonString = jsonArray.getJSONObject(i).toString();
            ItemAction itemAction = parserAction(jsonString, false);
            itemActions.add(itemAction);
        }
        return itemActions;
    }

    /**
     * Concatenates each named child's "list" in the order of names, with no deduplication; unlike
     * the single-name overload, every name must be present or getJSONObject throws.
     */
    public static List<ItemAction> parserActions(JSONObject jsonObject, String[] names) throws Exception {
        List<ItemAction> itemActions = new ArrayList<>();
        for (String name : names) {
            JSONArray jsonArray = jsonObject.getJSONObject(name).getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonString = jsonArray.getJSONObject(i).toString();
                ItemAction itemAction = parserAction(jsonString, false);
                itemActions.add(itemAction);
            }
        }
        return itemActions;
    }

    /**
     * With isFullParser true, a nonzero "cn" throws a JSONException carrying the server "message"
     * and success descends to data.motion; with false, the string is the motion object itself.
     */
    public static ItemAction parserAction(String string, boolean isFullParser) throws Exception {
        JSONObject jsonObject;
        if (isFullParser) {
            jsonObject = new JSONObject(string);
            int cn = jsonObject.getInt("cn");
            if (cn != 0) {
                throw new JSONException(jsonObject.getString("message"));
            }

            jsonObject = jsonObject.getJSONObject("data").getJSONObject("motion");
        } else {
            jsonObject = new JSONObject(string);
        }

        ItemAction itemAction = new ItemAction();

        itemAction.id = getInt(jsonObject, "id");
        itemAction.type = getInt(jsonObject, "type");
        itemAction.name = getString(jsonObject, "title");
        itemAction.icon = getString(jsonObject, "cover");
        itemAction.url = getString(jsonObject, "url");
        itemAction.difficulty = getInt(jsonObject, "difficulty");
        itemAction.part = getString(jsonObject, "part");
        itemAction.weapon = getString(jsonObject, "weapon");
        itemAction.description = getString(jsonObject, "explain");
        itemAction.insertTime = getInt(jsonObject, "insertTime");
        itemAction.updateTime = getInt(jsonObject, "updateTime");

        itemAction.images.clear();
        JSONArray jsonIcons = getJSONArray(jsonObject, "images");
        for (int i = 0; i < jsonIcons.length(); i++) {
            itemAction.images.add(jsonIcons.getString(i));
        }
        //图片按名称排序
        Collections.sort(itemAction.images, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                // Lexicographic order, so "img10" sorts before "img2".
                return s1.compareTo(s2);
            }
        });

        itemAction.tags.clear();
        JSONArray jsonTags = getJSONArray(jsonObject, "label");
        for (int i = 0; i < jsonTags.length(); i++) {
            String tag = jsonTags.getString(i);
            itemAction.tags.add(tag);
        }

        return itemAction;
    }
}
