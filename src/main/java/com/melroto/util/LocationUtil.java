package com.melroto.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.maps.GeoPoint;
import com.melroto.common.ApplicationContext;
import com.melroto.model.BlogPoint;
import com.melroto.view.R;

/**
 * Network state, the device's position and geocoding (the platform's Geocoder).
 */
public class LocationUtil {

	/** true when a network connection is up. */
	public static boolean checkNetWork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The last fix from GPS, else from the network, else the default centre. */
	public static GeoPoint getLocationInfo(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			return getDefaultGeoPoint(context);
		}
		return new GeoPoint(e6(location.getLatitude()), e6(location.getLongitude()));
	}

	/** The map centre of the strings centerLat and centerLon (degrees). */
	public static GeoPoint getDefaultGeoPoint(Context context) {
		return new GeoPoint(e6(Double.parseDouble(context.getString(R.string.centerLat))),
				e6(Double.parseDouble(context.getString(R.string.centerLon))));
	}

	/**
	 * Reverse geocoding of a point in degrees, through the context MainActivity registers as "currentContext".
	 * Returns "province,city,district,street" (parts may be empty), or "" when there is no address.
	 */
	public static String geocodeAddr(String lat, String lon) {
		try {
			List<Address> list = new Geocoder(ApplicationContext.getCurrentContext("currentContext"))
					.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
			if (list == null || list.isEmpty()) {
				return "";
			}
			Address a = list.get(0);
			return part(a.getAdminArea()) + "," + part(a.getLocality()) + "," + part(a.getSubLocality()) + ","
					+ part(a.getThoroughfare());
		} catch (IOException e) {
			return "";
		}
	}

	/** Splits a geocodeAddr string into exactly 4 entries: province, city, district, street ("" where missing). */
	public static String[] getAddressInfoByString(String address) {
		String[] parts = { "", "", "", "" };
		String[] found = address.split(",");
		System.arraycopy(found, 0, parts, 0, Math.min(found.length, 4));
		return parts;
	}

	/** Forward geocoding: up to max places named like address, X/Y in micro-degrees; empty when none. */
	public static List<BlogPoint> getGeoListByAddress(String address, Context context, int max) {
		List<BlogPoint> points = new ArrayList<BlogPoint>();
		try {
			for (Address a : new Geocoder(context).getFromLocationName(address, max)) {
				BlogPoint point = new BlogPoint();
				point.setPointName(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : a.getFeatureName());
				point.setY(String.valueOf(e6(a.getLatitude())));
				point.setX(String.valueOf(e6(a.getLongitude())));
				points.add(point);
			}
		} catch (IOException e) {
		}
		return points;
	}

	private static int e6(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}

	private static String part(String s) {
		return s == null ? "" : s;
	}
}
