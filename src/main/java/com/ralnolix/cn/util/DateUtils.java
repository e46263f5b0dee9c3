package com.ralnolix.cn.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

	public static long stringToLong(String date, String format) throws ParseException {
		return new SimpleDateFormat(format).parse(date).getTime();
	}

	/** Whole days from begin to end; rounded so a daylight-saving hour does not cost a day. */
	public static long betweenDays(long begin, long end) {
		return Math.round((end - begin) / 86400000.0);
	}
}
