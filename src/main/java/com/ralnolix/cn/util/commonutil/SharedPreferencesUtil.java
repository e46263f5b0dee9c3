package com.ralnolix.cn.util.commonutil;

import android.content.Context;

public class SharedPreferencesUtil {
	public static final String NAME = "ralnolix";

	/** Forgets everything stored for the user, as when the login is no longer valid. */
	public void ClearData(Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
