/*
 * Formats dates with one of three fixed patterns chosen by a type code, and reformats full server
 * timestamps into a shorter pattern.
 */
package com.drabenix.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化：type 1 为“年-月-日”，type 3 为“月-日 时:分”
 */
public class TimeHelper {

	/**
	 * A new formatter each call, since SimpleDateFormat is not thread-safe; any type except 1 and
	 * 3, including 0, gives the full pattern.
	 */
	private static SimpleDateFormat format(int type) {
		switch (type) {
		case 1:
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		case 3:
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		default:
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		}
	}

	public static String getDate(int type, Date date) {
		return format(type).format(date);
	}

	/**
	 * 把服务端的时间（yyyy-MM-dd HH:mm:ss）按 type 重新格式化
	 */
	public static String formatStamp(String stamp, int type) throws ParseException {
		// Parses with the full pattern and throws ParseException if the stamp does not match it;
		// e.g. type 3 drops the year and seconds.
		return getDate(type, format(0).parse(stamp));
	}
}
