/*
 * Drives the chat screen under Robolectric against a scripted backend, where Backend.load picks a
 * scenario and Backend.idle lets queued requests answer. Three helpers are shared with the other
 * chat tests. login stores a session and restarts the chat client, openSingleChat opens the screen
 * from the intent the app itself starts, and nextStartedForResult finds a launched screen by its
 * action. The tests send text with emoji and pictures, ask for camera and storage permissions,
 * take a photo, and record voice. Another sends an "order" notice whose bubble opens the schedule.
 */
package com.galvebex.healthaide.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.chat.utils.EaseSendMsgUtils;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.fitness.activity.ActivitySchedule;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {

    /** The stored session after login; the chat client logs in with it as at the start. */
    static void login(int userId) {
        SPUtils.getInstance().putInt("userid", userId);
        SPUtils.getInstance().putString("user_sess", "s-" + userId);
        // Logout comes before init, so init starts from a logged-out client and reads the user id
        // and session just stored.
        EMClient.getInstance().logout(false, null);
        EaseHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    static ActivityChat openSingleChat(String toId) {
        Application app = RuntimeEnvironment.getApplication();
        // The redirect only starts an intent on the application; building the activity from that
        // captured intent gives it the same extras the app would pass.
        ActivityChat.redirectToActivitySingleChat(app, toId);
        return Robolectric.buildActivity(ActivityChat.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The next screen started for a result with this action (the permission requests come before it). */
    static Intent nextStartedForResult(Activity activity, String action) {
        // Each call consumes entries from the shadow's queue, so an intent skipped here cannot be
        // fetched again; the loop ends when the queue returns null.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        throw new AssertionError("not started: " + action);
    }

    @Test
    public void singleChatSendsTextEmojiAndPicture() throws Exception {
        Backend.load("chat-single");
        login(7);
        ActivityChat chat = openSingleChat("12");
        // The wait lets the scenario's profile answer fill in the peer's name as the title.
        Backend.idle(1000);
        assertEquals("阿强", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        // The right-hand title area, which holds the bell in topic rooms, stays hidden in a single
        // chat.
        assertEquals(View.GONE, chat.findViewById(R.id.lay_title_right).getVisibility());

        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        View send = chat.findViewById(R.id.btn_send);
        // The send button shows only once the input holds text, as the next two assertions show.
        assertEquals(View.GONE, send.getVisibility());
        input.setText("你好");
        // With the cursor at the end, the emoji below are inserted after the typed text.
        input.setSelection(input.length());
        assertEquals(View.VISIBLE, send.getVisibility());
        chat.findViewById(R.id.rl_face).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lay_chat_input_emoj).getVisibility());
        AdapterView<?> grid = (AdapterView<?>) chat.findViewById(R.id.gridview);
        // Items 0 and 1 each insert an emoji, and item 19 is the delete key, so the text ends as
        // the greeting plus only the first emoji.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 19, 19); // 删除键
        // The expected tail is one emoji written as a surrogate pair, so the delete key removed
        // the whole second emoji and left no half character.
        assertEquals("你好\uD83D\uDE0A", input.getText().toString());
        send.performClick();
        Backend.idle(300);

        // The screen was opened with plain "12", yet the conversation is keyed by CHAT_PREFIX +
        // "12", so the screen adds the prefix itself.
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(Constant.CHAT_PREFIX + "12", EMConversation.EMConversationType.Chat, false);
        List<EMMessage> messages = conversation.getAllMessages();
        assertEquals("你好\uD83D\uDE0A", ((EMTextMessageBody) messages.get(0).getBody()).getMessage());
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_message_list);
        assertEquals(1, list.getAdapter().getCount());

        // 相册：先要存储权限
        chat.findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        chat.findViewById(R.id.lay_chat_input_menu_picture).performClick();
        // A picture pick first requests storage; the test answers the request by calling
        // onRequestPermissionsResult with a grant, as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(ActivityChat.REQUEST_CODE_ENABLE_STORAGE, request.requestCode);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = nextStartedForResult(chat, Intent.ACTION_PICK);
        File picture = File.createTempFile("pic", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The gallery result carries a file URI to a small temp file; its bytes matter only as an
        // existing file to send.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Backend.idle(300);

        messages = conversation.getAllMessages();
        // The picture is appended after the text message, so the conversation and the list both
        // hold two entries.
        assertEquals(2, messages.size());
        assertEquals(EMMessage.Type.IMAGE, messages.get(1).getType());
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void cameraAndVoiceAskForTheirPermissions() throws Exception {
        Backend.load("chat-single");
        login(7);
        // This time the id is already prefixed, and it still lands in the same conversation as the
        // plain id did above.
        ActivityChat chat = openSingleChat(Constant.CHAT_PREFIX + "12");
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(Constant.CHAT_PREFIX + "12", EMConversation.EMConversationType.Chat, false);

        chat.findViewById(R.id.btn_more).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View takePicture = chat.findViewById(R.id.lay_chat_input_menu_take_picture);
        takePicture.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        assertEquals(ActivityChat.REQUEST_CODE_ENABLE_CAMERA, request.requestCode);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denied camera request only shows this toast and starts no capture.
        assertEquals("照相需要在设置中打开\"摄像头\"权限", ShadowToast.getTextOfLatestToast());

        // Permissions granted at application level let the second camera tap and the voice
        // recorder run without a request.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // 和真机一样，应用的外部文件目录在外部存储根之下（.../Android/data/<包名>/files）
        File external = chat.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile();
        // Pointing the external storage root here makes Environment.getExternalStorageDirectory,
        // used below, agree with the app's external files directory.
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        takePicture.performClick();
        Intent capture = nextStartedForResult(chat, MediaStore.ACTION_IMAGE_CAPTURE);
        // 相机把照片写到给它的地址（file_paths 的 external 根）
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path starts with "/external/", which is stripped and resolved under the
        // storage root: a path "/external/a/b.jpg" becomes <root>/a/b.jpg, where the photo is then
        // written.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The data intent is null because the camera writes to the EXTRA_OUTPUT location; the
        // screen reads that file and sends it at once, with no idle needed.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(EMMessage.Type.IMAGE, conversation.getLastMessage().getType());

        // 语音：按住说话，松开发送
        chat.findViewById(R.id.btn_set_mode_voice).performClick();
        View speak = chat.findViewById(R.id.btn_press_to_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lay_chat_voice_recorder).getVisibility());
        // Real time passes here, not looper time, so the recording lasts about 1.1 s and is sent
        // with length 1.
        Thread.sleep(1100);
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.GONE, chat.findViewById(R.id.lay_chat_voice_recorder).getVisibility());
        EMMessage voice = conversation.getLastMessage();
        assertEquals(EMMessage.Type.VOICE, voice.getType());
        assertEquals(1, ((EMVoiceMessageBody) voice.getBody()).getLength());
        Backend.idle(300);
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_message_list);
        // The list holds the photo and the voice message.
        assertEquals(2, list.getAdapter().getCount());

        // 太短的语音不发送
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // An immediate down and up is too short to send, so the count stays at the photo plus one
        // voice message.
        assertEquals(2, conversation.getAllMsgCount());
    }

    @Test
    public void orderNoticeOpensTheScheduleFromTheChat() throws Exception {
        // The server handle is kept so the fields of its last requests can be checked.
        BackendServer backend = Backend.load("chat-single");
        login(7);
        // Marking the logged-in user as a coach is what turns on the member header asserted after
        // opening.
        SPUtils.getInstance().putString("specialUserType", "coach");
        JSONObject data = new JSONObject().put("orderId", 5);
        // The notice type and its JSON data are stored on the message as string attributes, read
        // back below.
        EaseSendMsgUtils.sendMessage("12", "已为你预约周六的课", "order", data);
        EMMessage sent = EMClient.getInstance().chatManager()
                .getConversation(Constant.CHAT_PREFIX + "12", EMConversation.EMConversationType.Chat, false).getLastMessage();
        assertEquals("order", sent.getStringAttribute("type"));
        assertEquals(data.toString(), sent.getStringAttribute("data"));

        // The chat opens after the notice exists, so row 0 is that notice.
        ActivityChat chat = openSingleChat("12");
        Backend.idle(500);
        // 教练和会员聊天时顶部显示会员维护信息
        assertEquals(View.VISIBLE, chat.findViewById(R.id.lay_chat_all_top).getVisibility());
        // The header is loaded through relation-query with the peer's unprefixed id.
        assertEquals("12", backend.lastRequest("club/user/relation-query").fields.get("userId"));
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_message_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已为你预约周六的课", ((TextView) row.findViewById(R.id.tv_chat_content)).getText().toString());
        // Tapping the bubble of an "order" message starts the schedule screen rather than anything
        // inside the chat.
        row.findViewById(R.id.lay_chat_bubble).performClick();
        assertEquals(ActivitySchedule.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }
}
