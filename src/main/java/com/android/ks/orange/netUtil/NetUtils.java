/*
 * Reports the device's active network as a short label and finds an IPv4 address on its network
 * interfaces. The two static methods are independent and share no state.
 */
package com.android.ks.orange.netUtil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetUtils {
	/*
	 * 得到本机的网络类型 需要权限： android.permission.ACCESS_NETWORK_STATE
	 */
	public static String getCurrentNetType(Context context) {
		// The result stays empty for active networks that are neither Wi-Fi nor mobile.
		String netType = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// When there is no active network, the result is the four-letter string "null", not a null
		// reference.
		if (info == null) {
			netType = "null";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Mobile subtypes not listed below, such as NETWORK_TYPE_HSPA, leave the result empty.
			int subType = info.getSubtype();
			if (subType == TelephonyManager.NETWORK_TYPE_CDMA
					|| subType == TelephonyManager.NETWORK_TYPE_GPRS
					|| subType == TelephonyManager.NETWORK_TYPE_EDGE) {
				netType = "2g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
					|| subType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| subType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
				netType = "3g";
			} else if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
				netType = "4g";
			}
		}
		return netType;
	}

	/**
	 * Returns the first non-loopback IPv4 address in interface enumeration order, from whichever
	 * interface comes first. It returns an empty string when no address matches or an exception is
	 * thrown.
	 */
	public static String getPhoneIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

}
