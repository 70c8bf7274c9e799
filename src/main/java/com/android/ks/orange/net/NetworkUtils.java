/*
 * Reads the device's network state: a short label for the active connection's kind, and the first
 * non-loopback IPv4 address found on any interface.
 */
package com.android.ks.orange.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {

	/**
	 * Returns the text "null" when there is no active network, "wifi" for Wi-Fi, and "2g", "3g" or
	 * "4g" for the listed mobile subtypes; any other type, or an unlisted subtype such as HSPA,
	 * gives an empty string.
	 */
	public static String getNetworkType(Context context) {
		String strNetworkType = "";
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return "null";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			strNetworkType = "wifi";
		} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subtype = networkInfo.getSubtype();

			switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
					strNetworkType = "2g";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					strNetworkType = "3g";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					strNetworkType = "4g";
			}
		}
		return strNetworkType;
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if ((!inetAddress.isLoopbackAddress()) && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}
}
