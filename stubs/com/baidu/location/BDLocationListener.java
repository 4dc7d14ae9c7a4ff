/*
 * A stand-in for Baidu's location SDK BDLocationListener (see LocationClient).
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
