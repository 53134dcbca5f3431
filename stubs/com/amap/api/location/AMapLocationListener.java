// Stand-in for AMap's location SDK (GPS is a device): the callback that receives a fix, as the app and map2d call it.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
