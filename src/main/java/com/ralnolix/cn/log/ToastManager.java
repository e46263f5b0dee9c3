package com.ralnolix.cn.log;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {

	public static void ShowToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void ErrorRequestToast(Context context) {
		ShowToast(context, "请求出错,请稍后再试");
	}

	public static void NetWorkErrorToast(Context context) {
		ShowToast(context, "网络连接失败,请检查网络");
	}

	public static void TimeutToast(Context context) {
		ShowToast(context, "网络超时,请稍后再试");
	}
}
