/*
 * Gets a device location through Android's LocationManager and reports it to a
 * LocationResultListener as a JSONObject. The constructor picks one enabled provider, preferring
 * GPS over network. getLocation arms a delayed timeout on a Handler and registers the shared
 * listener for updates. Each fix adds coordinates, accuracy, speed and a reverse-geocoded
 * "address", then calls success; errors call faile with an errCode. isReturnData is set before
 * either call, so the timeout stays silent once a result has been delivered.
 */
package weaver.fw.com.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 调用系统API获取定位信息
 * 
 */

public class MobileLocationUtils {

	private LocationManager mLocationManager;
	private List<String> mList;
	/**
	 * Stays null when neither GPS nor network is enabled; getLocation then registers nothing and
	 * only the timeout can report.
	 */
	private String mProvider;

	/**
	 * Default of 120000 ms; getLocation can only raise it, and a raised value stays for later
	 * calls on this instance.
	 */
	private long mTimeOut = 2 * 60 * 1000;
	private boolean isReturnData = false;
	private Context mContext;
	private LocationResultListener mLocationResultListener;
	private Handler mHandler;

	/**
	 * 构造函数只做初始化操作
	 *
	 * @param mContext
	 */
	public MobileLocationUtils(Context mContext) {
		// A null context leaves every field null, so getLocation registers no updates and
		// stopLocation does nothing.
		if (mContext == null) {
			return;
		}
		this.mContext = mContext;
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		// getProviders(true) lists only providers enabled now, so the choice reflects settings at
		// construction, not when getLocation runs.
		mList = mLocationManager.getProviders(true);
		if (mList.contains(LocationManager.GPS_PROVIDER)) {
			//如果是GPS
			mProvider = LocationManager.GPS_PROVIDER;
		} else if (mList.contains(LocationManager.NETWORK_PROVIDER)) {
			//如果是Network
			mProvider = LocationManager.NETWORK_PROVIDER;
		}
	}

	/**
	 * 获取地址信息
	 */
	public void getLocation(LocationResultListener locationResultListener, long timeOut) {
		this.mLocationResultListener = locationResultListener;
		isReturnData = false;
		// A smaller timeOut is ignored: passing 30000 keeps 120000, while passing 300000 raises it
		// to 300000.
		if (timeOut >= mTimeOut) {
			mTimeOut = timeOut;
		}
		// new Handler() binds to the calling thread's Looper, so getLocation needs a thread that
		// has one, and the timeout Runnable runs there.
		mHandler = new Handler();

		// Fires once and is never cancelled, so it depends on isReturnData to skip the failure
		// report after a delivered result.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// 如果超过设置时间未返回结果则提示定位超时
					if (!isReturnData && mLocationResultListener != null) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("locationType", "mobileOrigin");
						jsonObject.put("errMsg", "定位失败");
						jsonObject.put("errCode", 100011);
						mLocationResultListener.faile(jsonObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, mTimeOut);

		if (mProvider != null) {
			// Updates arrive at most every 2000 ms or 2 m of movement and keep coming until
			// stopLocation, so success can be called more than once.
			mLocationManager.requestLocationUpdates(mProvider, 2 * 1000, 2, listener);
		}
	}

	/**
	 * One shared instance, so removeUpdates in stopLocation unregisters exactly what getLocation
	 * registered.
	 */
	private LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("locationType", "mobileOrigin");
				jsonObject.put("errCode", 0);
				jsonObject.put("errMsg", "get LocationAddress Success");

				if (location == null) {
					jsonObject.put("errMsg", "定位失败");
					jsonObject.put("errCode", 10009);
					isReturnData = true;
					mLocationResultListener.faile(jsonObject);
					return;
				}

				jsonObject.put("accuracy", location.getAccuracy());
				jsonObject.put("speed", location.getSpeed());
				jsonObject.put("latitude", location.getLatitude());
				jsonObject.put("longitude", location.getLongitude());
				Geocoder gc = new Geocoder(mContext, Locale.getDefault());
				try {
					// Geocoder lookup runs synchronously on the callback thread; an IOException is
					// reported through faile with errCode 100010 instead of success.
					List<Address> locationList = gc.getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (!locationList.isEmpty()) {
						Address address = locationList.get(0);
						// With a feature name, locality A, no sub-locality and feature C give
						// "AC"; otherwise the four parts are concatenated, with missing ones
						// empty.
						if (!TextUtils.isEmpty(address.getFeatureName())) {
							jsonObject.put("address", nonNull(address.getLocality()) + nonNull(address.getSubLocality()) + address.getFeatureName());
						} else {
							jsonObject.put("address", nonNull(address.getLocality()) + nonNull(address.getSubLocality()) + nonNull(address.getThoroughfare()) + nonNull(address.getSubThoroughfare()));
						}
					}
					// success is still called when geocoding yields no address; the JSON then
					// simply lacks "address".
					isReturnData = true;
					mLocationResultListener.success(jsonObject);
				} catch (IOException e) {
					jsonObject.put("errMsg", "定位失败");
					jsonObject.put("errCode", 100010);
					isReturnData = true;
					mLocationResultListener.faile(jsonObject);
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void stopLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(listener);
		}
	}

	/**
	 * Prevents concatenation from inserting the text "null" for a missing address part.
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
