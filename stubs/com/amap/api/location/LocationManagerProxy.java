// Stand-in for AMap's location SDK (GPS is a device): the manager the app asks for fixes; each request is served by an AMapLocationClient.
package com.amap.api.location;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final Map<AMapLocationListener, AMapLocationClient> clients = new HashMap<AMapLocationListener, AMapLocationClient>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
	}

	/** A new manager; destroy() ends it. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The stand-in has no satellites; the fix comes from the setting either way. */
	public void setGpsEnable(boolean enable) {
		// Only picks the mode stored on the option, which never changes the fix here.
		gpsEnable = enable;
	}

	/**
	 * Sends fixes to listener on the main looper: one when minTime is 0 or less, else one every
	 * minTime ms until removeUpdates.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		// provider and minDistance are ignored, so unlike AMap no distance filter applies and
		// updates come on time alone.
		removeUpdates(listener);
		AMapLocationClient client = new AMapLocationClient(context);
		client.setLocationOption(new AMapLocationClientOption().setOnceLocation(minTime <= 0).setInterval(minTime)
				.setLocationMode(gpsEnable ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
						: AMapLocationClientOption.AMapLocationMode.Battery_Saving));
		client.setLocationListener(listener);
		clients.put(listener, client);
		client.startLocation();
	}

	public void removeUpdates(AMapLocationListener listener) {
		AMapLocationClient client = clients.remove(listener);
		if (client != null)
			client.onDestroy();
	}

	public void destroy() {
		for (AMapLocationClient client : clients.values())
			client.onDestroy();
		clients.clear();
	}
}
