/*
 * Persists login settings and session values as strings in the private SharedPreferences file
 * NELoginConfig, reached through the context of LoginManager's instance. Entries for id, key,
 * appsid, token and the two key-pair keys are AES-encrypted with a key taken from NELoginJni; the
 * rest are stored as plain text. Because every access goes through LoginManager.getInstance(),
 * LoginManager.init must run before any getter or setter here. clearAccount wipes the account
 * entries and leaves product, id, key and the key pair in place.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.loginapi.util.NELoginJni;
import com.netease.loginapi.util.AesUtil;

public class LoginConfig {
    public static boolean cleared = false;
    private static final String TAG = LoginConfig.class.getSimpleName();

    /**
     * Fetched once when the class is initialized and shared by every store and load.
     */
    private static final String aesKey = NELoginJni.getAESEncryptKey();

    public static void markCleared() {
        cleared = true;
    }

    public static boolean hasNoId() {
        return load("id") == null;
    }

    public static void setProduct(String value) {
        store("product", value);
    }

    public static String getProduct() {
        return load("product");
    }

    public static void setServerPublicKey(String value) {
        store("server_public_key", value);
    }

    public static String getServerPublicKey() {
        return load("server_public_key");
    }

    public static void setClientPrivateKey(String value) {
        store("client_private_key", value);
    }

    public static String getClientPrivateKey() {
        return load("client_private_key");
    }

    public static void setId(String value) {
        store("id", value);
    }

    public static String getId() {
        return load("id");
    }

    public static void setKey(String value) {
        store("key", value);
    }

    public static String getKey() {
        return load("key");
    }

    public static void setUsername(String value) {
        store("username", value);
    }

    public static String getUsername() {
        return load("username");
    }

    public static void setToken(String value) {
        store("token", value);
    }

    public static String getToken() {
        return load("token");
    }

    public static void setFlagPass(String value) {
        store("flag_pass", value);
    }

    /**
     * Listed keys are encrypted first; if encryption throws, nothing is written and any earlier
     * value stays in place.
     */
    private static void store(String key, String value) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        if (isEncryptedKey(key)) {
            try {
                value = AesUtil.encrypt(value, aesKey);
            } catch (Exception e) {
                Logger.error(TAG, "store " + key + " fail: " + Logger.getStackTraceString(e));
                return;
            }
        }
        editor.putString(key, value);
        // commit writes to storage synchronously before returning, so a get right after a set sees
        // the new value.
        editor.commit();
    }

    /**
     * Returns null when the key was never stored or when an encrypted entry fails to decrypt,
     * so hasNoId then reports true.
     */
    private static String load(String key) {
        SharedPreferences preferences = getPreferences();
        String value = preferences.getString(key, null);
        if (value != null) {
            if (isEncryptedKey(key)) {
                try {
                    value = AesUtil.decrypt(value, aesKey);
                } catch (Exception e) {
                    Logger.debug(TAG, "get " + key + " fail: " + Logger.getStackTraceString(e));
                    value = null;
                }
            }
            return value;
        }
        return null;
    }

    private static SharedPreferences getPreferences() {
        // Throws NullPointerException if LoginManager.init has not yet created the instance,
        // because getInstance then returns null.
        Context context = LoginManager.getInstance().getContext();
        return context.getSharedPreferences("NELoginConfig", Context.MODE_PRIVATE);
    }

    /**
     * Keys listed here are encrypted on store and decrypted on load; any other key is stored and
     * read as plain text.
     */
    private static boolean isEncryptedKey(String key) {
        return "id".equals(key) ||
                "key".equals(key) ||
                "appsid".equals(key) ||
                "token".equals(key) ||
                "server_public_key".equals(key) ||
                "client_private_key".equals(key);
    }

    /**
     * Only account entries are removed; id and key survive, so later getTickets or ursLogin calls
     * find hasNoId false and skip initMobApp.
     */
    public static void clearAccount() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("appsid");
        editor.remove("token");
        editor.remove("mobile");
        editor.remove("flag_pass");
        editor.remove("username");
        editor.commit();
        Logger.info(TAG, "account info cleared!");
    }
}
