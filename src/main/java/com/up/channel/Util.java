package com.up.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * <b>类说明：</b>网络状态及统计SDK检测工具
 */
public class Util {
	
	/**
	 * Raw subtype values matched in getNetworkSubType next to the TelephonyManager constants. Both
	 * map to TYPE_3G.
	 */
	public static final int NETWORK_HUAWEI_TDS_HSDPA = 18; //18 { HSDPA, combined with TD-SCDMA carrier available by some Huawei devices}
	public static final int NETWORK_TD_SCDMA = 17; //17 {China Mobile / China Unicom's 3G standard:TD_SCDMA}
	
	/**
	 * Codes returned by getNetworkSubType. TYPE_NONE means neither wifi nor a usable mobile
	 * connection. TYPE_UNKNOWN means mobile is connected but its subtype is not listed.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_2G = 2;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_3G = 3;
	public static final int TYPE_4G = 4;
	public static final int TYPE_NONE = -1;
	
	/**
	 * 统计SDK是否存在的缓存标记
	 */
	private static boolean isExistOuterSdk = false;
	/**
	 * Only a positive lookup is cached. While a class is missing, every call repeats
	 * Class.forName.
	 */
	private static boolean isExistCoreSdk = false;
	private static final String ANALYSIS_SDK_CLASS = "com.hola.sdk.HolaAnalysis";
	private static final String ANALYSIS_SDK_CORE_CLASS = "com.up.ads.analysis.g.a.a";
	
	public static boolean analysisSdkExists() {
		try {
			if (isExistOuterSdk) {
				return true;
			}
			// Class.forName also runs the class's static initializer. Only ClassNotFoundException
			// is caught, so other errors during loading propagate.
			Class.forName(ANALYSIS_SDK_CLASS);
			isExistOuterSdk =  true;
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	public static boolean analysisCoreSdkExists() {
		try {
			if (isExistCoreSdk) {
				return true;
			}
			Class.forName(ANALYSIS_SDK_CORE_CLASS);
			isExistCoreSdk =  true;
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Get current active network.
	 * 
	 * @param ctx the ctx
	 * 
	 * @return the active network info, or null on failure
	 */
	public static NetworkInfo getActiveNetworkInfo(Context ctx) {
		NetworkInfo info = null;
		try {
			info = ((ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
		} catch (Throwable t) {
			/* exception is ignored on purpose */
		}
		// Null means either no active network or a failed lookup. isNetworkAvailable treats both
		// as offline.
		return info;
	}
	
	public static int getNetworkSubType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		{
			// Wifi is checked first, so a device with both wifi and mobile up reports TYPE_WIFI.
			// Nothing is caught here, unlike getActiveNetworkInfo.
			NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (ni != null && ni.isConnectedOrConnecting())
				return TYPE_WIFI;
		}
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only wifi and mobile are examined. Any other transport, or a mobile link that is
		// unavailable, yields TYPE_NONE.
		if (ni == null || !ni.isAvailable() || !ni.isConnectedOrConnecting())
			return TYPE_NONE;
		switch (ni.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps 
		case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
		case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
		case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps 
			return TYPE_2G;
		case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
		case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~5-25Mbps 
		case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
		case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
		case NETWORK_TD_SCDMA:
		case NETWORK_HUAWEI_TDS_HSDPA:
			return TYPE_3G;
		case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+Mbps
			return TYPE_4G;
		default:
			return TYPE_UNKNOWN;
		}
	}
	
	public static String getNetworkSubTypeName(int ns) {
		return getNetworkSubTypeName(ns, "NA");
	}

	public static String getNetworkSubTypeName(int ns, String def) {
		switch (ns) {
		case TYPE_NONE:
			return "NONE";
		case TYPE_UNKNOWN:
			// With the default def of "NA", an unlisted subtype and an out-of-range code give the
			// same name.
			return "NA";
		case TYPE_WIFI:
			return "WIFI";
		case TYPE_2G:
			return "2G";
		case TYPE_3G:
			return "3G";
		case TYPE_4G:
			return "4G";
		default :
			return def;
		}
	}
	
	public static String getNetworkSubTypeName(Context ctx) {
		return getNetworkSubTypeName(ctx, "NA");
	}

	public static String getNetworkSubTypeName(Context ctx, String def) {
		int ns = getNetworkSubType(ctx);
		return getNetworkSubTypeName(ns, def);
	}

	/**
	 * Get network type.
	 * 
	 * @param ctx the ctx
	 * 
	 * @return the network type
	 */
	public static int getNetworkType(final Context ctx) {
		// Returns this class's TYPE_* codes, not ConnectivityManager network types.
		return getNetworkSubType(ctx);
	}

	/**
	 * Is network available.
	 * 
	 * @param ctx the ctx
	 * 
	 * @return true, if successful
	 */
	public static boolean isNetworkAvailable(final Context ctx) {
		return isNetworkAvailable(getActiveNetworkInfo(ctx));
	}

	/**
	 * Is network available.
	 * 
	 * @param makeSureConnectedInfo maybe get from method getActiveNetworkInfo
	 * 
	 * @return true, if successful
	 */
	public static boolean isNetworkAvailable(final NetworkInfo makeSureConnectedInfo) {
		// Requires isConnected, whereas getNetworkSubType also accepts connecting networks. The
		// two can disagree while a link is being set up.
		return null != makeSureConnectedInfo && makeSureConnectedInfo.isConnected();
	}

}
