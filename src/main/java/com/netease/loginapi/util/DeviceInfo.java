/*
 * Builds a device identifier by joining the IMEI, Android ID, Wi-Fi MAC and model name and hashing
 * that text into hex with SHA. The IMEI and MAC are read only when their permissions are granted;
 * otherwise they are empty. A null Android ID, or one matching a single listed value, is replaced
 * by an empty string. getUniqueId returns an empty string instead of null when hashing fails.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.netease.loginapi.Logger;

public class DeviceInfo {

	private static final String TAG = "DeviceInfo";
	
	/**
	 * 获取设备的唯一标识
	 * 
	 * @return String
	 */
	public static String getUniqueId(Context context) {

		String imei = getImei(context);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The listed value is compared ignoring case; a match is treated as no Android ID at all.
		if (androidId == null || androidId.toLowerCase().equals("9774d56d682e549c")) {
			androidId = "";
		}

		String macAddress = getMacAddress(context);
		if(macAddress == null) macAddress = "";
		
		String model = getModel();
		
		Logger.debug(TAG, "imei: "+imei+", androidId: "+androidId+", mac: "+macAddress +", model: "+model);
		// Parts are joined with no separator, so only the combined text matters; the same device
		// with the same permissions yields the same id.
		String uniqueDeivceId = sha1(imei + androidId + macAddress + model);
		Logger.debug(TAG, "uniqueId: "+uniqueDeivceId);
		if(uniqueDeivceId == null){
			uniqueDeivceId = "";
		}
		
		return uniqueDeivceId;
	}
    
    /**
     * 获取设备的IMEI号，无权限时返回空字符串
     * 
     * @return String IMEI号
     */
    public static String getImei(Context context) {
    	
    	String IMEI = "";
    	
    	final String permission = "android.permission.READ_PHONE_STATE";
		// The permission is checked through PackageManager for this package before
		// TelephonyManager is touched, and the method returns "" when the permission is not
		// granted.
		if(context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED){
			TelephonyManager phone = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        IMEI = phone.getDeviceId();
		}	
		
		return IMEI;
    }
    
    /**
     * 获取设备型号
     * 
     * @return String 设备型号
     */
    public static String getModel() {
    	
    	return Build.MODEL;
    }
    
    /**
     * 获取设备的MAC地址
     *  
     * @return  String 设备MAC地址
     */
    public static String getMacAddress(Context context) {

    	String macAddress = null;
		final String acessPermission = "android.permission.ACCESS_WIFI_STATE";
		// Without ACCESS_WIFI_STATE the method returns null, which getUniqueId turns into an empty
		// string.
		if (context.getPackageManager().checkPermission(acessPermission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				macAddress = wifiInfo.getMacAddress();
			}
		} else {
			Logger.debug(DeviceInfo.class.getSimpleName(), "Failed to get mac address due to Application does not have permission ACCESS_WIFI_STATE.");
		}
 
        return macAddress;
    }
	
	/**
	 * 计算字符串的SHA摘要（十六进制）
	 * @param input
	 */
	static String sha1(String input){  
		
		String hash = null;
		try {
			MessageDigest mDigest = MessageDigest.getInstance("SHA");
	        byte[] result = mDigest.digest(input.getBytes("UTF-8"));
	        // Signum 1 makes the digest a positive number. toString(16) drops leading zero digits,
	        // so the hex can be shorter than twice the digest length.
	        BigInteger bi = new BigInteger(1, result);
	        hash = bi.toString(16);
		} catch (NoSuchAlgorithmException e) {
			Logger.error(TAG, Logger.getStackTraceString(e));
		} catch (UnsupportedEncodingException e) {
			Logger.error(TAG, Logger.getStackTraceString(e));
		}
        
        return hash;
	} 
}
