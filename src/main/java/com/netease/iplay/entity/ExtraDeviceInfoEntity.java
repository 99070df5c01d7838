/*
 * Snapshots device details when an instance is created: each field is set from android.os.Build
 * constants or DeviceInfo calls. Constructing an instance therefore runs every one of those calls.
 * The class-level SuppressWarnings covers the deprecated CPU_ABI fields, and the package-private
 * fields have no accessors.
 */
package com.netease.iplay.entity;

import android.os.Build;

import com.netease.iplay.common.DeviceInfo;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("deprecation")
public class ExtraDeviceInfoEntity implements Serializable {
    String id = Build.ID;
    String display = Build.DISPLAY;
    String product = Build.PRODUCT;
    String device = Build.DEVICE;
    String board = Build.BOARD;
    String ABI = Build.CPU_ABI;
    String ABI2 = Build.CPU_ABI2;
    String manufactor = Build.MANUFACTURER;
    String brand = Build.BRAND;
    String model = Build.MODEL;
    String bootloader = Build.BOOTLOADER;
    String radio = Build.RADIO;
    String hardware = Build.HARDWARE;
    String serial = Build.SERIAL;
    String androidId = DeviceInfo.getAndroidId();
    String imei = DeviceInfo.getImei();
    List<String> sensor = DeviceInfo.getSensorNames();
    String macAddress = DeviceInfo.getMacAddress2();
}
