/*
 * Static checks for login form input; each gives false on null.
 */
package com.netease.iplay.util;

import java.util.regex.Pattern;

public class InputValidator {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Exactly eleven digits starting with 1, e.g. 12345678901; spaces or a country code fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	/**
	 * An e-mail address or an 11-digit mobile number.
	 */
	public static boolean isValidAccount(String account) {
		return account != null && (EMAIL.matcher(account).matches() || MOBILE.matcher(account).matches());
	}

	/**
	 * At least 6 characters.
	 */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 6;
	}
}
