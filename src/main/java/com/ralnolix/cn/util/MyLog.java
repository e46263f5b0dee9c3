/*
 * Static debug-log helper that passes tag and message to android.util.Log.d.
 */
package com.ralnolix.cn.util;

import android.util.Log;

public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
