/*
 * Converts two yyyy-M-d date strings to longs with DateUtils and returns DateUtils.betweenDays of
 * them as text.
 */
package com.ralnolix.cn.util.commonutil;

import com.ralnolix.cn.util.DateUtils;

import java.text.ParseException;

public class StringUtil {

	/** Nights between two yyyy-M-d dates, as text. */
	public static String getDateStr(String begin, String end) {
		try {
			return "" + DateUtils.betweenDays(DateUtils.stringToLong(begin, "yyyy-M-d"),
					DateUtils.stringToLong(end, "yyyy-M-d"));
		} catch (ParseException e) {
			// An unparseable date becomes an unchecked exception that wraps the ParseException.
			throw new IllegalArgumentException(e);
		}
	}
}
