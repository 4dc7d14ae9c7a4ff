/*
 * Application singleton that starts the app's SDKs once per process and holds app-wide state. That
 * state includes a buffer of heart-rate samples, band connection and real-time flags, a lazily
 * built location service and the HTTP DNS service. onCreate must run before the static accessor or
 * the heart-rate methods are used, because it sets instance and creates the list. X5 web-core
 * setup is not done at startup; it runs on demand through initX5, guarded by two flags.
 */
package com.galvebex.healthaide;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.bumptech.glide.request.target.ViewTarget;
import com.galvebex.healthaide.chat.controller.EaseHelper;
import com.galvebex.healthaide.common.util.Constant;
import com.galvebex.healthaide.handring.model.HeartRateData;
import com.galvebex.healthaide.mine.util.LocationServiceUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HealthAideApplication extends MultiDexApplication {

    /**
     * Null until onCreate runs.
     */
    private static HealthAideApplication instance;

    public LocationServiceUtils locationService;

    /**
     * Created in onCreate; the heart-rate methods throw NullPointerException before then.
     */
    private List<HeartRateData> heartRateDataList;
    public long startRealTimeHeartRateDate;
    public boolean isConnectBand = false;
    public boolean isStartRealTimeHeartRate = false;

    /**
     * Together with mIsX5Initing, these flags keep initX5 from starting a second initialization
     * while one is running or after one has finished.
     */
    private boolean mIsX5Inited;
    private boolean mIsX5Initing;
    public HttpDnsService httpDnsService;

    public static HealthAideApplication getInstance() {
        return instance;
    }


    public int getHeartRateCount() {
        return heartRateDataList.size();
    }

    /**
     * Returns the most recently added sample, or null when the buffer is empty.
     */
    public HeartRateData getLastHeartRateData() {
        if (heartRateDataList.size() <= 0) {
            return null;
        }

        return heartRateDataList.get(heartRateDataList.size() - 1);
    }


    public void clearHeartRateDataList() {
        heartRateDataList.clear();
    }

    /**
     * Returns the live list, not a copy, so callers' changes alter the shared buffer.
     */
    public List<HeartRateData> getAllHeartRateDataList() {
        return heartRateDataList;
    }

    public void addHeartRateDataToList(HeartRateData heartRateData) {
        heartRateDataList.add(heartRateData);
    }

    public void reInitEaseHelper() {
        EaseHelper.getInstance().init(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any Glide ViewTarget is used. Glide then stores its request under this
        // id, leaving the view's plain tag free for other code.
        ViewTarget.setTagId(R.id.glide_tag);
        // Assigned before the chat helper init, which receives it, and before anything that calls
        // getInstance.
        instance = this;
        heartRateDataList = new ArrayList<>();
        EaseHelper.getInstance().init(instance);
        // Builds the location service on first use through getLocationService.
        updateLocation();
        FileDownloader.init(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        ShareSDK.initSDK(this, Constant.SHARE_SDK_APP_ID);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        initHttpDnsServer();
    }

    private void initHttpDnsServer() {
        httpDnsService = HttpDns.getService(getApplicationContext(), "YOUR_HTTPDNS_ACCOUNT_ID");


        // 预解析热点域名列表
        List<String> hosts = new ArrayList<>(Arrays.asList("api.fitness-app.example", "share.fitness-app.example"));
        // The cast holds because hosts is built as an ArrayList.
        httpDnsService.setPreResolveHosts((ArrayList<String>) hosts);

        // 网络切换后，自动重新解析
        httpDnsService.setPreResolveAfterNetworkChanged(true);

        httpDnsService.setLogEnabled(true);
    }

    private void initGrowingIO() {
        String packageName = this.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            appInfo = this.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            String channelName = appInfo.metaData.getString("data_Name");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Description : X5初始化
     */
    public void initX5() {
        // Skips initialization when the core is already up, when it already finished, or when it
        // is in progress. Setting mIsX5Initing first blocks a second call made before the callback
        // fires.
        if (!QbSdk.isTbsCoreInited() && !mIsX5Inited && !mIsX5Initing) {
            mIsX5Initing = true;
            QbSdk.initX5Environment(instance, new QbSdk.PreInitCallback() {

                @Override
                public void onCoreInitFinished() {
                    Log.e("jordan", "onCoreInitFinished");
                }

                @Override
                public void onViewInitFinished(boolean isSuc) {
                    Log.e("jordan", "onViewInitFinished:" + isSuc);
                    // Both flags change here whatever isSuc is, so a failed attempt still counts
                    // as done and is not retried.
                    mIsX5Inited = true;
                    mIsX5Initing = false;
                }

            });
        } else if (QbSdk.isTbsCoreInited()) {
            Log.e("jordan", "isTbsCoreInited");
        }
    }


    public void updateLocation() {
        getLocationService().updateLocation();
    }

    /**
     * Created lazily with the application context, so the service does not hold on to an activity.
     */
    public LocationServiceUtils getLocationService() {
        if(locationService==null){
            locationService = new LocationServiceUtils(getApplicationContext());
        }
        return locationService;
    }


}
