/*
 * Robolectric tests for making a custom action: the maker screen reached from the plan action
 * list, the recorder that keeps camera preview frames while its button is held, and the checks
 * that stop an incomplete action. Screens are driven by clicks and synthetic touches, and the main
 * looper is advanced by hand with pass. Results travel between screens through receiveResult
 * rather than real activity returns. The recorder tests call openCamera after setup, because the
 * camera only opens once the surface callbacks have fired, and only then can record or a manual
 * touch feed it frames. Saved data is checked through the requests the backend stub recorded.
 */
package com.galvebex.healthaide.mine.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.mine.MineSession;
import com.galvebex.healthaide.mine.model.ItemAction;
import com.galvebex.healthaide.widget.CameraView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityMakeActionTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds one event at x = 10 with zero down and event times and dispatches it straight to the
     * view, so the view's own touch handling sees it; a negative y lands above the view's top
     * edge.
     */
    private static void touch(View view, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /**
     * Runs the paused main looper forward by the given time, so posted messages and delayed tasks
     * due in that window run; each touch and frame is followed by it so the recorder's handlers
     * actually execute.
     */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Holds the button while the camera delivers a frame every 100 ms (the recorder times frames by the clock), then lets go. */
    private static void record(ActivityMakeActionRecorder recorder, Camera camera, int frames) throws Exception {
        View make = recorder.findViewById(R.id.tv_recorder_make);
        touch(make, MotionEvent.ACTION_DOWN, 10);
        pass(10);
        // A YUV 4:2:0 preview frame takes width * height * 3 / 2 bytes, e.g. 640 x 480 gives
        // 460800; each frame delivered below is an all-zero buffer of that size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < frames; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            // The sleep moves the real clock the recorder reads, while pass(1) only runs what the
            // callback posted; 22 frames thus stand for about 2.2 seconds of holding.
            Thread.sleep(100);
            pass(1);
        }
        // Releasing at the same y as the press keeps the finger on the button, so recording ends
        // normally instead of being cancelled.
        touch(make, MotionEvent.ACTION_UP, 10);
        pass(10);
    }

    private static Camera openCamera(ActivityMakeActionRecorder recorder) throws Exception {
        SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.sv_recorder);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder never creates a surface on its own, so every registered callback is told
        // by hand; this is what makes the recorder's CameraView open the camera.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // the camera the recorder's CameraView opened
        Field cameraView = ActivityMakeActionRecorder.class.getDeclaredField("cameraView");
        cameraView.setAccessible(true);
        // Both field names are read by reflection, so renaming cameraView or mCamera makes every
        // recorder test fail with NoSuchFieldException.
        Field camera = CameraView.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        return (Camera) camera.get(cameraView.get(recorder));
    }

    @Test
    public void recordedFramesBecomeANewActionForThePlan() throws Exception {
        BackendServer backend = Backend.load("mine-make-action");
        MineSession.login(7, 3);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityPlanActionList actions = Robolectric.buildActivity(ActivityPlanActionList.class).setup().get();
        actions.findViewById(R.id.lay_title_add).performClick();
        ShadowActivity.IntentForResult toMake = shadowOf(actions).getNextStartedActivityForResult();
        // The controller is kept so the maker can be stopped while the recorder is in front and
        // restarted once its result comes back, as the system would do.
        ActivityController<ActivityMakeAction> makeController = Robolectric.buildActivity(ActivityMakeAction.class, toMake.intent).setup();
        ActivityMakeAction make = makeController.get();
        make.findViewById(R.id.iv_make_action_recording).performClick();
        ShadowActivity.IntentForResult toRecorder = shadowOf(make).getNextStartedActivityForResult();
        makeController.pause().stop();

        assertEquals(ActivityMakeActionRecorder.class.getName(), toRecorder.intent.getComponent().getClassName());
        // the recorder answers with the frame folder and count; its frames are camera JPEGs named 0000.jpg, 0001.jpg...
        int frames = 3;
        File folder = temp.newFolder("ActionFrames");
        for (int i = 0; i < frames; i++) {
            // Names are built as "000" + i, giving 0000.jpg, 0001.jpg and 0002.jpg for three
            // frames; the pattern only holds for fewer than ten frames. Real 8 x 8 JPEGs are
            // written so the files can be decoded.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "000" + i + ".jpg"));
        }
        // The folder path ends in a slash, so frame names can be appended straight to it.
        shadowOf(make).receiveResult(toRecorder.intent, Activity.RESULT_OK, new Intent()
                .putExtra(ActivityMakeActionRecorder.INTENT_IMAGE_PATH_BASE, folder.getPath() + "/")
                .putExtra(ActivityMakeActionRecorder.INTENT_IMAGE_COUNT, frames));
        makeController.restart().resume();
        // The re-record button showing proves the maker accepted the returned frames.
        assertEquals(View.VISIBLE, make.findViewById(R.id.iv_make_action_rerecording).getVisibility());

        ((EditText) make.findViewById(R.id.et_make_action_name)).setText("弓步蹲");
        ((Spinner) make.findViewById(R.id.sp_make_action_body_part)).setSelection(5);
        // Gives the main looper time to run anything the text change and spinner selection posted
        // before the save is pressed.
        pass(10);
        make.findViewById(R.id.lay_title_done).performClick();
        // The save needs the frame upload and then the action request, so the backend is given 3
        // seconds.
        Backend.idle(3000);
        BackendServer.Request save = backend.lastRequest("customplan/add-edit-motion");
        assertEquals("弓步蹲", save.fields.get("title"));
        // Selection index 5 of the body-part spinner is what arrives here as the part name.
        assertEquals("腿部", save.fields.get("part"));
        assertEquals(frames, new JSONArray(save.fields.get("images")).length());
        // The cover URL and the upload signature are values served by the "mine-make-action"
        // fixture.
        assertEquals("http://images.example/custom/motion/2018/0/1/frame.jpg", save.fields.get("cover"));
        assertEquals("sig-2", backend.lastRequest("upload/fitone").fields.get("signature"));

        // The maker's own result intent is handed to the list, which should answer by opening the
        // add-to-plan screen with the new action.
        shadowOf(actions).receiveResult(toMake.intent, Activity.RESULT_OK, shadowOf(make).getResultIntent());
        Intent toPlan = shadowOf(actions).getNextStartedActivityForResult().intent;
        assertEquals(ActivityActionToPlan.class.getName(), toPlan.getComponent().getClassName());
        assertEquals("弓步蹲", ((ItemAction) toPlan.getSerializableExtra("INTENT_ITEM")).name);
    }

    @Test
    public void holdingTheButtonRecordsUntilReleased() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityMakeActionRecorder recorder = Robolectric.buildActivity(ActivityMakeActionRecorder.class).setup().get();
        Camera camera = openCamera(recorder);
        record(recorder, camera, 22);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.lay_recorder_save).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.tv_recorder_make).getVisibility());
        assertTrue(((ProgressBar) recorder.findViewById(R.id.pb_recorder)).getProgress() > 900);
        recorder.findViewById(R.id.tv_recorder_remake).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.tv_recorder_make).getVisibility());
    }

    /** Plays the JPEG encoder, which Robolectric lacks: notes the first byte of each frame it is given. */
    @Implements(YuvImage.class)
    public static class ShadowEncoder {
        /**
         * Static so the test can read what was encoded without reaching the shadow instance, which
         * Robolectric creates.
         */
        static final List<Byte> encoded = new ArrayList<>();
        @RealObject
        YuvImage frame;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            // Reads the image's data at encode time, so the list shows what the buffer held when
            // the save ran, not when the frame arrived.
            encoded.add(frame.getYuvData()[0]);
            // Nothing is written to the stream; the test only looks at the noted byte.
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowEncoder.class)
    public void aFrameIsSavedAsTheCameraDeliveredIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityMakeActionRecorder recorder = Robolectric.buildActivity(ActivityMakeActionRecorder.class).setup().get();
        Camera camera = openCamera(recorder);
        List<Runnable> saves = new ArrayList<>();
        // Save tasks are collected instead of run, so the test decides when encoding happens
        // relative to the camera reusing its buffer.
        ShadowPausedAsyncTask.overrideExecutor(saves::add);
        touch(recorder.findViewById(R.id.tv_recorder_make), MotionEvent.ACTION_DOWN, 10);
        pass(10);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] buffer = new byte[size.width * size.height * 3 / 2];
        // Marks the delivered frame so its contents can be told apart from the camera's next
        // picture.
        buffer[0] = 1;
        shadowOf(camera).invokePreviewCallback(buffer);
        // the camera writes its next picture into the buffer handed back, before the save has run
        buffer[0] = 2;
        saves.forEach(Runnable::run);
        // Exactly one frame was encoded and it still held 1, so the frame was encoded as delivered
        // even though the buffer changed before the save ran.
        assertEquals(Arrays.asList((byte) 1), ShadowEncoder.encoded);
    }

    @Test
    public void actionsNeedANameFramesAndALongEnoughRecording() throws Exception {
        Backend.load("mine-make-action");
        MineSession.login(7, 3);
        ActivityMakeAction make = Robolectric.buildActivity(ActivityMakeAction.class).setup().get();
        make.findViewById(R.id.lay_title_done).performClick();
        assertEquals("动作名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) make.findViewById(R.id.et_make_action_name)).setText("弓步蹲");
        make.findViewById(R.id.lay_title_done).performClick();
        assertEquals("请拍摄动作视频", ShadowToast.getTextOfLatestToast());

        ActivityMakeActionRecorder recorder = Robolectric.buildActivity(ActivityMakeActionRecorder.class).setup().get();
        // Storage is removed after setup, so it is the press itself that must check it and show
        // the toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        touch(recorder.findViewById(R.id.tv_recorder_make), MotionEvent.ACTION_DOWN, 10);
        assertEquals("没有SD卡无法录制", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera camera = openCamera(recorder);
        View button = recorder.findViewById(R.id.tv_recorder_make);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        pass(10);
        // Released after only 10 ms of looper time and no frames, which the recorder rejects as
        // too short and shows no save controls.
        touch(button, MotionEvent.ACTION_UP, 10);
        pass(10);
        assertEquals("拍摄时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, recorder.findViewById(R.id.lay_recorder_save).getVisibility());
        // released above the button: cancelled
        touch(button, MotionEvent.ACTION_DOWN, 10);
        pass(10);
        // y = -20 lies above the button, so the release counts as a cancel: no save controls
        // appear and the record button stays.
        touch(button, MotionEvent.ACTION_UP, -20);
        pass(10);
        assertEquals(View.GONE, recorder.findViewById(R.id.lay_recorder_save).getVisibility());
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.tv_recorder_make).getVisibility());
    }
}
