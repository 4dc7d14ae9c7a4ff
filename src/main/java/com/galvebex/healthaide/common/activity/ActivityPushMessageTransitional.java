/*
 * Turns a push payload JSON into a system notification and routes it when tapped. notifyToActivity
 * parses the payload, runs in-app side effects for some types, and posts a notification whose
 * PendingIntent reopens this activity carrying the raw JSON string. onCreate parses that string
 * again, opens the super-push dialog for "superPush", hands every message to
 * ItemPushMessageBase.handlePushMessage, and then finishes without showing any UI of its own.
 */
package com.galvebex.healthaide.common.activity;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvebex.healthaide.ActivitiesContainer;
import com.galvebex.healthaide.ActivityMain;
import com.galvebex.healthaide.GlobalNotifyTools;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.SuperPush.SuperPushDialogActivity;
import com.galvebex.healthaide.fitness.model.ItemPushMessageBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPushMessageTransitional extends BaseActivity {

    private static final String INTENT_PUSH_MESSAGE = "intent_message_item";

    /**
     * Throws JSONException when the message is not valid JSON; payloads with no type are dropped
     * without a notification.
     */
    public static void notifyToActivity(Context context, String message) throws JSONException {
        JSONObject jsonMessage = new JSONObject(message);
        ItemPushMessageBase itemPushMessageBase = ItemPushMessageBase.parse(jsonMessage);

        if (itemPushMessageBase.type == null) {
            return;
        }

        NotificationManager systemService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification channel must exist before posting, and creating one
        // with an id that already exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("123", "123", NotificationManager.IMPORTANCE_HIGH);
            systemService.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "123")
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true);
        builder.setTicker(itemPushMessageBase.title)
                .setContentTitle(itemPushMessageBase.title)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setContentText(itemPushMessageBase.message);

        // Random id from 0 to 9999999, so separate pushes usually show as separate notifications
        // instead of replacing each other.
        int notifyId = (int) (Math.random() * 10000000);

        switch (itemPushMessageBase.type) {
            case "someUp": {
                // "someUp" asks the main screen to reload its liked count, but only when it is the
                // current activity.
                Activity activity = ActivitiesContainer.getInstance().getCurrentActivity();
                if (activity instanceof ActivityMain) {
                    ((ActivityMain) activity).getLikedCountFromService();
                }
                // A fixed id makes each new "someUp" notification replace the previous one.
                notifyId = 9011;
                break;
            }
            case "CoachTimeTableModels": {
                // Refreshes fragments 0 and 4 when the main screen is the current activity.
                Activity activity = ActivitiesContainer.getInstance().getCurrentActivity();
                if (activity instanceof ActivityMain) {
                    ActivityMain activityMain = (ActivityMain) activity;
                    activityMain.refreshFragment(0);
                    activityMain.refreshFragment(4);
                }
                break;
            }
            case "clubVipUserGetPoints":
                // Passes the type and its data to the global notify handler before notifying.
                GlobalNotifyTools.handleNotifyData(itemPushMessageBase.type, itemPushMessageBase.data);
                break;
            // These types post a notification with no in-app side effect; their handling happens
            // when the notification is tapped.
            case "CoachTimeTables":
            case "spendSuccess":
            case "spendClassRecord":
            case "memshipMain":
            case "coachChat":
            case "mycard":
            case "MlsRecommendModels":
            case "studentDetails":
            case "addCoachPotentialUser":
            case "COACH_MEMBER_DETAIL":
                break;
            case "superPush":
            case "pushNewWebview": {
                break;
            }
            default: {
                // Any unlisted type returns here, so only the types above ever post a
                // notification.
                return;
            }
        }

        builder.setContentIntent(getTransitionalPendingIntent(context, message, notifyId));
        systemService.notify(notifyId, builder.build());
    }

    public static PendingIntent getTransitionalPendingIntent(Context context, String itemMessage, int notifyId) {
        Intent intentTrans = new Intent(context, ActivityPushMessageTransitional.class);
        intentTrans.putExtra(INTENT_PUSH_MESSAGE, itemMessage);
        Log.i("ActivityPushMessage", itemMessage);
        // notifyId also serves as the request code, so each notification gets its own
        // PendingIntent; FLAG_CANCEL_CURRENT replaces an older one under the same code, so a
        // reused id such as the fixed "someUp" id carries the newest payload.
        return PendingIntent.getActivity(context, notifyId, intentTrans, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ItemPushMessageBase itemPushMessageBase = ItemPushMessageBase.parse(new JSONObject(getIntent().getStringExtra(INTENT_PUSH_MESSAGE)));
            switch (itemPushMessageBase.type) {
                case "superPush":
                    Intent intent = new Intent(getBaseContext(), SuperPushDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("message", itemPushMessageBase.message);
                    intent.putExtra("title", itemPushMessageBase.title);
                    // getInt throws if clubId or pushId is missing; the catch below then skips
                    // handlePushMessage as well.
                    int clubId = itemPushMessageBase.data.getInt("clubId");
                    int pushId = itemPushMessageBase.data.getInt("pushId");
                    intent.putExtra("clubId", clubId);
                    intent.putExtra("pushId", pushId);
                    // Started from the application context, which is why the NEW_TASK flag is
                    // added above.
                    getApplication().startActivity(intent);
                    break;
            }
            // Runs for every type, including "superPush" after its dialog has been started.
            ItemPushMessageBase.handlePushMessage(this, ItemPushMessageBase.parse(new JSONObject(getIntent().getStringExtra(INTENT_PUSH_MESSAGE))));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always finishes, even after a parse error, so this activity only passes through.
        finish();
    }
}
