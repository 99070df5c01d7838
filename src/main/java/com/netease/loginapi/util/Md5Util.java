/*
 * Hashes a string's default-charset bytes with MD5 and returns 32 lowercase hex characters, or
 * null if the digest cannot be made.
 */
package com.netease.loginapi.util;

import java.security.MessageDigest;

public class Md5Util {
	
	/** 
     * 提供字符串MD5加密 
     * 
     */  
	public static String md5(String str) {
          
        byte[] digest = null;
        try {  
            MessageDigest md = MessageDigest.getInstance("MD5");  
            byte[] strTemp = str.getBytes();
            digest = md.digest(strTemp);  
        }  
        catch (Exception e) {  
            return null;
        } 
        
        StringBuffer hexString = new StringBuffer();   
        for (int i = 0; i < digest.length; i++) {
        	String h = Integer.toHexString(0xFF & digest[i]);
        	// Pads single-digit values, e.g. 0x0a becomes "0a", so every byte takes exactly two
        	// characters.
        	if (h.length() < 2) { h = "0" + h; }  
        	hexString.append(h);    
        }  
        return hexString.toString();
    }
}
