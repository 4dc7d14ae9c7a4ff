/*
 * A stand-in for Baidu's location SDK LocationClient. It hands on to android.location.LocationManager, so
 * a run sets the position through the system's location providers: the network provider, and GPS where
 * the option opens it (Device_Sensors uses GPS alone, Battery_Saving the network alone). Fixes come on the
 * main thread; with no provider allowed or enabled, a TypeServerError fix reports the failure and the
 * client stays stopped.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.scanSpan < 1000) {
                manager.removeUpdates(this);
            }
            deliver(toBDLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (option.mode == LocationClientOption.LocationMode.Device_Sensors
                || (option.openGps && option.mode == LocationClientOption.LocationMode.Hight_Accuracy)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        boolean requested = false;
        for (String provider : providers) {
            try {
                if (manager != null && manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0,
                            systemListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // 没有定位权限或没有此定位来源
            }
        }
        if (!requested) {
            started = false; // 下次 start 再试
            final BDLocation failed = new BDLocation();
            failed.setLocType(BDLocation.TypeServerError);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(failed);
                }
            });
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        if (manager != null) manager.removeUpdates(systemListener);
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation result = new BDLocation();
        // Only the GPS and network types are ever set here. The cache and offline types, which
        // Baidu's client can report, never occur.
        result.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        // Addresses come only from the system Geocoder, which may be absent; then only coordinates
        // are set, whereas Baidu's client gets addresses from its own service.
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    result.setAddress(a.getCountryName(), a.getAdminArea(), a.getLocality(),
                            a.getSubLocality(), a.getThoroughfare());
                }
            } catch (IOException | IllegalArgumentException e) {
                // 地址不可得时只给坐标
            }
        }
        return result;
    }
}
