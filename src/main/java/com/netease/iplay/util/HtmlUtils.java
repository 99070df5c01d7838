package com.netease.iplay.util;

public class HtmlUtils {

	/**
	 * args holds name, value pairs; each "{name}" in url becomes its value. Null args leave url as
	 * it is.
	 */
	public static String replaceParams(String url, Object[] args) {
		if (args != null) {
			for (int i = 0; i + 1 < args.length; i += 2) {
				url = url.replace("{" + args[i] + "}", String.valueOf(args[i + 1]));
			}
		}
		return url;
	}

	/**
	 * Text for Html.fromHtml: line breaks become &lt;br/&gt;; null gives "".
	 */
	public static String formatHtml(String text) {
		return text == null ? "" : text.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}
}
