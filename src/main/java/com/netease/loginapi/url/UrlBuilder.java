/*
 * Builds complete GET URLs for the login service's endpoints, one static method per endpoint. Each
 * method gathers device and configuration values and joins them into a plain "key=value&..."
 * string. It then encrypts that string and URL-encodes it together with an id or product into the
 * query. Some methods also add an RSA signature over selected fields. buildInitSdkUrl makes its
 * own AES key, sends it RSA-encrypted as pinfo and encrypts params with it, while the other
 * methods use StringUtil.encryptAes. Failures caught here are logged and yield null instead of a
 * URL.
 */
package com.netease.loginapi.url;

import android.content.Context;

import com.netease.loginapi.LoginConfig;
import com.netease.loginapi.Logger;
import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.DeviceUtil;
import com.netease.loginapi.util.Md5Util;
import com.netease.loginapi.util.RsaUtil;
import com.netease.loginapi.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder {

    /**
     * 拼接出初始化通行证SDK时请求的地址
     * 
     * <p>由连接地址，请求参数构成。</p>
     */
	public static String buildInitSdkUrl(Context context) {
		String product = LoginConfig.getProduct();
		String deviceId = DeviceUtil.getUniqueId(context);
		long ctt = System.currentTimeMillis();
		// The pinfo plaintext is four random characters followed by the fresh AES key, so the key
		// begins at index 4 of what the server decrypts.
		String prefix = StringUtil.randomString(4);
		String key = AesUtil.generateKey();
		String pinfoPlain = prefix + key;
		String pinfoCipher = null;
		try {
			pinfoCipher = RsaUtil.encryptByPublicKey(pinfoPlain.getBytes(), LoginConfig.getServerPublicKey());
		} catch (Exception e) {
			Logger.error("NEProtocol", Logger.getStackTrace(e));
			return null;
		}
		// Removes any whitespace or line breaks from the encoded ciphertext so it forms a single
		// query value.
		pinfoCipher = stripWhitespace(pinfoCipher);

		// params
		StringBuilder paramsPlain = new StringBuilder();
		String paramsCipher = null;
		String sign = null;
		String signRaw = null;
		StringBuilder signSb = new StringBuilder();
		// The signed text joins product, version string, device id and timestamp with no
		// separators. For example, product "p", device "d" and ctt 1000 give "p1.2.1d1000". The
		// same ctt is sent later in params, so the receiver can rebuild this text.
		signSb.append(product).append("1.2.1").append(deviceId).append(ctt);
		signRaw = signSb.toString();
		sign = RsaUtil.signWithPrivateKey(LoginConfig.getClientPrivateKey(),
				signRaw);
		sign = stripWhitespace(sign);
		// The signature is percent-encoded before being placed inside params, so characters such
		// as '+' and '=' cannot be read as pair separators once params is decrypted.
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("NEProtocol", Logger.getStackTrace(e));
			return null;
		}
		String pdtVersion = DeviceUtil.getAppVersion(context);
		String macAddress = DeviceUtil.getMacAddress3(context);
		String deviceType = DeviceUtil.getModel();
		String systemName = DeviceUtil.getPlatform();
		String systemVersion = DeviceUtil.getSdkVersion();
		String resolution = DeviceUtil.getScreenSize(context);
		
		paramsPlain.append("product=").append(product);
		paramsPlain.append("&pdtVersion=").append(pdtVersion);
		paramsPlain.append("&mac=").append(macAddress);
		paramsPlain.append("&deviceType=").append(deviceType);
		paramsPlain.append("&systemName=").append(systemName);
		paramsPlain.append("&systemVersion=").append(systemVersion);
		paramsPlain.append("&resolution=").append(resolution);
		paramsPlain.append("&uniqueID=").append(deviceId);
		// uniqueID and uniqueID_cf always carry the same device id.
		paramsPlain.append("&uniqueID_cf=").append(deviceId);
		paramsPlain.append("&sign=").append(sign);
		paramsPlain.append("&ctt=").append(ctt);
		try {
			// The whole params string is encrypted with the key sent in pinfo, so it can only be
			// read once pinfo has been decrypted.
			paramsCipher = AesUtil.encrypt(paramsPlain.toString(), key);
		} catch (Exception e) {
			Logger.error("NEProtocol", Logger.getStackTrace(e));
			return null;
		}
		
		// URLEncodedUtils.format percent-encodes each value, so characters in the ciphertexts such
		// as '+', '/' and '=' arrive intact.
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("product", LoginConfig.getProduct()));
		params.add(new BasicNameValuePair("pinfo", pinfoCipher));
		params.add(new BasicNameValuePair("params", paramsCipher));
		StringBuilder urlSb = new StringBuilder("https://reg.passport.example");
		urlSb.append("/services/initSdk");
		urlSb.append("?");
		urlSb.append(URLEncodedUtils.format(params, "UTF-8"));
		return urlSb.toString();
	}
	
	/**
	 * The first alternative, \s*, already matches every whitespace run, so all spaces, tabs,
	 * carriage returns and line feeds are removed. For example, "ab\r\ncd" becomes "abcd". The
	 * pattern is compiled anew on each call.
	 */
	static String stripWhitespace(String value) {
		Pattern p2 = Pattern.compile("\\s*|\t|\r|\n"); // 换行符

		Matcher m2 = p2.matcher(value);

		value = m2.replaceAll("");

		return value;
	}

    /**
     * 拼接出注销时请求的地址
     * 
     * <p>由连接地址，请求参数构成。</p>
     */
	public static String buildRemoveTokenUrl(Context context) {
		// Logout sends only the stored token and device id, encrypted, with no signature or
		// timestamp.
		StringBuilder paramsSb = new StringBuilder();
		String deviceId = DeviceUtil.getUniqueId(context);

		paramsSb.append("token=").append(LoginConfig.getToken());
		paramsSb.append("&uniqueID=").append(deviceId);
		paramsSb.append("&uniqueID_cf=").append(deviceId);

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", LoginConfig.getId()));
		params.add(new BasicNameValuePair("params", StringUtil.encryptAes(
				context, paramsSb.toString())));

		StringBuilder sb = new StringBuilder("https://reg.passport.example");
		sb.append("/services/safeRemoveMobToken");
		sb.append("?");
		sb.append(URLEncodedUtils.format(params, "UTF-8"));
		return sb.toString();
	}

    /**
     * 拼接出登陆时请求的地址
     * 
     * <p>由连接地址，请求参数构成。</p>
     */
	public static String buildLoginUrl(Context context, String username,
			String password) {
		StringBuilder paramsSb = new StringBuilder();
		String deviceId = DeviceUtil.getUniqueId(context);
		paramsSb.append("username=").append(username);
		// Only Md5Util.md5 of the password is placed in params, never the password as given.
		paramsSb.append("&password=").append(Md5Util.md5(password));
		paramsSb.append("&uniqueID=").append(deviceId);
		paramsSb.append("&uniqueID_cf=").append(deviceId);

		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", LoginConfig.getId()));
		params.add(new BasicNameValuePair("params", StringUtil.encryptAes(
				context, paramsSb.toString())));

		StringBuilder sb = new StringBuilder("https://reg.passport.example");
		sb.append("/services/safeUserLoginForMob");
		sb.append("?");
		sb.append(URLEncodedUtils.format(params, "UTF-8"));
		return sb.toString();
	}

    /**
     * 拼接出查询当前登陆用户信息时请求的地址
     * 
     * <p>由连接地址，请求参数构成。</p>
     */
	public static String buildQueryLoginInfoUrl(Context context) {
		String deviceId=DeviceUtil.getUniqueId(context);
		// 签名
		long ctt = System.currentTimeMillis();
		// The signed text is a fixed literal, then the device id, then the timestamp, again with
		// no separators.
		StringBuilder signSb = new StringBuilder();
		signSb.append("rs@!cUrs");
		signSb.append(deviceId).append(ctt);

		String sign = null;
		try {
			// Unlike the init signature, the text is percent-encoded before signing, so the
			// signature covers the encoded form. It is then encoded a second time after signing.
			sign = URLEncoder.encode(signSb.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("NEProtocol", Logger.getStackTrace(e));
			return null;
		}
		// Whitespace is stripped from the signature before its second encoding, as in
		// buildInitSdkUrl.
		sign=RsaUtil.signWithPrivateKey(LoginConfig.getClientPrivateKey(), sign);
		sign=UrlBuilder.stripWhitespace(sign);

		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("NEProtocol", Logger.getStackTrace(e));
			return null;
		}

		StringBuilder paramsSb = new StringBuilder();		
		paramsSb.append("uniqueID=").append(deviceId);
		paramsSb.append("&uniqueID_cf=").append(deviceId);
		paramsSb.append("&sign=").append(sign);
		paramsSb.append("&ctt=").append(ctt);
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", LoginConfig.getId()));
		params.add(new BasicNameValuePair("params", StringUtil.encryptAes(
				context, paramsSb.toString())));

		StringBuilder sb = new StringBuilder("https://reg.passport.example");
		sb.append("/interfaces/shareLogin/queryLoginInfo.do");
		sb.append("?");
		sb.append(URLEncodedUtils.format(params, "UTF-8"));
		return sb.toString();
	}
	
    /**
     * 拼接出通过ticket换取用户token时请求的地址
     * 
     * <p>由连接地址，请求参数构成。</p>
     */
	public static String buildExchangeTokenUrl(Context context,String ticket) {
		String deviceId=DeviceUtil.getUniqueId(context);
		// 签名
		StringBuilder signSb = new StringBuilder();
		// The signed text is ticket followed by device id, with no timestamp. Because it is
		// encoded before signing, a ticket containing '/' is signed as "%2F".
		signSb.append(ticket).append(deviceId);

		String sign = null;
		try {
			sign = URLEncoder.encode(signSb.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("NEProtocol", Logger.getStackTrace(e));
			return null;
		}
		sign=RsaUtil.signWithPrivateKey(LoginConfig.getClientPrivateKey(), sign);
		sign=UrlBuilder.stripWhitespace(sign);

		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error("NEProtocol", Logger.getStackTrace(e));
			return null;
		}

		StringBuilder paramsSb = new StringBuilder();
		paramsSb.append("ticket=").append(ticket);
		paramsSb.append("&uniqueID=").append(deviceId);
		paramsSb.append("&uniqueID_cf=").append(deviceId);
		// Unlike the query-info request, params carries no ctt field here.
		paramsSb.append("&sign=").append(sign);
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("id", LoginConfig.getId()));
		params.add(new BasicNameValuePair("params", StringUtil.encryptAes(
				context, paramsSb.toString())));

		StringBuilder sb = new StringBuilder("https://reg.passport.example");
		sb.append("/interfaces/shareLogin/exchageToken.do");
		sb.append("?");
		sb.append(URLEncodedUtils.format(params, "UTF-8"));
		return sb.toString();
	}
}
