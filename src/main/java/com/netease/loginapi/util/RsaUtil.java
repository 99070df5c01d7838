/*
 * RSA helpers whose keys arrive as hex strings. hexStringToBytes turns the trimmed hex into X.509
 * public-key or PKCS#8 private-key bytes, and KeyFactory builds the key from them.
 * encryptByPublicKey and decryptByPrivateKey use PKCS#1 padding with Base64 ciphertext, and
 * signWithPrivateKey and verifySignature use SHA256withRSA with Base64 signatures. The encryption
 * pair lets exceptions propagate, while the signature pair logs them and returns null or false.
 */
package com.netease.loginapi.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import com.netease.loginapi.Logger;

public class RsaUtil {

	/**
	 * 公钥加密数据
	 * 
	 * @param publicKeyString
	 *            用于加密的公钥
	 */
	public static String encryptByPublicKey(byte[] data, String publicKeyString) throws Exception {
		String encodedData = null;
		try {
			byte[] buffer = hexStringToBytes(publicKeyString.trim());
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			PublicKey publicKey = keyFactory.generatePublic(keySpec);

			// 对数据加密
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			// PKCS#1 padding limits one call to the key size in bytes minus 11, e.g. 245 bytes for
			// a 2048-bit key; longer data makes doFinal throw.
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// Base64.DEFAULT inserts line breaks every 76 characters and adds a trailing newline;
			// Base64.decode with DEFAULT accepts them.
			encodedData = Base64.encodeToString(cipher.doFinal(data),
					Base64.DEFAULT);
		} catch (Exception e) {
			throw e;
		}

		return encodedData;
	}

	/**
	 * 私钥解密数据
	 * 
	 * @param privateKeyString
	 *            用于解密的私钥
	 */
	public static String decryptByPrivateKey(String dataStr, String privateKeyString) throws Exception {

		String decodeString = null;
		byte[] data = Base64.decode(dataStr, Base64.DEFAULT);

		byte[] keyBuffer = hexStringToBytes(privateKeyString.trim());
		// 从key buffer中初始化私钥
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBuffer);
		PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(pkcs8KeySpec);

		// 对数据解密
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// The decrypted bytes become a String in the platform default charset.
		decodeString = new String(cipher.doFinal(data));

		return decodeString;
	}

	/**
	 * 用私钥对信息生成数字签名
	 * 
	 * @param privateKeyString
	 *            私钥
	 * @param data
	 *            待签名数据
	 */
	public static String signWithPrivateKey(String privateKeyString, String data) {
		String signatureString = null;
		try {
			// 用私钥对信息生成数字签名
			Signature signature = Signature.getInstance("SHA256withRSA");
			byte[] buffer = hexStringToBytes(privateKeyString.trim());
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
			RSAPrivateKey privateKey = (RSAPrivateKey) KeyFactory.getInstance(
					"RSA").generatePrivate(keySpec);
			signature.initSign(privateKey);
			// getBytes uses the default charset, and so does verifySignature; the same text
			// verifies only when both sides encode it the same way.
			signature.update(data.getBytes());

			// 生成签名
			byte[] sign = signature.sign();
			signatureString = Base64.encodeToString(sign, Base64.DEFAULT);
		} catch (Exception e) {
			Logger.error("NetEaseSignUtil", Logger.getStackTraceString(e));
		}
		return signatureString;
	}

	/**
	 * 验证数字签名
	 * 
	 * @param publicKeyString
	 *            用于验证的公钥
	 * @param signatureString
	 *            需要验证的签名
	 * @param plainTxt
	 *            原始信息
	 */
	public static boolean verifySignature(String publicKeyString,
			String signatureString, String plainTxt) {
		boolean isVerified = false;
		try {
			// 用公钥验证数字签名
			Signature signature = Signature.getInstance("SHA256withRSA");
			byte[] buffer = hexStringToBytes(publicKeyString.trim());
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance(
					"RSA").generatePublic(keySpec);
			signature.initVerify(publicKey);
			signature.update(plainTxt.getBytes());
			// A malformed key or signature lands in the catch and reports false, the same as a
			// mismatch.
			isVerified = signature.verify(Base64.decode(signatureString,
					Base64.DEFAULT));
		} catch (Exception e) {
			Logger.error("NetEaseSignUtil", Logger.getStackTraceString(e));
		}
		return isVerified;
	}

	public static final byte[] hexStringToBytes(String hex) {
		// Odd-length input drops its last character, and a non-hex pair throws
		// NumberFormatException.
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		for (int i = 0; i < result.length; i++)
			result[i] = Integer.valueOf(
					hex.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
}
