/*
 * Gathers device and network attributes and packages them for sending. encryptDeviceInfo collects
 * phone type, OS release, IMEI, IMSI, Wi-Fi MAC, Android ID, access point BSSID, emulator and root
 * flags and the Wi-Fi IP into {"barb":{"op":op,"data":{...}}}. It then AES-encrypts the JSON text
 * through StringUtil.encryptAes. Most getters log a failure and return null, and encryptDeviceInfo
 * leaves null values out of the JSON instead of writing them.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.loginapi.Logger;

public class DeviceUtil {

	private static final String TAG = "DeviceUtil";
	
	/**
	 * Any phone type other than PHONE_TYPE_NONE is reported as Mobile, and NONE as PAD. A failure
	 * leaves null, so encryptDeviceInfo omits the type field.
	 */
	private static String getDeviceType(Context context){
		String type = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int phoneType = tm.getPhoneType();
			type = "Mobile";
			if(phoneType == TelephonyManager.PHONE_TYPE_NONE){
				type = "PAD";
			}
		} catch (Exception e) {
			Logger.debug(TAG, "getType fail: " + Logger.getStackTraceString(e));
		}
//		返回值为PHONE_TYPE_NONE时将视为平板设备   
		return type;
	}
	
	public static String getDeviceId2(Context context){
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			Logger.debug(TAG, "getDeviceId fail: " + Logger.getStackTraceString(e));
		}
		return deviceId;
	}


	public static String getImsi(Context context){
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		} catch (Exception e) {
			Logger.debug(TAG, "getIMSI fail: " + Logger.getStackTraceString(e));
		}
		return imsi;
	}

	public static String getAndroidId(Context context){
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMacAddress3(Context context){
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			mac = info.getMacAddress();
		} catch (Exception e) {
			Logger.debug(TAG, "getMacAddress fail: " + Logger.getStackTraceString(e));
		}
		return mac;
	}

	public static String getRouterMacAddress(Context context){
		String macAddress = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getBSSID();
		} catch (Exception e) {
			Logger.debug(TAG, "getRouterMacAddress fail: " + Logger.getStackTraceString(e));
		}
		return macAddress;
	}
	
	public static String getIpAddress2(Context context){
		String ip = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			int ipInt = info.getIpAddress();
			ip = String.format(Locale.getDefault(), "%d.%d.%d.%d", (ipInt & 0xFF), (ipInt >> 8 & 0xFF), 
					(ipInt >> 16 & 0xFF), (ipInt >> 24 & 0xFF));
			// A dotted literal is parsed without a name lookup, so this round trip returns the
			// same address in normalized form.
			InetAddress ipAddress = InetAddress.getByName(ip);
			ip = ipAddress.getHostAddress().toString();
		} catch (UnknownHostException e) {
			Logger.debug(TAG, "getIpAddress fail: " + Logger.getStackTraceString(e));
			ip = null;
		}		
		return ip;
	}
	
	public static String getModel(){
		// Spaces are removed, e.g. "Model X 2" becomes "ModelX2".
		return Build.MODEL.replace(" ", "");
	}
	
	public static String getPlatform(){
		return "android"; 
	}
	
	public static String getSdkVersion(){
		return String.valueOf(Build.VERSION.SDK_INT);
	}
	
	public static String getAppVersion(Context context){
		// "?" is returned only when the package lookup fails; versionName itself can still be
		// null.
		String version = "?";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG, Logger.getStackTraceString(e));
		}
		return version;
	}
	
	/**
	 * 获取屏幕信息
	 * 
	 * @return 1024*768
	 */
	public static String getScreenSize(Context context){
		if(context == null){
			return null;
		}
		DisplayMetrics metrics = new DisplayMetrics();  
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		// Width comes first, e.g. "1080*1920".
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}
	
	/**
	 * 判断是否Root权限
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isRooted(Context context){

		boolean result = false;
		
		try {
			// Looks for an su file in each of these directories; the first one found stops the
			// search and gives true.
			String[] paths = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

			for(String path:paths){
				File file  = new File(path + "su");
				if(file != null && file.exists()){
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			Logger.error(TAG, Logger.getStackTraceString(e));
		}

		return result;
	}
	
	/**
	 * 判断是否模拟器
	 * 
	 * @param context
	 * @return Boolean
	 */
	public static boolean isEmulator(Context context){
		
		return NELoginJni.isEmulator(context);
	}

	/**
	 * 获取设备唯一ID
	 * 
	 * @param context
	 */
	public static String getUniqueId(Context context){
		
		return DeviceInfo.getUniqueId(context);
	}

	public static String encryptDeviceInfo(Context context, String op){
		String dataResult = null;
				
		JSONObject dataJson = new JSONObject();
		JSONObject barbJson = new JSONObject();
		JSONObject appJson = new JSONObject();
		try {
			String type = getDeviceType(context);
			if(type != null){
				dataJson.put("type", type);
			}
			dataJson.put("os", "ANDROID");
			dataJson.put("osv", android.os.Build.VERSION.RELEASE);
			
			String deviceId = getDeviceId2(context);
			if(deviceId != null){
				dataJson.put("imei", deviceId);
			}
			String imsi = getImsi(context);
			if(imsi != null){
				dataJson.put("imsi", imsi);
			}
			String mac = getMacAddress3(context);
			if(mac != null){
				dataJson.put("mac", mac);
			}
			String deviceid = getAndroidId(context);
			if(deviceid != null){
				dataJson.put("deviceid", deviceid);
			}
			String lmac = getRouterMacAddress(context);
			if(lmac != null){
				dataJson.put("lmac", lmac);					
			}
			// The emulator and root flags are always written as booleans, unlike the string
			// fields, which are skipped when null.
			dataJson.put("simulator", isEmulator(context));
			String ip = getIpAddress2(context);
			if(ip != null){
				dataJson.put("ip", ip);
			}
			dataJson.put("root", isRooted(context));

			barbJson.put("op", op);
			barbJson.put("data", dataJson);
			appJson.put("barb", barbJson);
		} catch (JSONException e) {
			Logger.error(TAG, Logger.getStackTraceString(e));
			// A JSON failure returns null, so a partly built object is never encrypted.
			return dataResult;
		}

		// The result is the hex AES ciphertext of the JSON text, or null if encryption fails.
		dataResult = StringUtil.encryptAes(context, appJson.toString());
		
		return dataResult;
	}
}
