package com.netease.iplay.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the token that signs a request's parameters.
 */
public class TokenUtils {

    /**
     * name=value pairs sorted by name and joined with "&"; a null value is written empty.
     */
    public static String buildParamString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * MD5 of the UTF-8 text, as 32 lower-case hex digits.
     */
    public static String digest(String text) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, md5));
    }

    /**
     * The digest of the data followed by the key.
     */
    public static String sign(String data, String key) throws Exception {
        return digest(data + key);
    }
}
