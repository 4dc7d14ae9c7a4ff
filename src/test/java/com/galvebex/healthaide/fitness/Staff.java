package com.galvebex.healthaide.fitness;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvebex.healthaide.common.util.SPUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** What the staff-screen tests share: the stored session as after login, and reaching views the way a person does. */
public final class Staff {
    private Staff() {
    }

    /** The session SPUtils holds after login: user 7 of club 3. */
    public static void logIn(String specialUserType) {
        SPUtils.getInstance().putString("user_sess", "s-1");
        SPUtils.getInstance().putInt("userid", 7);
        SPUtils.getInstance().putInt("user_club_id", 3);
        SPUtils.getInstance().putString("specialUserType", specialUserType);
    }

    /** The intent the last redirectToActivity (or startActivity on the application) built. */
    public static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Like Backend.idle, and lets the main looper's clock run too, so delayed messages (retries, timers) come. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Lays the list out tall enough to hold its rows and gives the row at the position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lays the list out tall enough to hold its rows and gives the row at the position. */
    public static View row(android.widget.ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger tap at x on the view (a StarView picks its star from x). */
    public static void tap(View view, float x) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** Clicks the view of the dialog shown last. */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Gives the stand-in answers built in the test (for days that depend on today). */
    public static void answer(server.BackendServer backend, String json) throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("staff", ".json");
        file.deleteOnExit();
        java.nio.file.Files.write(file.toPath(), json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        backend.load(file);
    }

    /** The first view under root that shows the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger tap on the target, given to the view that listens to the screen position (raw coordinates). */
    public static void tapAt(View listening, View target) {
        android.graphics.Rect rect = new android.graphics.Rect();
        target.getGlobalVisibleRect(rect);
        listening.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        listening.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
