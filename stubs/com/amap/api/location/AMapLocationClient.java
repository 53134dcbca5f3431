// Stand-in for AMap's location SDK (GPS is a device): delivers the set fix (see AMapLocation) to its listener on the main looper, once or every interval.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running)
				return;
			if (option.onceLocation || option.interval <= 0)
				running = false;
			else
				handler.postDelayed(this, option.interval);
			AMapLocationListener l = listener;
			if (l != null)
				l.onLocationChanged(AMapLocation.fromSettings());
		}
	};

	/**
	 * The context is ignored, so no location service is bound; each tick builds a fresh fix from
	 * the settings.
	 */
	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(tick);
		running = true;
		handler.post(tick);
	}

	public void stopLocation() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}
}
