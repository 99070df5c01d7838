/*
 * Keeps OkHttp cookies in memory, grouped by exact domain, and mirrors them to SharedPreferences
 * as Gson JSON so they survive restarts. getInstance creates the single instance lazily and loads
 * the stored map. When nothing is stored, it imports cookies from the iplay_cookie_storage
 * preferences instead. saveFromResponse stores each cookie under its domain, replacing any
 * same-named one, and rewrites the stored copy. loadForRequest returns the unexpired cookies
 * stored for the request host plus a fresh set of device cookies.
 */
package com.netease.iplay.retrofit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.iplay.base.BaseActivity;
import com.netease.iplay.common.DeviceInfo;
import com.netease.iplay.common.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersistentCookieJar implements CookieJar {

	private volatile Map<String, List<Cookie>> cookieMap;
	private static volatile PersistentCookieJar instance = null;

	/**
	 * Double-checked locking on the class object creates the instance once and calls load on it.
	 */
	public static PersistentCookieJar getInstance() {
		if (instance == null) {
			synchronized (PersistentCookieJar.class) {
				if (instance == null) {
					instance = new PersistentCookieJar();
					instance.load();
				}
			}
		}
		return instance;
	}

	private PersistentCookieJar() {
	}

	private Gson gson;

	private void load() {
		gson = new Gson();
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("iplay_cookie_jar", Context.MODE_PRIVATE);
		String content = sp.getString("cookiesMap", "");
		// Gson returns null for the empty default string, so a first run takes the import branch
		// below.
		cookieMap = gson.fromJson(content, new TypeToken<Map<String, List<Cookie>>>() { }.getType() );
		if(cookieMap == null){
			cookieMap = new HashMap<String, List<Cookie>>();
			loadLegacyCookies();
		}
		// Writes back at once, so imported cookies land under cookiesMap and the next load skips
		// the import.
		persist();
	}

	//load legacy from iplay_cookie_storage
	private void loadLegacyCookies() {
		SharedPreferences sharedPreferences = MyApplication.getInstance()
				.getSharedPreferences("iplay_cookie_storage", Context.MODE_PRIVATE );
		try {
			// Each array element is itself a JSON string describing one cookie. A parse error ends
			// the loop, but cookies imported before it are kept.
			JSONArray jsonArray = new JSONArray(sharedPreferences.getString("cookies", "[]"));
			for(int i =0;i<jsonArray.length();i++){
				String json = jsonArray.getString(i);
				Cookie cookie = parseCookie(json);
				// persist is false here because load persists once after the whole import.
				saveCookie(cookie, false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the map and the stored copy; does nothing if the map was never created.
	 */
	public synchronized void clear() {
		if (cookieMap != null) {
			cookieMap.clear();
			persist();
		}
	}

	/**
	 * A null cookie throws. Cookies from the account host are also copied under the content host's
	 * domain, so requests to that host carry them too.
	 */
	public synchronized void saveCookie(Cookie cookie, boolean persist) {
		if (null == cookie) {
			throw new NullPointerException("cookie == null");
		}
		storeCookie(cookie);
		if(cookie.domain().equals("account.example")){
			//build both ka & i
			Cookie iCookie = copyCookieWithDomain(cookie, "content.example");
			storeCookie(iCookie);
			Cookie kaCookie = copyCookieWithDomain(cookie, "account.example");
			storeCookie(kaCookie);
		}
		// Bulk imports pass false and persist once at the end.
		if(persist)
			persist();
	}






	/**
	 * Keyed by the cookie's exact domain string. The first cookie with the same name in that list
	 * is removed before the new one is appended, so setting a cookie again moves it to the end.
	 * Path is ignored, so same-named cookies with different paths replace each other.
	 */
	private void storeCookie( Cookie cookie) {
		if (null!=cookie) {
			String key = cookie.domain();
			List<Cookie> cookies = cookieMap.get(key);
			if (cookies == null) {
				cookies = new ArrayList<>();
				cookieMap.put(key, cookies);
			}
			for (int i = 0; i < cookies.size(); i++) {
				if (cookies.get(i).name().equals(cookie.name())) {
					cookies.remove(i);
					break;
				}
			}
			cookies.add(cookie);
		}
	}

	/**
	 * Copies name, value, expiry, path and the secure flag; httpOnly is not carried over.
	 */
	private Cookie copyCookieWithDomain(Cookie cookie, String domain) {
		Cookie.Builder newBuilder = new Cookie.Builder();
		newBuilder.name(cookie.name());
		newBuilder.value(cookie.value());
		newBuilder.domain(domain);
		newBuilder.expiresAt(cookie.expiresAt());
		newBuilder.path(cookie.path());
		if(cookie.secure())
			newBuilder.secure();
		return newBuilder.build();
	}

	/**
	 * Serializes the whole map on every call. The file is cleared first so only cookiesMap
	 * remains, and commit writes synchronously on the calling thread.
	 */
	private void persist() {
		if(cookieMap != null){
			String jsonCookies = gson.toJson(cookieMap,new TypeToken<Map<String, List<Cookie>>>(){}.getType() );
			SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("iplay_cookie_jar", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.putString("cookiesMap",jsonCookies);
			editor.commit();

		}
	}

	@Override
	public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		// An empty cookie list skips the disk write.
		if(cookies == null || cookies.size() ==0){
			return;
		}
		for(Cookie cookie : cookies){
			// Each cookie triggers its own persist, so three cookies mean three full rewrites.
			saveCookie(cookie, true);
		}
	}

	@Override
	public List<Cookie> loadForRequest(HttpUrl url) {
		List<Cookie> result = new ArrayList<>();
		// Only cookies stored under exactly this host are sent; a parent domain's cookies are not
		// sent to a subdomain.
		String host = url.host();
		synchronized (this) {
			if(cookieMap.containsKey(host)) {
				long now = System.currentTimeMillis();
				for (Cookie cookie : cookieMap.get(host)) {
					// Expired cookies are filtered out here but stay in the map.
					if (cookie.expiresAt() > now)
						result.add(cookie);
				}
			}
		}

		// Device cookies are built outside the lock on every request and appended after the stored
		// ones. A stored cookie with the same name is therefore sent alongside them.
		List<Cookie> defaultCookies = defaultCookies(host);
		result.addAll(defaultCookies);
		return result;
	}

	/**
	 * No expiry is set, so OkHttp treats the result as a session cookie.
	 */
	private Cookie buildCookie(String name, String value, String domain) {
		Cookie.Builder builder = new Cookie.Builder().name(name).value(value).domain(domain);
		return builder.build();
	}

	private List<Cookie> defaultCookies(String host){
		Cookie deviceId = buildCookie("deviceId", DeviceInfo.getDeviceUuid(), host);
		Cookie appver = buildCookie( "appver", DeviceInfo.getAppVersionName(MyApplication.getInstance()), host);
		Cookie os = buildCookie( "os", "android", host);
		Cookie osver = buildCookie( "osver", DeviceInfo.getOsVersion(), host);
		Cookie mobileName = buildCookie( "mobileName", DeviceInfo.getDeviceModel(), host);
		Cookie resolution = buildCookie( "resolution", DeviceInfo.getScreenSize(), host);
		Cookie channel = null;
		// channel is added only when a channel name is known; the other six cookies are always
		// present.
		if (!TextUtils.isEmpty(BaseActivity.channelName)){
			 channel = buildCookie( "channel", BaseActivity.channelName, host);
		}

		List<Cookie> defaults = new ArrayList<>();
		defaults.add(deviceId);
		defaults.add(appver);
		defaults.add(os);
		defaults.add(osver);
		defaults.add(mobileName);
		defaults.add(resolution);
		if(channel!=null)
		defaults.add(channel);
		return defaults;
	}

	private Cookie parseCookie(String encodedCookie) throws JSONException {
		// name and value are required, because getString throws when either is missing.
		JSONObject json = new JSONObject(encodedCookie);
		Cookie.Builder builder = new Cookie.Builder();
		builder.name(json.getString("name"));
		builder.value(json.getString("value"));
		String domain = json.optString("domain");
		builder.domain(domain);
		// maxAge is in seconds, so 3600 gives an expiry one hour from now. A negative or absent
		// maxAge keeps the builder's default expiry.
		if(json.has("maxAge")) {
			long maxAge = json.getLong("maxAge");
			if (maxAge >= 0)
				builder.expiresAt(System.currentTimeMillis() + maxAge * 1000L);
		}
		String path = json.optString("path");
		// A path that does not start with '/' is ignored, and the builder's default path is kept.
		if (path.startsWith("/"))
			builder.path(path);
		boolean secure = json.optBoolean("secure", false);
		if(secure)
			builder.secure();
		return builder.build();
	}

}
