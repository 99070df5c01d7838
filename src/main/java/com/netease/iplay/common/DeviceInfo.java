package com.netease.iplay.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.netease.iplay.entity.ExtraDeviceInfoEntity;
import com.netease.iplay.leaf.lib.util.AppInfoUtils;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Facts about this device and app that requests and settings send along.
 */
public class DeviceInfo {

	public static String getAppVersionName(Context context) {
		return AppInfoUtils.getVersionName(context);
	}

	/**
	 * "1.5.1" gives 10501 (two digits a part), so versions compare as numbers; 0 when a part is
	 * not a number.
	 */
	public static int parseVersionCode(String version) {
		int code = 0;
		try {
			for (String part : version.split("\\.")) {
				code = code * 100 + Integer.parseInt(part.trim());
			}
		} catch (Exception e) {
			return 0;
		}
		return code;
	}

	/**
	 * A random id made on first use and kept in the preferences.
	 */
	public static synchronized String getDeviceUuid() {
		SharedPreferences sp = AppSettings.getPreferences();
		String uuid = sp.getString("DEVICE_UUID", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("DEVICE_UUID", uuid).commit();
		}
		return uuid;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * "widthxheight" in pixels.
	 */
	public static String getScreenSize() {
		DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static boolean isXiaomi(Context context) {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static String getAndroidId() {
		return Settings.Secure.getString(MyApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Null when the phone state may not be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getImei() {
		try {
			return ((TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static List<String> getSensorNames() {
		List<String> names = new ArrayList<String>();
		SensorManager sm = (SensorManager) MyApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
		for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
			names.add(sensor.getName());
		}
		return names;
	}

	/**
	 * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff"; null when it cannot be read.
	 */
	public static String getMacAddress2() {
		try {
			byte[] mac = NetworkInterface.getByName("wlan0").getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * ExtraDeviceInfoEntity of this device as JSON.
	 */
	public static String getExtraInfoJson() {
		return new Gson().toJson(new ExtraDeviceInfoEntity());
	}
}
