package com.netease.iplay.util;

public class NumberFormatter {

	private static final String DIGITS = "零一二三四五六七八九";
	private static final String UNITS = " 十百千";

	/**
	 * 0 to 9999 in Chinese numerals, e.g. 12 gives "十二" and 105 "一百零五"; other numbers stay
	 * in digits.
	 */
	public static String format(int number) {
		if (number < 0 || number > 9999) return String.valueOf(number);
		if (number < 10) return String.valueOf(DIGITS.charAt(number));
		String digits = String.valueOf(number);
		StringBuilder sb = new StringBuilder();
		boolean zero = false;
		for (int i = 0; i < digits.length(); i++) {
			int d = digits.charAt(i) - '0';
			int unit = digits.length() - 1 - i;
			if (d == 0) {
				zero = true;
				continue;
			}
			if (zero) {
				sb.append(DIGITS.charAt(0));
				zero = false;
			}
			// Ten to nineteen start with 十, not 一十.
			if (d != 1 || unit != 1 || i != 0) sb.append(DIGITS.charAt(d));
			if (unit > 0) sb.append(UNITS.charAt(unit));
		}
		return sb.toString();
	}
}
