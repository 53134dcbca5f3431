// Stand-in for AMap's location SDK (GPS is a device): a fix read from the system properties weitown.lat and weitown.lng, with getters the app and map2d read.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	/** Where the fix is when no setting says otherwise. */
	public static final double DEFAULT_LAT = 39.909604560497517, DEFAULT_LNG = 116.39722824096680;

	private final AMapLocException exception = new AMapLocException(0, "success");

	public AMapLocation(String provider) {
		super(provider);
	}

	/** A fresh fix from weitown.lat / weitown.lng, or the default place when they are unset or not numbers. */
	static AMapLocation fromSettings() {
		// Unlike AMap, nothing is measured: the place comes from the settings and the accuracy is
		// always 30 m.
		AMapLocation l = new AMapLocation("lbs");
		l.setLatitude(read("weitown.lat", DEFAULT_LAT));
		l.setLongitude(read("weitown.lng", DEFAULT_LNG));
		l.setAccuracy(30f);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static double read(String key, double def) {
		try {
			String v = System.getProperty(key);
			return v == null ? def : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public int getErrorCode() {
		return exception.getErrorCode();
	}

	public String getErrorInfo() {
		return exception.getMessage();
	}

	/** 1 is a satellite fix, 5 a network one; the stand-in gives network fixes. */
	public int getLocationType() {
		return 5;
	}

	/**
	 * All address fields are always empty here, even with needAddress set, where AMap fills them.
	 */
	public String getLocationDetail() {
		return "";
	}

	public String getCountry() {
		return "";
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getCityCode() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAdCode() {
		return "";
	}

	public String getRoad() {
		return "";
	}

	public String getAddress() {
		return "";
	}
}
