/*
 * Parses the "list" array of a response into sub-tags that each hold a name and an id. It then
 * offers two lookups over such a list: the names in order, and the index of a given id. Both
 * helpers keep list order, so an index from getSubTagPosition lines up with the same entry in
 * getSalesRecordSubTagNames.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSalesRecordSubTag extends JsonParserBase {

    public String salesRecordSubTagName;
    public int salesRecordSubTagId;

    public static List<ItemSalesRecordSubTag> parserSalesRecordSubTagData(JSONObject jsonObject) throws JSONException {
        JSONArray listArray = getJSONArray(jsonObject, "list");
        List<ItemSalesRecordSubTag> itemSalesRecordSubTags = new ArrayList<>();
        for (int i = 0; i < listArray.length(); i++) {
            ItemSalesRecordSubTag itemSalesRecordSubTag = new ItemSalesRecordSubTag();
            jsonObject = listArray.getJSONObject(i);
            itemSalesRecordSubTag.salesRecordSubTagName = getString(jsonObject, "name");
            itemSalesRecordSubTag.salesRecordSubTagId = getInt(jsonObject, "id");
            itemSalesRecordSubTags.add(itemSalesRecordSubTag);
        }
        return itemSalesRecordSubTags;
    }

    /**
     * Returns one name per element in input order, including null names.
     */
    public static List<String> getSalesRecordSubTagNames(List<ItemSalesRecordSubTag> itemSalesRecordSubTags) {
        List<String> salesRecordSubTagNames = new ArrayList<>();
        for (ItemSalesRecordSubTag itemSalesRecordSubTag : itemSalesRecordSubTags) {
            salesRecordSubTagNames.add(itemSalesRecordSubTag.salesRecordSubTagName);
        }
        return salesRecordSubTagNames;
    }

    public static int getSubTagPosition(int salesRecordSubTagId, List<ItemSalesRecordSubTag> itemSalesRecordSubTags) {
        // Starts at 0, so an id that is not found returns 0, the same result as a match on the
        // first element. The break keeps the first match when ids repeat.
        int position = 0;
        for (int i = 0; i < itemSalesRecordSubTags.size(); i++) {
            ItemSalesRecordSubTag itemSalesRecordSubTag = itemSalesRecordSubTags.get(i);
            if (itemSalesRecordSubTag.salesRecordSubTagId == salesRecordSubTagId) {
                position = i;
                break;
            }
        }
        return position;
    }
}
