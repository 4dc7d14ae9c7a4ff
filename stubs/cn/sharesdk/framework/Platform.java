/*
 * A stand-in for ShareSDK's Platform (third-party sign-in and sharing). No client app or server is reached:
 * showUser and share hand the request to Platform.answerer, which the run (or a test) sets, and call the
 * listener with what it answers; with no answerer set the action fails as it does without the client app.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /**
     * 代替客户端应用作答：返回 onComplete 的结果，返回 null 为取消，抛出的异常交给 onError。
     */
    public interface Answerer {
        HashMap<String, Object> answer(Platform platform, int action, ShareParams params) throws Throwable;
    }

    /** 运行方（或测试）设置 */
    public static volatile Answerer answerer;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** 没有客户端应用，授权方式无从选择 */
    public void SSOSetting(boolean disableSSO) {
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(db.getToken());
    }

    public void removeAccount() {
        db.removeAccount();
    }

    public void showUser(String account) {
        perform(ACTION_USER_INFOR, null);
    }

    public void share(ShareParams params) {
        perform(ACTION_SHARE, params);
    }

    /**
     * Answers later on the main thread, as the client app would, so a listener set right after the call
     * still gets the answer.
     */
    private void perform(final int action, final ShareParams params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> result;
                try {
                    if (answerer == null) {
                        throw new IllegalStateException(getName() + " client is not available");
                    }
                    result = answerer.answer(Platform.this, action, params);
                } catch (Throwable t) {
                    if (listener != null) listener.onError(Platform.this, action, t);
                    return;
                }
                if (listener == null) return;
                if (result == null) {
                    listener.onCancel(Platform.this, action);
                } else {
                    listener.onComplete(Platform.this, action, result);
                }
            }
        });
    }

    public static class ShareParams {

        private final HashMap<String, Object> values = new HashMap<>();

        /** 运行方读取分享内容，键为各 setter 的名字去掉 set、首字母小写，如 "imagePath" */
        public Object get(String key) {
            return values.get(key);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setImageData(Bitmap imageData) {
            values.put("imageData", imageData);
        }
    }
}
