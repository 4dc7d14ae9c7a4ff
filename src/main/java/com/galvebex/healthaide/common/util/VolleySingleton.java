package com.galvebex.healthaide.common.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全应用共用一个 Volley 请求队列。
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private Context mContext;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.mContext != app) {
            if (instance != null) {
                instance.mRequestQueue.stop();
            }
            instance = new VolleySingleton(app);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
