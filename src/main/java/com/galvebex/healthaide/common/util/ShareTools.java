package com.galvebex.healthaide.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galvebex.healthaide.R;
import com.tencent.smtt.sdk.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 分享弹层和各平台分享参数
 */
public class ShareTools {

    /**
     * 把分享弹层（微信好友、朋友圈、微博、二维码、取消）放进 dialog，从底部弹出。
     * 各项的点击都交给 listener，按 R.id.lay_share_* 区分；二维码一项默认隐藏。
     */
    public static void initShareDialog(Dialog dialog, LayoutInflater inflater, View.OnClickListener listener) {
        View view = inflater.inflate(R.layout.dialog_share, null);
        view.findViewById(R.id.lay_share_weixin).setOnClickListener(listener);
        view.findViewById(R.id.lay_share_circle).setOnClickListener(listener);
        view.findViewById(R.id.lay_share_weibo).setOnClickListener(listener);
        view.findViewById(R.id.lay_share_qr_code).setOnClickListener(listener);
        view.findViewById(R.id.lay_share_cancel).setOnClickListener(listener);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.CustomShareDialogAnimation);
    }

    /**
     * 同上，并把 activity 设为 dialog 的所属页面
     */
    public static void initShareDialog(Dialog dialog, Activity activity, LayoutInflater inflater,
                                       View.OnClickListener listener) {
        dialog.setOwnerActivity(activity);
        initShareDialog(dialog, inflater, listener);
    }

    /**
     * 微信好友：网页分享
     */
    public static Wechat.ShareParams getShareParamsWeixin(String title, String text, String url, String imageUrl) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        setWebPage(sp, title, text, url, imageUrl);
        return sp;
    }

    /**
     * 朋友圈：网页分享，只显示标题
     */
    public static WechatMoments.ShareParams getShareParamsCircle(String title, String url, String imageUrl) {
        return getShareParamsCircle(title, null, url, imageUrl);
    }

    public static WechatMoments.ShareParams getShareParamsCircle(String title, String text, String url,
                                                                 String imageUrl) {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        setWebPage(sp, title, text, url, imageUrl);
        return sp;
    }

    /**
     * 微博没有链接字段，链接接在文字后面
     */
    public static SinaWeibo.ShareParams getShareParamsWeibo(String text, String url, String imageUrl) {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText(text + " " + url);
        sp.setImageUrl(imageUrl);
        return sp;
    }

    /**
     * 微信好友：图片分享
     */
    public static Wechat.ShareParams getSharePicParamsWeixin(String title, String text, Bitmap bitmap) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        setImage(sp, title, text, bitmap);
        return sp;
    }

    /**
     * 朋友圈：图片分享
     */
    public static WechatMoments.ShareParams getSharePicParamsCircle(String title, String text, Bitmap bitmap) {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        setImage(sp, title, text, bitmap);
        return sp;
    }

    /**
     * 网页当前显示区域的截图
     */
    public static Bitmap getWebViewBitmap(Activity activity, WebView webView) {
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void setWebPage(Platform.ShareParams sp, String title, String text, String url, String imageUrl) {
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(text);
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
    }

    private static void setImage(Platform.ShareParams sp, String title, String text, Bitmap bitmap) {
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageData(bitmap);
    }
}
