/*
 * Turns the msg.what codes that ProgressActivity sends for failed requests into short toasts; 9
 * and 60 show the server's own description, and 2, 3, 4 or any other code get the general request
 * error.
 */
package com.ralnolix.cn.log;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.ralnolix.cn.logic.response.ExcuteResult;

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

	/** The toast for a request that failed with this msg.what: a refusal shows its description. */
	public static void RequestFailedToast(Context context, Message msg) {
		switch (msg.what) {
		case 0:
			TimeutToast(context);
			break;
		case 1:
			NetWorkErrorToast(context);
			break;
		case 9:
		case 60:
			// For these two codes msg.obj is an ExcuteResult, so the cast holds.
			ShowToast(context, ((ExcuteResult) msg.obj).getDescription());
			break;
		default:
			ErrorRequestToast(context);
		}
	}
}
