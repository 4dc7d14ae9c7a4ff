/*
 * Parses push payloads into a type, title, message and raw data object, then opens the screen that
 * matches the type. parse reads one object, and parseList maps a list array through it.
 * handlePushMessage switches on type and reads from data the ids or values that the chosen screen
 * needs, so it depends on parse having set both fields.
 */
package com.galvebex.healthaide.fitness.model;

import android.content.Context;

import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.chat.ui.ActivityChat;
import com.galvebex.healthaide.common.activity.ActivityWeb;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.activity.ActivityCoachEliminateCourseRecord;
import com.galvebex.healthaide.fitness.activity.ActivityCoachToStudentDetail;
import com.galvebex.healthaide.fitness.activity.ActivityMemberDetail;
import com.galvebex.healthaide.fitness.activity.ActivityReceptionistsScanQrCodeResult;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.galvebex.healthaide.mine.activity.ActivityMemberCard;
import com.galvebex.healthaide.mine.activity.ActivityReceivedPraise;
import com.galvebex.healthaide.mine.model.JsonParserBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemPushMessageBase extends JsonParserBase implements Serializable {

    /**
     * Routing key compared against the case labels in handlePushMessage; the JSON key it is read
     * from depends on which parse overload is used.
     */
    public String type;

    public String title;

    public String message;

    /**
     * Per-type payload kept as an unparsed JSONObject; each case in handlePushMessage reads its
     * own keys from it.
     */
    public JSONObject data;

    public static List<ItemPushMessageBase> parseList(JSONObject jsonObject) throws JSONException {
        List<ItemPushMessageBase> list = new ArrayList<>();
        JSONArray array = getJSONArray(jsonObject, "list");
        // parse returns null on a JSONException, so the resulting list can hold null entries.
        for (int i = 0; i < array.length(); i++) list.add(parse(array.getJSONObject(i)));
        return list;
    }

    public static ItemPushMessageBase parse(JSONObject jsonObject) {
        // Uses the default key type; the two-argument overload lets a caller read the type from
        // another key.
        return parse(jsonObject, "type");
    }

    public static ItemPushMessageBase parse(JSONObject jsonObject, String typeName) {
        try {
            ItemPushMessageBase base = new ItemPushMessageBase();
            base.type = getStringNoneNull(jsonObject, typeName);
            base.title = getStringNoneNull(jsonObject, "title");
            base.message = getStringNoneNull(jsonObject, "message");
            base.data = getJSONObject(jsonObject, "data");
            return base;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据推送根节点的type判断如何处理
     */
    public static void handlePushMessage(Context context, ItemPushMessageBase pushMessage) throws JSONException {
        // Switching on a String throws NullPointerException when type is null, and a type that
        // matches no case does nothing, because there is no default branch.
        switch (pushMessage.type) {
            case "MlsRecommendModels":
                // The flag is stored before either branch runs, so it is set whether the main
                // screen is reused or started anew.
                SPUtils.getInstance().putBoolean("main_fitness_to_recommend_page", true);
                ActivityMain activityMain = ActivitiesContainer.getInstance().isMainActivityInStack();
                // If the main activity is still in the stack, everything above it is closed and
                // fragment 0 is shown; otherwise a new main activity is started through its
                // redirect helper.
                if (activityMain != null) {
                    ActivitiesContainer.getInstance().finishAllActivitiesUntilHomePage();
                    activityMain.switchToFragment(0);
                } else {
                    ActivityMain.redirectToActivity(context);
                }
                break;
            case "addPotentialUser": {
                // JSONObject.getInt throws JSONException when potentialUserId is absent or not
                // numeric, and that exception propagates out of handlePushMessage; the other reads
                // from data behave the same way.
                int potentialUserId = pushMessage.data.getInt("potentialUserId");//潜会员主键id
                // The detail types in these ActivityMemberDetail calls are passed
                // through unchanged. These cases differ only in that value and in which id key
                // they read.
                ActivityMemberDetail.redirectToActivity(context, potentialUserId, ActivityMemberDetail.TYPE_POTENTIAL, 0);
            }
            break;

            case "someUp": {
                ActivityReceivedPraise.redirectToActivity(context, pushMessage.data.getInt("upCount"));
            }
            break;

            case "pushNewWebview":
                ActivityWeb.redirectToActivity(context, pushMessage.data.getString("url"), "");
                break;
            case "studentDetails": {
                int vipUserId = pushMessage.data.getInt("vipUserId");//学生主键id
                ActivityCoachToStudentDetail.redirectToActivity(context, vipUserId, 0);
            }
            break;

            case "addCoachPotentialUser":
                // This case has no braces, so potentialUserId is declared at switch-block scope.
                // It does not clash only because the earlier declaration sits inside a braced
                // block, so any later case that declares the same name needs braces.
                int potentialUserId = pushMessage.data.getInt("potentialUserId");//会员主键id
                ActivityMemberDetail.redirectToActivity(context, potentialUserId, ActivityMemberDetail.TYPE_POTENTIAL_COACH, 0);
                break;
            case "COACH_MEMBER_DETAIL":
                ActivityMemberDetail.redirectToActivity(context, pushMessage.data.getInt("vipUserId"), ActivityMemberDetail.TYPE_MAINTENANCE, 0);
                break;

            case "mycard":
                ActivityMemberCard.redirectToActivity(context);
                break;
            case "spendClassRecord":
                ActivityCoachEliminateCourseRecord.redirectToActivity(context);
                break;
            case "memshipMain": {
                int vipUserId = pushMessage.data.getInt("vipUserId");//会员主键id
                ActivityMemberDetail.redirectToActivity(context, vipUserId, ActivityMemberDetail.TYPE_MAINTENANCE, 0);
            }
            break;
            case "coachChat":
                // The coach id is read as a string here, unlike the integer ids read in the other
                // cases.
                ActivityChat.redirectToActivitySingleChat(context, pushMessage.data.getString("coachUserId"));
                break;
            case "CoachTimeTables":
                ActivitySchedule.redirectToActivity(context);
                break;
            case "spendSuccess": {
                // The whole data object is parsed as a scan result, so it must contain userInfo
                // and payInfo objects or parserData throws.
                ItemReceptionistsToScanQrCodeResult result = ItemReceptionistsToScanQrCodeResult.parserData(pushMessage.data);
                ActivityReceptionistsScanQrCodeResult.redirectToActivity(context, result);
            }
            break;
        }
    }

}
