/*
 * Turns strings into hex-encoded AES ciphertext and back, with keys passed as hex strings.
 * generateKey makes a random 128-bit key as 32 uppercase hex characters. encrypt and decrypt turn
 * that hex into key bytes with hexToBytes, and ciphertext travels as hex through bytesToHex. On
 * failure, encrypt and decrypt log the error and return null instead of throwing, even though they
 * declare throws Exception.
 */
package com.netease.loginapi.util;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import com.netease.loginapi.Logger;

public class AesUtil {

	/**
	 * 随机生成字符串密钥
	 */
	public static String generateKey() {
		String key = null;
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128);
			// 128 bits is 16 bytes, which bytesToHex writes as 32 hex characters.
			key = bytesToHex(generator.generateKey().getEncoded());
		} catch (Exception e) {
			Logger.error("AESUtil", Logger.getStackTraceString(e));
		}
		return key;
	}
	
	/**
	 * 加密数据
	 */
    public static String encrypt(String data, String key) throws Exception {

		String dataResult = null;
		try {
    		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    		// The key hex must decode to a valid AES key length (16, 24 or 32 bytes); any other
    		// length makes init fail, and the method returns null.
    		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexToBytes(key), "AES"));

			// Plaintext bytes use the platform default charset, while decrypt reads the result as
			// UTF-8; the two agree when the default is UTF-8.
			dataResult = bytesToHex(cipher.doFinal(data.getBytes()));
		} catch (Exception e) {
			Logger.error("AESUtil", Logger.getStackTraceString(e));
		}
		
		return dataResult;
    }
	
	/**
	 * 解密数据
	 */
    public static String decrypt(String data, String key) throws Exception {
    	
    	String dataResult = null;
    	try {
    		byte[] b = hexToBytes(data);
    		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexToBytes(key), "AES"));
    		
    		byte[] bresult = cipher.doFinal(b);
    		dataResult = new String(bresult, "UTF-8");
    	} catch (Exception e) {
    		Logger.error("AESUtil", Logger.getStackTraceString(e));
    	} 
    	
    	return dataResult;
    }

	public static byte[] hexToBytes(String hex){
		// Reads two characters per byte, so an odd trailing character is ignored and a non-hex
		// pair throws NumberFormatException; e.g. "0aFF" gives {0x0A, (byte)0xFF}.
		byte[] bts = new byte[hex.length()/2];
		for(int i=0; i<bts.length; i++){
			bts[i] = Integer.valueOf(hex.substring(2*i, 2*i + 2), 16).byteValue();
		}
		return bts;
	}
	
	private static String bytesToHex(byte[] bytes) {
        if (bytes != null) {  
        	StringBuffer buffer = new StringBuffer(bytes.length * 2);  
            for (int i = 0; i < bytes.length; i++) {  
                appendHexByte(buffer, bytes[i]);  
            }  
            return buffer.toString();  
        }  
        return "";  
    }
	
	private static final String hex = "0123456789ABCDEF";  
	
	private static void appendHexByte(StringBuffer buffer, byte b) {  
        // High nibble first. Masking with 0x0f after the shift removes the sign extension of
        // negative bytes, so (byte)0xAB gives "AB".
        buffer.append(hex.charAt((b >> 4) & 0x0f)).append(hex.charAt(b & 0x0f));  
    }  
}
