/*
 * Shows one destination on a 2D map and offers driving directions to it from the device's
 * position. getPrevLocation reads the destination's coordinates, address and shop name from the
 * launching intent, converts the point with setCoordinateGCJWithLatLon and places one draggable
 * marker whose info window, built by getInfoWindow and render, shows name and address. The
 * activity is also the map's location source: when the map activates it, a location request runs
 * until the first fix, which is kept in location. The location button hands that fix and the
 * intent's unconverted Lat/Lon to an external navigation app, with a web maps link as fallback.
 */
package com.lantebex.zhb.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ChooseLoactionActivity extends BaseActivity implements
		View.OnClickListener, LocationSource, AMapLocationListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
		AMap.InfoWindowAdapter, AMap.OnMapClickListener {

	private final static String TAG = "ChooseLoactionActivity";
	private Button btnBack;
	private Button locationBtn;
	/**
	 * Points that onMapLoaded fits the camera to; getPrevLocation adds at most the one converted
	 * destination.
	 */
	private List<LatLng> latLngs;

	/**
	 * Set by the map in activate and cleared in deactivate; onLocationChanged acts only while it
	 * is non-null.
	 */
	private OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;
	private MapView mMapView = null;
	private AMap aMap;
	private UiSettings mUiSettings;
	private TextView popupText = null; // 泡泡view
	private View popupBtn = null; // 泡泡view
	private View popupinfo = null; // 泡泡view
	/**
	 * Most recently inflated info-window view; getInfoWindow replaces it on every call.
	 */
	private View viewCache = null;
	// markers的集合
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Destination as received from the intent, before conversion; onMapLoaded and jumpNavigation
	 * use these raw values, while the marker uses the converted point.
	 */
	private double Lat;
	private double Lon;

	private String address;
	/**
	 * Last fix stored by onLocationChanged; while it is null jumpNavigation does nothing.
	 */
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		latLngs = new ArrayList<LatLng>();
		locationBtn = (Button) findViewById(R.id.btnLocation);
		locationBtn.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		if (aMap == null) {
			aMap = mMapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setZoomPosition(18);
		mUiSettings.setScaleControlsEnabled(true);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mUiSettings.setMyLocationButtonEnabled(false);
		mMapView.onCreate(savedInstanceState);
		// Runs last so that aMap and its listeners exist before the marker is added.
		getPrevLocation();
	}

	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this);
	}

	public void getPrevLocation() {

		Intent intent = this.getIntent();
		if (intent.getExtras() != null) {
			Lat = intent.getExtras().getDouble("Lat");
			Lon = intent.getExtras().getDouble("Lon");
			Log.i(TAG, "Lat = " + Lat + " Lon = " + Lon);
			address = intent.getExtras().getString("address");
			String shopName = intent.getExtras().getString("shop");
			String shopAddre = shopName + "\n" + address;
			// Bundle.getDouble returns 0.0 for a missing key, so an intent without Lat or Lon, or
			// with a negative value, adds no marker and leaves latLngs empty.
			if (Lat > 0 && Lon > 0) {
				LatLng latlng = setCoordinateGCJWithLatLon(Lat, Lon);
				// Title "1" is what render checks before putting the snippet, shop name and
				// address on two lines, into the info window.
				aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(latlng)
						.snippet(shopAddre)
						.title("1")
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.icon_gcoding))
						.draggable(true));
				latLngs.add(latlng);
			}
			mMapView.invalidate();
		}

	}

	/**
	 * 地图不为空情况下，需要存储地图状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != mMapView) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	/**
	 * 状态暂停，这里需要暂停地图
	 */
	@Override
	public void onPause() {
		if (null != mMapView) {
			mMapView.onPause();
		}
		super.onPause();
	}

	/**
	 * 销毁，这里需要销毁map
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		// 应用退出，销毁地图。
		if (null != mMapView) {
			mMapView.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * 重启，这里重启地图
	 */
	@Override
	protected void onResume() {
		if (null != mMapView) {
			mMapView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Result code 0 equals Activity.RESULT_CANCELED.
			setResult(0);
			finish();
			break;
		case R.id.btnLocation:
			jumpNavigation();
			break;

		default:
			break;
		}
	}

	private void jumpNavigation() {
		
		// Until onLocationChanged has stored a fix the tap is ignored.
		if (location == null) {
			return;
		}
		try {
			// The intent URI carries the device fix as origin, the unconverted Lat/Lon as
			// destination and the address as its label; Intent.getIntent throws URISyntaxException
			// on a malformed string.
			Intent intent = Intent.getIntent("intent://map/direction?origin=latlng:"
			        + location.getLatitude() + "," + location.getLongitude() + "|name:" + "我的位置"
			        + "&destination=latlng:" + Lat + "," + Lon + "|name:" + address
			        + "&mode=driving&src=演示公司|演示应用#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			
        	startActivity(intent); //启动调用
		} catch (Exception e) {
			
			// Reached when parsing or starting the first intent fails, for example when no
			// installed app handles it; both points are shifted by the same fixed offsets and
			// passed as saddr and daddr of a web maps URL.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr=" + (location.getLatitude() - 0.00597238835855)
									+ "," + (location.getLongitude()-0.00638025542828)+ "&daddr=" + (Lat - 0.00597238835855) + ","
									+ (Lon-0.00638025542828)));
				Log.e(TAG, "saddr="+location.getLatitude() + "," + location.getLongitude() + "&daddr=" + Lat + "," + Lon);
				startActivity(intent);
		}
		
	}

	@Override
	void backClicked() {
		// While a loading indicator is up, back only dismisses it; otherwise the base class flag
		// isBackAllowed is set.
		if (isShowingLoading()) {
			Log.e(TAG, "hideLoading");
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}

	/**
	 * 将获得的地理坐标转换成google中使用的加密坐标
	 * **/

	private LatLng setCoordinateGCJWithLatLon(double lanend, double lonend) {
		double lon_pi = 52.35987755982988;
		double lon_x = lonend - 0.0065;
		double lan_y = lanend - 0.006;
		double z = Math.sqrt(lon_x * lon_x + lan_y * lan_y) - 0.00002
				* Math.sin(lan_y * lon_pi);
		double theta = Math.atan2(lan_y, lon_x) - 0.000003
				* Math.cos(lon_x * lon_pi);
		double lon = z * Math.cos(theta);
		double lans = z * Math.sin(theta);
		LatLng latLng = new LatLng(lans, lon);
		return latLng;
	}

	/**
	 * 将加密坐标转换成百度的地理坐标
	 * **/
	private LatLng setCoordinateBDWithLon(double lanend, double lonend) {
		double lon_pi = 52.35987755982988;
		double lon_x = lonend;
		double lan_y = lanend;
		double z = Math.sqrt(lon_x * lon_x + lan_y * lan_y) + 0.00002
				* Math.sin(lan_y * lon_pi);
		double theta = Math.atan2(lan_y, lon_x) + 0.000003
				* Math.cos(lon_x * lon_pi);
		// This is the reverse of setCoordinateGCJWithLatLon: the corrections are added, and the
		// 0.0065/0.006 shift is applied after the polar step.
		double lon = z * Math.cos(theta) + 0.0065;
		double lans = z * Math.sin(theta) + 0.006;
		LatLng latLng = new LatLng(lans, lon);
		return latLng;
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// The proxy is built once per activation; requestLocationData asks the "lbs" provider for
		// updates with 2000 ms and 10 m as the minimum time and distance between them.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getApplicationContext());
			aMapManager.requestLocationData("lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	/**
	 * The plain android.location callbacks are required by the interface and left empty; only the
	 * AMapLocation overload below acts.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * 定位成功后停止定位并记录当前位置
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The first non-null fix while the map has location active is kept, then updates are
		// stopped and the proxy destroyed, so location is not refreshed afterwards.
		if (mListener != null && aLocation != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
			location = aLocation;
		}
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// getInfoWindow always returns a full view, so no contents view is supplied.
		return null;
	}

	/**
	 * 监听自定义infowindow窗口的事件回调
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated on every call and the marker is appended to markers each time, so
		// one marker can be listed more than once; onMapClick walks this list to close open
		// windows.
		viewCache = getLayoutInflater().inflate(R.layout.map_paopao, null);
		popupText = (TextView) viewCache.findViewById(R.id.popview_title);
		popupBtn = viewCache.findViewById(R.id.popchoose);
		popupBtn.setVisibility(View.GONE);
		popupinfo = viewCache.findViewById(R.id.popupinfo);
		render(marker);
		markers.add(marker);
		return viewCache;
	}

	/**
	 * 自定义infowinfow窗口
	 */
	private void render(Marker marker) {
		String markerName = marker.getSnippet();
		String title = marker.getTitle();
		SpannableString markerText = new SpannableString(markerName);
		// Only the title-"1" marker from getPrevLocation gets its snippet as text; other markers
		// keep the layout's default text.
		if (title.equals("1")) {
			popupText.setText(markerText);
		}

	}

	@Override
	public void onMapLoaded() {

		// First centres on the raw intent coordinates, 0,0 if none were passed; when a marker
		// exists the camera is then refitted to latLngs with 10 px padding, which with one point
		// frames just that point.
		LatLng latlng = new LatLng(Lat, Lon);
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));

		if (latLngs.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (LatLng l : latLngs) {
				builder.include(l).build();
			}
			LatLngBounds latlngbounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 10));
		}

	}

	@Override
	public void onMarkerDrag(Marker arg0) {

	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {

	}

	@Override
	public void onMarkerDragStart(Marker arg0) {

	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (null != aMap) {
			// Clicking the window only closes it.
			marker.hideInfoWindow();
		}
	}

	/**
	 * 监听点击marker事件回调
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (null != aMap) {
			marker.hideInfoWindow();
		}
		// Returning false keeps the map's default marker-click handling.
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping the map closes every info window that getInfoWindow has recorded.
		if (markers != null) {
			for (Marker m : markers) {
				if (m.isInfoWindowShown()) {
					m.hideInfoWindow();
				}
			}
		}
	}
}
