package com.netease.iplay.leaf.lib.util;

public class HtmlUtil {

	public static String decodeEntities(String content){
		// Splits on entity markers and removes every ';', including ones that are not part of an
		// entity.
		String[] s1=content.split(";&#|&#|;");
		StringBuffer result=new StringBuffer("");
		for(int i=0;i<s1.length;i++){
			// Only pieces of exactly five digits become characters, e.g. "&#12345;" gives (char)
			// 12345. A shorter code such as "&#65;" is left as "65".
			if(s1[i].matches("\\d{5}")){
				result.append((char) Integer.parseInt(s1[i]));
			}else{
				result.append(s1[i]);
			}
		}
		return result.toString();
	}

	/**
	 * 判断字符串传是否为空
	 *
	 * @param str
	 * @return true:空
	 */
	public static boolean isBlank(String str) {
		if (str == null) return true;
		// A string of only whitespace counts as blank.
		if (str.trim().equalsIgnoreCase("")) return true;
		return false;
	}
}
