/*
 * Shows a share dialog around a preview image and lets the user toggle four targets. One target is
 * a post to the app's fitness circle, which is on by default. The other three are WeChat Moments,
 * QZone and Sina Weibo through ShareSDK. The caller must call setBitmap, setContent and
 * setContentTwo before the view is created and shown. Pressing the share button starts each
 * selected target and closes the dialog. The circle post runs as a chain: the bitmap is saved to a
 * cache file, the file is uploaded by TaskUploadImages, and onSingleSuccess then posts the
 * returned URL to the server.
 */
package com.galvebex.healthaide.club.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galvebex.healthaide.R;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.common.util.DialogUtils;
import com.galvebex.healthaide.common.util.TaskUploadImages;
import com.galvebex.healthaide.common.util.ToastUtils;
import com.galvebex.healthaide.common.util.VolleySingleton;
import com.galvebex.healthaide.common.util.VolleyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives button clicks, ShareSDK platform results and image-upload progress, and routes them
 * through the fields below.
 */
public class FragmentTogether extends DialogFragment implements View.OnClickListener, PlatformActionListener, TaskUploadImages.OnUploadImagesListener {

    private ImageView imgJsq, imgWeibo, imgQq, imgPyq, imgJieTu;
    private Button btShare;
    /**
     * Selection flags for the four targets. The circle post starts selected and the three
     * platforms start unselected.
     */
    private boolean jsqState = true, weiBoState = false, qqState = false, pyqState = false;
    /**
     * bitmap is shown in the dialog and saved for upload, while path is the file handed to the
     * ShareSDK platforms.
     */
    private Bitmap bitmap;
    private Dialog dialogWait;
    private Activity mActivity;
    private RequestQueue mQueue;
    /**
     * content is the text of the circle post; contentTwo is the text sent to the three platforms.
     */
    private String path, content,contentTwo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_together, null);
        mActivity = getActivity();
        mQueue = VolleySingleton.getInstance(mActivity).getRequestQueue();
        // The wait dialog stays visible from the start of the upload until the circle post reply,
        // or until an upload error arrives.
        dialogWait = DialogUtils.createWaitProgressDialog(mActivity, this);
        findViewById(view);
        init();
        return view;
    }

    /**
     * Must be called before the dialog's view is created, because init puts this bitmap into the
     * preview ImageView.
     */
    public void setBitmap(Bitmap bitmap, String path) {
        this.bitmap = bitmap;
        this.path = path;
    }

    public void setContent(String content) {
        this.content = content;
    }
    public void setContentTwo(String content) {
        this.contentTwo = content;
    }

    private void findViewById(View view) {
        imgJsq = (ImageView) view.findViewById(R.id.img_card_fitness);
        imgWeibo = (ImageView) view.findViewById(R.id.img_weibo);
        imgQq = (ImageView) view.findViewById(R.id.img_qq);
        imgPyq = (ImageView) view.findViewById(R.id.img_friend);
        imgJieTu = (ImageView) view.findViewById(R.id.img_phone);
        btShare = (Button) view.findViewById(R.id.bt_share);
    }

    /**
     * Initialises ShareSDK before any share can be started, then wires the click targets and the
     * preview image.
     */
    private void init() {
        ShareSDK.initSDK(mActivity, Constant.SHARE_SDK_APP_ID);
        imgJsq.setOnClickListener(this);
        imgWeibo.setOnClickListener(this);
        imgQq.setOnClickListener(this);
        btShare.setOnClickListener(this);
        imgPyq.setOnClickListener(this);
        imgJieTu.setImageBitmap(bitmap);
    }

    /**
     * Each icon click flips its flag and swaps the icon between its selected and normal drawable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_weibo:
                weiBoState = !weiBoState;
                if (weiBoState) {
                    imgWeibo.setImageResource(R.drawable.fabu_weibo_selected3x);
                } else {
                    imgWeibo.setImageResource(R.drawable.fabu_weibo3x);
                }
                break;
            case R.id.img_card_fitness:
                jsqState = !jsqState;
                if (jsqState) {
                    imgJsq.setImageResource(R.drawable.fabu_jsq_selected3x);
                } else {
                    imgJsq.setImageResource(R.drawable.fabu_jsq3x);
                }
                break;
            case R.id.img_qq:
                qqState = !qqState;
                if (qqState) {
                    imgQq.setImageResource(R.drawable.ic_share_qzone_selected);
                } else {
                    imgQq.setImageResource(R.drawable.ic_share_qzone_normal);
                }
                break;
            case R.id.img_friend:
                pyqState = !pyqState;
                if (pyqState) {
                    imgPyq.setImageResource(R.drawable.fabu_pyq_selected3x);
                } else {
                    imgPyq.setImageResource(R.drawable.fabu_pyq3x);
                }
                break;
            // Clears each chosen flag before starting that target. A second press therefore does
            // not repeat a target unless it is toggled on again.
            case R.id.bt_share:
                if (jsqState) {
                    jsqState = false;
                    sendData();
                }
                if (weiBoState) {
                    weiBoState = false;
                    share2WeiBo();
                }
                if (qqState) {
                    qqState = false;
                    share2QZone();
                }
                if (pyqState) {
                    pyqState = false;
                    share2WeiXinFirendQuan();
                }
                // The dialog is dismissed straight away. The circle upload and the platform shares
                // finish later through the callbacks.
                dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * The share button is disabled until the chain ends in success or failure, when a callback
     * re-enables it.
     */
    private void sendData() {
        btShare.setEnabled(false);
        dialogWait.show();
        String cachePath = saveBitmapFile(bitmap);
        List<String> pathList = new ArrayList<>();
        pathList.add(cachePath);
        // Uploads the single cached JPEG with a name template built from the current time. Because
        // the list holds one path, onSingleSuccess fires at most once.
        new TaskUploadImages(mQueue).startUpload(pathList, "date/{year}/{mon}/{day}/" + System.currentTimeMillis() + "{random}{.suffix}", this);
    }


    /**
     * Creates the circle post with the caption, the uploaded image URL and type "1". Every outcome
     * closes the wait dialog and re-enables the button.
     */
    private void sendDataToService(String url) {
        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("content", content);
        params.put("images", url);
        params.put("type", "1");
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "club/circles/add", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Success requires the reply to contain "cn" with value 0. A reply without it
                    // counts as a failure.
                    if (jsonObject.has("cn") && jsonObject.getInt("cn") == 0) {
                        ToastUtils.show("添加到健身圈成功");
                        dialogWait.dismiss();
                        btShare.setEnabled(true);
                    } else {
                        dialogWait.dismiss();
                        ToastUtils.show("添加到健身圈失败");
                        btShare.setEnabled(true);
                    }

                } catch (JSONException e) {
                    dialogWait.dismiss();
                    ToastUtils.show("添加到健身圈失败");
                    btShare.setEnabled(true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                ToastUtils.show("添加到健身圈失败");
                dialogWait.dismiss();
                btShare.setEnabled(true);
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 70 to a fixed file name under the app cache
     * directory, replacing the previous file. It returns the absolute path even if writing failed,
     * since exceptions are only logged.
     */
    public String saveBitmapFile(Bitmap bitmap) {
        String cachePath = mActivity.getCacheDir() + "/healthaide/Cache";
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File path = new File(file, "fitoneTogetherPreview.jpeg");
        if (path.exists()) {
            path.delete();
        }
        try {
            path.createNewFile();
            FileOutputStream stream = new FileOutputStream(path);
            try {
                // The stream is closed in finally so the file handle is released even if compress
                // or flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                stream.flush();
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path.getAbsolutePath();
    }


    /**
     * Shares the image at path with contentTwo as text. Results come back through onComplete and
     * onError below.
     */
    private void share2WeiXinFirendQuan() {
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(this);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_IMAGE);
        shareParams.setText(contentTwo);
        shareParams.setImagePath(path);
        wechat.share(shareParams);
    }

    private void share2QZone() {
        Platform qZone = ShareSDK.getPlatform(QZone.NAME);
        qZone.setPlatformActionListener(this);
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle("健身助手");
        // The QZone text puts a fixed phrase before contentTwo.
        sp.setText("约健身，今晚7点" + contentTwo);
        sp.setImagePath(path);
        qZone.share(sp);
    }

    //分享至新浪微博
    private void share2WeiBo() {
        Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        sinaWeibo.setPlatformActionListener(this);
        SinaWeibo.ShareParams shareParams = new SinaWeibo.ShareParams();
        shareParams.setText(contentTwo);
        shareParams.setImagePath(path);
        sinaWeibo.share(shareParams);
    }

    /**
     * runOnUiThread is used so the toast is shown on the UI thread whichever thread delivers the
     * platform result.
     */
    @Override
    public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, (platform.getName() + "分享成功"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The failure toast appends the numeric action code that ShareSDK passes in.
     */
    @Override
    public void onError(Platform platform, final int i, Throwable throwable) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "分享失败 " + i, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }

    @Override
    public void onGetUpyunSecretSuccess(String bucket, String token) {

    }

    /**
     * Upload failures take the same path as a failed post: a toast, the wait dialog closed and the
     * button re-enabled.
     */
    @Override
    public void onGetUpyunSecretFail() {
        ToastUtils.show("添加到健身圈失败");
        dialogWait.dismiss();
        btShare.setEnabled(true);
    }

    @Override
    public void onUploadStart() {

    }

    /**
     * Called once per uploaded image with its URL, which is the trigger for creating the circle
     * post.
     */
    @Override
    public void onSingleSuccess(int index, int total, String url) {
        sendDataToService(url);
    }

    @Override
    public void onSuccess(List<String> urlList) {

    }

    @Override
    public void onUploadImageError(String bucket) {
        ToastUtils.show("添加到健身圈失败");
        dialogWait.dismiss();
        btShare.setEnabled(true);
    }

    @Override
    public void onCancelSuccess() {

    }
}
