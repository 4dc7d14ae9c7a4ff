/*
 * Image message row that inherits the file-row behaviour and picks its layout by direction. Both
 * the thumbnail and the full-screen viewer prefer a local file that exists on disk and fall back
 * to the body's remote URL. Sent messages also go through the parent's send handling.
 */
package com.galvebex.healthaide.chat.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.activity.ActivityImageViewer;
import com.galvebex.healthaide.common.util.ImageUtils;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

/**
 * 聊天上发送和接收图片消息的行，点击查看大图
 */
public class EaseChatRowImage extends EaseChatRowFile {

    private ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Runs from the base constructor, where only base fields such as message and inflater are
        // set.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.row_received_picture : R.layout.row_sent_picture, this);
    }

    @Override
    protected void onFindViewById() {
        super.onFindViewById();
        imageView = (ImageView) findViewById(R.id.iv_chat_image);
    }

    @Override
    protected void onSetUpView() {
        String localPath = getLocalPath();
        ImageUtils.loadImage(context, localPath != null ? localPath : getImageBody().getRemoteUrl(),
                imageView, R.drawable.default_img, false, null);
        if (message.direct() == EMMessage.Direct.SEND) {
            // Only sent messages get send handling; received ones just show the image.
            handleSendMessage();
        }
    }

    @Override
    protected void onBubbleClick() {
        String localPath = getLocalPath();
        // Only the local path is prefixed with PREFIX_URI; the remote URL is passed unchanged.
        ActivityImageViewer.redirectToActivity(context, localPath != null ?
                ActivityImageViewer.PREFIX_URI + localPath : getImageBody().getRemoteUrl());
    }

    private EMImageMessageBody getImageBody() {
        return (EMImageMessageBody) message.getBody();
    }

    /**
     * 本地存在的图片路径，没有时返回 null（收到的或历史图片只有网络地址）
     */
    private String getLocalPath() {
        String localUrl = getImageBody().getLocalUrl();
        // An empty path, or a recorded path whose file is not on disk, yields null so callers use
        // the remote URL.
        if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
            return localUrl;
        }
        return null;
    }
}
