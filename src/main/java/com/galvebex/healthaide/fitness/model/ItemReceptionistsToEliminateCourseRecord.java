/*
 * Parses a course-deduction record response into one object that holds the total count and a list
 * of records, using the same class both for the wrapper and for each record.
 */
package com.galvebex.healthaide.fitness.model;

import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemReceptionistsToEliminateCourseRecord extends JsonParserBase {

    public int eliminateCourseCount;
    /**
     * Set only on the wrapper object; each record inside it leaves this field and
     * eliminateCourseCount unset.
     */
    public List<ItemReceptionistsToEliminateCourseRecord> eliminateCourseRecords;

    public long spendTime;
    public String memberName;
    public String coachName;
    public String cardName;

    public static ItemReceptionistsToEliminateCourseRecord parserData(JSONObject data) throws JSONException {
        ItemReceptionistsToEliminateCourseRecord result = new ItemReceptionistsToEliminateCourseRecord();
        result.eliminateCourseCount = getInt(data, "total");
        JSONArray array = getJSONArray(data, "list");
        List<ItemReceptionistsToEliminateCourseRecord> recordList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ItemReceptionistsToEliminateCourseRecord record = new ItemReceptionistsToEliminateCourseRecord();
            record.coachName = getString(object, "coachName");
            // Seconds become milliseconds here. The 1000L literal makes the product long, so
            // 1532314941 gives 1532314941000 instead of overflowing as an int product would.
            record.spendTime = getInt(object, "spendTime") * 1000L;
            record.memberName = getString(object, "userName");
            record.cardName = getString(object, "cardTitle");
            recordList.add(record);
        }
        result.eliminateCourseRecords = recordList;
        return result;
    }

}
