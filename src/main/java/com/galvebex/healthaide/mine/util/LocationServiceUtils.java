/*
 * Runs the location client for the app. start registers the internal listener and begins periodic
 * requests. The first usable fix stops the client, is saved through SPUtils, and is passed to the
 * single OnLocationListener set with setMapListener. start and stop share objLock and check
 * isStarted, so the internal listener is registered once per run and removed on stop. Listeners
 * added through registerListener are not removed by stop.
 */
package com.galvebex.healthaide.mine.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galvebex.healthaide.common.util.SPUtils;
import com.galvebex.healthaide.mine.model.OnLocationListener;

/**
 * Wraps a LocationClient. The built-in listener stops the client after the first fix that is not a
 * server error, so each start yields at most one saved fix.
 */
public class LocationServiceUtils {
	private LocationListener mReceiveLocation;
	private LocationClientOption DIYoption;
	private LocationClient mClient;
	private LocationClientOption mOption;
	private OnLocationListener mOnLocationLister;

	private Object objLock = new Object();

	public LocationServiceUtils(Context locationContext) {
		synchronized (objLock) {
			// mClient is always null in a new instance, so every construction builds a client with
			// the default option.
			if (mClient == null) {
				mReceiveLocation = new LocationListener();
				mClient = new LocationClient(locationContext);// 声明LocationClient类
				mClient.setLocOption(getDefaultLocationClientOption());
			}
		}
	}

	public boolean registerListener(BDLocationListener listener) {
		boolean isSuccess = false;
		if (listener != null) {
			mClient.registerLocationListener(listener);
			isSuccess = true;
		}
		return isSuccess;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			mClient.unRegisterLocationListener(listener);
		}
	}

	/**
	 * The option is built once and cached in mOption, so later calls return that same instance.
	 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
			mOption.setCoorType("bd09ll");// 返回的定位结果是百度经纬度 默认值gcj02
			mOption.setScanSpan(2000);// 设置发起定位请求的间隔时间为2000ms
			mOption.setIsNeedAddress(true);// 返回的定位结果包含地址信息
			mOption.setOpenGps(false);
			mOption.setLocationNotify(false);
			mOption.setIsNeedLocationDescribe(true);
			mOption.setIsNeedLocationPoiList(true);
			mOption.setIgnoreKillProcess(false);
			mOption.setIsNeedLocationDescribe(true);
			mOption.SetIgnoreCacheException(false);
			mOption.setNeedDeviceDirect(false);
		}
		return mOption;
	}

	public void start() {
		synchronized (objLock) {
			if (mClient != null && !mClient.isStarted()) {
				mClient.registerLocationListener(mReceiveLocation);
				mClient.start();
			}
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (mClient != null && mClient.isStarted()) {
				mClient.unRegisterLocationListener(mReceiveLocation);
				mClient.stop();
			}
		}
	}

	public void updateLocation() {
		// This check runs without the lock, but start checks again under objLock, so two
		// concurrent calls still start the client only once.
		if (mClient != null && !mClient.isStarted()) {
			start();
		}
	}

	public void setMapListener(OnLocationListener listener) {
		this.mOnLocationLister = listener;
	}


	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			if (bdLocation == null)
				return;

			// A server error leaves the client running, so the next scan, about 2000 ms later,
			// tries again.
			if (bdLocation != null
					&& bdLocation.getLocType() != BDLocation.TypeServerError) {
				// Stops before saving and forwarding the fix, so each start passes on at most one
				// fix.
				stop();
				int locType = bdLocation.getLocType();
				// Other location types still stop the client, but they are neither saved nor
				// forwarded.
				if (locType == BDLocation.TypeGpsLocation
						|| locType == BDLocation.TypeNetWorkLocation
						|| locType == BDLocation.TypeOffLineLocation
						|| locType == BDLocation.TypeCacheLocation) {
					SPUtils.getInstance().saveLocation(bdLocation);
					if(mOnLocationLister != null){
						mOnLocationLister.onGetLocation(bdLocation);
					}
				}
			}
		}
	}

}
