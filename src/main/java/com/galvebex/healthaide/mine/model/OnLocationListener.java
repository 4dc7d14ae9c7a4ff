/*
 * Callback interface that receives a single location fix from the location service.
 */
package com.galvebex.healthaide.mine.model;

import com.baidu.location.BDLocation;

public interface OnLocationListener {
	public void onGetLocation(BDLocation bdLocation);
}
