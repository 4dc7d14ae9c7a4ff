/*
 * Voice message row that plays audio through one MediaPlayer shared by all rows in static fields,
 * so starting one message always releases whatever was playing before. The id of the playing
 * message is also kept statically. Each bind compares that id with the row's message id to choose
 * the playing or idle icon. Every start, stop, completion or error calls notifyDataSetChanged, so
 * all visible rows redraw that icon.
 */
package com.galvebex.healthaide.chat.widget.chatrow;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.IOException;

/**
 * 聊天上发送和接收语音消息的行，点击播放，再次点击停止
 */
public class EaseChatRowVoice extends EaseChatRowFile {

    /**
     * 同一时间只播放一条语音
     */
    private static MediaPlayer sPlayer;
    /**
     * Null whenever nothing is playing; set in the same step that stores the player.
     */
    private static String sPlayingMsgId;

    private ImageView voiceImageView;
    private TextView voiceLengthView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.row_received_voice : R.layout.row_sent_voice, this);
    }

    @Override
    protected void onFindViewById() {
        super.onFindViewById();
        voiceImageView = (ImageView) findViewById(R.id.iv_chat_voice);
        voiceLengthView = (TextView) findViewById(R.id.tv_chat_voice_length);
    }

    @Override
    protected void onSetUpView() {
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // Shows the length followed by a double-quote mark, e.g. 12 becomes 12".
        voiceLengthView.setText(voiceBody.getLength() + "\"");
        refreshPlaying();
        if (message.direct() == EMMessage.Direct.SEND) {
            handleSendMessage();
        }
    }

    private void refreshPlaying() {
        // equals is called on the message id, so a null playing id simply matches no row.
        voiceImageView.setImageResource(message.getMsgId().equals(sPlayingMsgId) ?
                R.drawable.ic_chat_voice_playing : R.drawable.ic_chat_voice);
    }

    @Override
    protected void onBubbleClick() {
        // Read before stopPlay clears the id: a tap on the playing message only stops it, while a
        // tap on any other message stops the current one and starts this one.
        boolean isPlayingThis = message.getMsgId().equals(sPlayingMsgId);
        stopPlay();
        if (!isPlayingThis) {
            startPlay();
        }
        // Redraws all rows so the row that was playing also loses its playing icon.
        adapter.notifyDataSetChanged();
    }

    private void startPlay() {
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        String path = voiceBody.getLocalUrl();
        // 本地没有文件时播放网络地址
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            path = voiceBody.getRemoteUrl();
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
            player.release();
            ToastUtils.show(R.string.toast_chat_voice_play_error);
            return;
        }
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
                adapter.notifyDataSetChanged();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlay();
                adapter.notifyDataSetChanged();
                ToastUtils.show(R.string.toast_chat_voice_play_error);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // Stored before preparing, so a second tap while the audio is still buffering finds and
        // releases this player.
        sPlayer = player;
        sPlayingMsgId = message.getMsgId();
        // 网络地址需要时间缓冲，异步准备
        player.prepareAsync();
    }

    private static void stopPlay() {
        if (sPlayer != null) {
            // release 在任何状态下都可以调用（准备中时 stop 会抛异常）
            sPlayer.release();
            sPlayer = null;
        }
        sPlayingMsgId = null;
    }

    /**
     * 离开聊天页面时停止播放
     */
    public static void stopPlaying() {
        stopPlay();
    }
}
