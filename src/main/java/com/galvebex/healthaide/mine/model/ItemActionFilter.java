/*
 * Builds filter entries, each tagged as a muscle or apparatus filter, from server JSON. parserList
 * reads one "list" array under a caller-chosen type, while parserSearchList reads both
 * "muscleList" and "apparatusList" and returns the muscles followed by the apparatus. Every
 * element goes through parserItem, which copies fields with the inherited getters and stamps the
 * given FilterType.
 */
package com.galvebex.healthaide.mine.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemActionFilter extends JsonParserBase {

    public int id;
    public int difficulty;
    public String name;
    public String desc;
    public String image;
    public String headerImage;
    public String headerLink;

    /**
     * parserItem sets this from its argument, not from the JSON, so it records which list or call
     * produced the entry.
     */
    public FilterType filterType;

    public static List<ItemActionFilter> parserList(JSONObject data, FilterType type) throws JSONException {
        List<ItemActionFilter> list = new ArrayList<>();
        JSONArray jsonArray = getJSONArray(data, "list");
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            ItemActionFilter filter = parserItem(object, type);
            list.add(filter);
        }
        return list;
    }

    public static List<ItemActionFilter> parserSearchList(JSONObject data) throws JSONException {
        List<ItemActionFilter> list = new ArrayList<>();
        List<ItemActionFilter> muscles = parserSearchList(data, FilterType.Muscle);
        List<ItemActionFilter> apparetus = parserSearchList(data, FilterType.Apparatus);

        list.addAll(muscles);
        list.addAll(apparetus);
        return list;
    }

    private static List<ItemActionFilter> parserSearchList(JSONObject data, FilterType type) throws JSONException {
        List<ItemActionFilter> list = new ArrayList<>();
        // Any type other than Muscle selects "apparatusList", so a new enum constant would also
        // read that key.
        String key = type == FilterType.Muscle ? "muscleList" : "apparatusList";
        JSONArray jsonArray = getJSONArray(data, key);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            ItemActionFilter filter = parserItem(object, type);
            list.add(filter);
        }
        return list;
    }

    /**
     * Creates a fresh object for each element; "img" fills image, "link" and "headImg" fill the
     * header fields, and id and difficulty are read as ints.
     */
    public static ItemActionFilter parserItem(JSONObject object, FilterType filterType) throws JSONException {
        ItemActionFilter itemActionFilter = new ItemActionFilter();
        itemActionFilter.id = getInt(object, "id");
        itemActionFilter.name = getString(object, "name");
        itemActionFilter.image = getString(object, "img");
        itemActionFilter.headerLink = getString(object, "link");
        itemActionFilter.headerImage = getString(object, "headImg");
        itemActionFilter.desc = getString(object, "desc");
        itemActionFilter.difficulty = getInt(object, "difficulty");
        itemActionFilter.filterType = filterType;
        return itemActionFilter;
    }

    public enum FilterType {
        Muscle,
        Apparatus
    }

}
