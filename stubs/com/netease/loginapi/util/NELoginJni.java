package com.netease.loginapi.util;

import android.content.Context;
import android.os.Build;

/**
 * Stands in for the login SDK's native library (NELoginJni), which cannot be had: it gives the
 * key that LoginConfig encrypts its stored entries with, and tells whether this is an emulator.
 * Here the key is a fixed one of this stand-in, and the emulator test looks at the build
 * fingerprint and model.
 */
public class NELoginJni {
    public static String getAESEncryptKey() {
        return "5F3C9A1E7B2D4086A1C3E5F70819B2D4";
    }

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("sdk");
    }
}
