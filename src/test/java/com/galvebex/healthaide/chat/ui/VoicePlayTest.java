/*
 * Drives voice playback in a topic room's chat list under Robolectric. The shadow media player is
 * told how long one address plays, each player the app creates is recorded, and every bubble tap
 * is followed by idling the main looper before the player state and the bubble icon are read. The
 * scenario load, the login and the room opening come first, in that order, because the message
 * list is read from the opened room.
 */
package com.galvebex.healthaide.chat.ui;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvebex.healthaide.Backend;
import com.galvebex.healthaide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoicePlayTest {

    private static int icon(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        ImageView voice = (ImageView) list.getChildAt(position).findViewById(R.id.iv_chat_voice);
        // Returns the resource id the drawable was created from, so the asserts can compare it
        // directly against R.drawable ids; idling first lets a posted icon change land before it
        // is read.
        return shadowOf(voice.getDrawable()).getCreatedFromResId();
    }

    private static void tap(ListView list, int position) {
        list.getChildAt(position).findViewById(R.id.lay_chat_bubble).performClick();
        // Idling after the click lets work the click posted to the main looper run before the
        // caller checks state.
        ShadowLooper.idleMainLooper();
    }

    /** A voice comment in a topic room plays from its network address on a tap, stops on a second tap and when it ends. */
    @Test
    public void voiceCommentPlaysStopsAndEnds() throws Exception {
        Backend.load("chat-voice");
        ActivityChatTest.login(7);
        // Registers a 3000 ms duration and no preparation delay for this one address, so the
        // shadow player can play it; the second row's address gets no such entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/sound/1.amr"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each new player's shadow is appended in creation order, so index 0 is the first tap's
        // player and index 1 is the one the third tap creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityChat chat = ActivityChatTopicTest.openTopicRoom();
        ListView list = (ListView) chat.findViewById(R.id.lv_chat_message_list);
        // The length label is checked before any tap, so it does not depend on playback having
        // run.
        assertEquals("3\"", ((TextView) list.getChildAt(0).findViewById(R.id.tv_chat_voice_length)).getText().toString());

        tap(list, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(R.drawable.ic_chat_voice_playing, icon(list, 0));
        tap(list, 0);
        // A second tap leaves the player in END, so the third tap cannot reuse it and must create
        // a fresh player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(R.drawable.ic_chat_voice, icon(list, 0));

        tap(list, 0);
        // 3100 ms is past the 3000 ms duration registered above, so the player completes on its
        // own and the icon returns to idle.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        assertEquals(R.drawable.ic_chat_voice, icon(list, 0));

        // 播放不了的地址：提示，不显示播放中
        tap(list, 1);
        // Only the error toast and the unchanged icon are checked for the unplayable row, not a
        // player state.
        assertEquals(chat.getString(R.string.toast_chat_voice_play_error), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_chat_voice, icon(list, 1));
    }
}
