package com.sytalia.daiyu.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

/**
 * 取手机最近一次的定位（GPS 优先，其次网络定位）；没有权限或没有定位时返回 null。
 */
public class GPSUtils {

	private static GPSUtils instance;
	private final Context context;

	private GPSUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized GPSUtils getInstance(Context context) {
		if (instance == null) {
			instance = new GPSUtils(context);
		}
		return instance;
	}

	public Location showLocation() {
		if (Build.VERSION.SDK_INT >= 23
				&& context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		try {
			Location best = null;
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (manager.getAllProviders().contains(provider)) {
					Location l = manager.getLastKnownLocation(provider);
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				}
			}
			return best;
		} catch (SecurityException e) {
			return null;
		}
	}
}
