/*
 * Tracks the device position and turns it into a city and address text through Android's Geocoder.
 * The constructor registers a listener for GPS updates and reads the last known fix of the first
 * enabled provider. Both paths run updateWithNewLocation, which fills locationArray (latitude,
 * longitude), cityName and address. When nothing is found, cityName and address fall back to a "no
 * location" resource string. getCity geocodes the stored coordinates again on demand. Updates keep
 * arriving until closeGps unregisters the listener.
 */
package com.valvivo.istrip2.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.valvivo.istrip2.R;

import java.util.List;

/**
 * @Description: 获得GPS定位
 */
public class GetGpsInfo {
	private LocationManager myManager = null;
	/**
	 * Latest fix, from construction or the listener. getCity uses it only as a non-null gate.
	 */
	private Location location = null;
	private LocationListener locationListener = null;
	private Context _context = null;

	/**
	 * Index 0 holds latitude and index 1 holds longitude. Both stay null until a fix arrives. The
	 * getter returns this live array, which later fixes overwrite in place.
	 */
	private Double[] locationArray = new Double[2];

	private String address;
	private String cityName;

	public static final String TAG = "GetGpsInfo";

	public GetGpsInfo(Context context) {
		_context = context;
		initGps(_context);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Double[] getLocationArray() {
		return locationArray;
	}

	public void setLocationArray(Double[] locationArray) {
		this.locationArray = locationArray;
	}

	/**
	 * @Description: 获得GPS查询条件
	 */
	protected void initGps(Context context) {
		try {
			// 获取手机位置
			myManager = (LocationManager) _context
					.getSystemService(Context.LOCATION_SERVICE);
			if (myManager != null) {
				// 使用监听类
				locationListener = new MyLocationListener();
				// Asks the "gps" provider for updates at most every 1000 ms or every 2 m of
				// movement. Callbacks go to the listener on the calling thread's Looper.
				myManager.requestLocationUpdates("gps", 1000, 2,
						locationListener);

				// Uses the first enabled provider, which may not be GPS. If no provider is
				// enabled, get(0) throws and the catch logs it. In that case cityName and address
				// stay null until the listener delivers a fix.
				location = myManager.getLastKnownLocation(myManager
						.getProviders(true).get(0));
				updateWithNewLocation(location);
			}
		}
		catch (Exception e) {
			Log.e("gps", String.valueOf(e.getMessage()));
		}

	}

	/**
	 * @Description: 更新GPS信息
	 */
	private void updateWithNewLocation(Location location) {
		try{
			String city = "";
			String adr = "";
			// A null location skips geocoding, so both city and address take the fallback text
			// below.
			if (location != null) {
				locationArray[0] = location.getLatitude();
				locationArray[1] = location.getLongitude();
				double lat = locationArray[0];
				double lng = locationArray[1];
				Geocoder geocoder = new Geocoder(_context);
				List<Address> places = null;
				try {
					// 查询前对经纬度做固定偏移校正
					places = geocoder.getFromLocation(lat - 0.001849,
							lng + 0.004646, 5);
				}
				catch (Exception e) {
					e.printStackTrace();
					city = "";
				}
				// Only the first of up to five results is used, and its admin area becomes the
				// city.
				if (places != null && places.size() > 0) {
					city = places.get(0).getAdminArea();
					if (city == null) {
						city = "";
					}
					for (int i = 0; i <= 2; i++) {
						String line = places.get(0).getAddressLine(i);
						if (line != null) {
							adr = adr.length() == 0 ? line : adr + ", " + line;
						}
					}
				}
			}
			if (city.length() == 0) {
				city = _context.getText(R.string.common_gps_nolocation)
						.toString();
			}
			if (adr.length() == 0) {
				adr = _context.getText(R.string.common_gps_nolocation)
						.toString();
			}

			// Both fields are written together only after the whole lookup succeeds. An exception
			// earlier leaves their previous values.
			this.cityName = city;
			this.address = adr;
		}
		catch(Exception e){
			Log.e("gps", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * @Description: 关闭GPS检测
	 */
	public void closeGps() {
		if (myManager != null) {
			// Removing the listener stops further updateWithNewLocation calls. Without it, updates
			// continue.
			myManager.removeUpdates(locationListener);
		}
	}

	/**
	 * 位置信息侦听类
	 */
	class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location loc) {
			Log.d(TAG, "===>>> MinhaLocalizacaoListener onLocationChanged");
			if (loc != null) {

				// 指定经纬度
				location = loc;
				updateWithNewLocation(loc);
				Log.d(TAG, "===>>> MinhaLocalizacaoListener onLocationUnChanged");

			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(TAG, "===>>> MyLocationListener onProviderDisabled PROVIDER:"
					+ provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.d(TAG, "===>>> MyLocationListener onProviderEnabled PROVIDER:"
					+ provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.d(TAG, "===>>> MyLocationListener onStatusChanged STATUS:"
					+ status + " PROVIDER:" + provider);
		}

	}

	/*
	 * 手动设置经纬度
	 */
	public void setlocation(Location location) {
		// Overwrites only the coordinates. location, cityName and address are untouched, and a
		// null argument throws.
		locationArray[0] = location.getLatitude();
		locationArray[1] = location.getLongitude();
	}

	/**
	 * @Description: 获得当前城市信息
	 */
	public String getCity() {
		String city = "";
		// Gated on the latest fix, read at construction or received by the listener.
		if (location != null) {
			double lat = locationArray[0];
			double lng = locationArray[1];
			Geocoder geocoder = new Geocoder(_context);
			List<Address> places = null;
			try {
				// Uses the same fixed offset as updateWithNewLocation. The result is returned but
				// not stored in cityName.
				places = geocoder.getFromLocation(lat - 0.001849,
						lng + 0.004646, 5);
			}
			catch (Exception e) {
				e.printStackTrace();
				city = "";
			}

			if (places != null && places.size() > 0) {
				city = places.get(0).getAdminArea();

			}
		}
		if (city.length() == 0) {
			city = _context.getText(R.string.common_gps_nolocation).toString();
		}
		return city;
	}
}
