package com.galvebex.healthaide.common.util;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 图片批量上传到又拍云：先向服务器取上传签名（policy、signature），再按顺序逐张表单上传，
 * 全部成功后回调所有图片的访问地址。同一时间一个实例只传一批。
 */
public class TaskUploadImages {

    // 又拍云空间名，拼在 Constant.UPLOAD_URL 后面
    private static final String UPYUN_BUCKET = "YOUR_BUCKET";
    // 上传成功后返回的是图片在空间里的路径，拼在这个域名后面访问
    private static final String IMAGE_HOST = "http://images.example/";

    public interface OnUploadImagesListener {

        void onUploadStart();

        void onGetUpyunSecretSuccess(String policy, String signature);

        void onGetUpyunSecretFail();

        /**
         * @param imagePath 上传失败的本地路径，之后的图片不再上传
         */
        void onUploadImageError(String imagePath);

        /**
         * @param count 已上传的张数（从 1 开始）
         * @param total 这一批的总张数
         * @param url   刚上传的这张的访问地址
         */
        void onSingleSuccess(int count, int total, String url);

        /**
         * @param urls 按本地路径顺序排列的访问地址
         */
        void onSuccess(List<String> urls);

        /**
         * cancel 之后，当前这张传完时回调，之后的不再上传
         */
        void onCancelSuccess();
    }

    private RequestQueue mQueue;
    private OnUploadImagesListener mListener;
    private List<String> mPaths;
    private List<String> mUrls;
    private String mPolicy;
    private String mSignature;
    private boolean mIsCanceled;

    public TaskUploadImages(RequestQueue queue) {
        mQueue = queue;
    }

    public void startUpload(String path, String savePattern, OnUploadImagesListener listener) {
        startUpload(Collections.singletonList(path), savePattern, listener);
    }

    /**
     * @param savePattern 又拍云保存路径，可带 {year}{mon}{day}{random}{.suffix} 等占位符
     */
    public void startUpload(List<String> paths, String savePattern, OnUploadImagesListener listener) {
        mPaths = new ArrayList<>(paths);
        mUrls = new ArrayList<>();
        mListener = listener;
        mIsCanceled = false;
        mListener.onUploadStart();

        HashMap<String, String> params = VolleyUtils.getBaseHttpParams();
        params.put("path", savePattern);
        VolleyUtils.post(mQueue, Constant.ROOT_URL + "welcome/upyun-file", params, new VolleyUtils.OnResponseListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("cn") == 0) {
                        mPolicy = json.getJSONObject("data").getString("policy");
                        mSignature = json.getJSONObject("data").getString("signature");
                        mListener.onGetUpyunSecretSuccess(mPolicy, mSignature);
                        uploadImage(0);
                    } else {
                        mListener.onGetUpyunSecretFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onGetUpyunSecretFail();
                }
            }

            @Override
            public void onError(VolleyError error) {
                mListener.onGetUpyunSecretFail();
            }
        });
    }

    public void cancel() {
        mIsCanceled = true;
    }

    private void uploadImage(final int index) {
        if (mIsCanceled) {
            mListener.onCancelSuccess();
            return;
        }
        if (index >= mPaths.size()) {
            mListener.onSuccess(mUrls);
            return;
        }
        final String path = mPaths.get(index);
        HashMap<String, String> params = new HashMap<>();
        params.put("policy", mPolicy);
        params.put("signature", mSignature);
        VolleyUtils.uploadSingleFile(path, params, Constant.UPLOAD_URL + UPYUN_BUCKET, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (json.getInt("code") == 200) {
                        String url = IMAGE_HOST + json.getString("url");
                        mUrls.add(url);
                        mListener.onSingleSuccess(index + 1, mPaths.size(), url);
                        uploadImage(index + 1);
                    } else {
                        mListener.onUploadImageError(path);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mListener.onUploadImageError(path);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mListener.onUploadImageError(path);
            }
        });
    }
}
