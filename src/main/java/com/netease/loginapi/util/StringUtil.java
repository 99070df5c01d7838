/*
 * String helpers: AES wrappers that use the key from LoginConfig and return null on any failure, a
 * query parser that keeps pairs in input order, an int parser that returns -1 on bad input, and a
 * random string builder.
 */
package com.netease.loginapi.util;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import com.netease.loginapi.Logger;
import com.netease.loginapi.LoginConfig;

public class StringUtil {
	
	/**
	 * 加密字符串
	 * @param data
	 */
	public static String encryptAes(Context context, String data){
		
		String dataResult = null;
		try {
			dataResult = AesUtil.encrypt(data, LoginConfig.getKey());
		} catch (Exception e) {
			Logger.error("StringUtil", Logger.getStackTraceString(e));
		}
		return dataResult;
	}
	
	/**
	 * 解密字符串
	 * @param data
	 */
	public static String decryptAes(Context context, String data){
		
		String dataResult = null;
		try {
			dataResult = AesUtil.decrypt(data, LoginConfig.getKey());
		} catch (Exception e) {
			Logger.error("StringUtil", Logger.getStackTraceString(e));
		}
		return dataResult;
	}
	
	/**
	 * 解析查询参数字符串
	 * @param queryStr
	 * @param separator 参数的分隔符
	 */
	public static HashMap<String, String> parseQuery(String queryStr, String separator){
		// LinkedHashMap keeps pairs in input order; a repeated key keeps its first position but
		// takes the last value.
		HashMap<String, String> map = new LinkedHashMap<String, String>();
		
		// separator is a regular expression, so characters such as | or . must be escaped to split
		// on them literally.
		String[] args = queryStr.split(separator);
		for(String arg : args){
			int index = arg.indexOf("=");
			// Items without '=' or with an empty key (index 0) are dropped. The value is
			// everything after the first '=', e.g. "a=b=c" gives a -> "b=c".
			if(index > 0){
				String key = arg.substring(0, index);
				String value = arg.substring(index + 1);
				map.put(key, value);
			}
		}
		return map;
	}
	
	/**
	 * 安全从字符串解析整数，失败时返回-1
	 *
	 */
	public static int parseIntSafe(String numStr){
		// -1 is also a valid parse result, so "-1" cannot be told apart from bad input; a null
		// numStr also gives -1.
		int value = -1;
		try {
			value = Integer.parseInt(numStr);
		} catch (NumberFormatException e) {}
		return value;
	}
	
	/**
	 * 产生一个随机的字符串
	 * 
	 * @param length 长度
	 * 
	 * @return String
	 */
	public static String randomString(int length){
		StringBuilder builder = new StringBuilder();
		Random random = new Random();
		for(int i=0; i<length; i++){
			// Each char is in 0..254, so the result can contain control and non-ASCII characters.
			builder.append((char)random.nextInt(255));
		}
		return builder.toString();
	}
}
