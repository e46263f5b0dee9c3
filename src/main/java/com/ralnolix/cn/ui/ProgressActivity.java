/*
 * Base activity for screens that call the booking server: each request runs on its own thread,
 * posts JSON over HTTP and turns the reply into one Message for the caller's handler. REPLIES,
 * filled once in the static block, decides each successful reply's msg.what and how its payload is
 * read, and WHOLE_REPLIES overrides that for replies read whole. The subclasses shown call
 * ShowDialog before StartNetRequest and DismissDialog in their handler.
 */
package com.ralnolix.cn.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.logic.response.ExcuteResult;
import com.ralnolix.cn.logic.response.area.AreaPage;
import com.ralnolix.cn.logic.response.cashflow.CashFlowDataResponse;
import com.ralnolix.cn.logic.response.cashflow.CashFlowResponse;
import com.ralnolix.cn.logic.response.ms_reserve.HouseRoomData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HotAreaData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchPage;
import com.ralnolix.cn.logic.response.ms_reserve.search.WordsData;
import com.ralnolix.cn.logic.response.my.coupon.CouponData;
import com.ralnolix.cn.logic.response.my.occupant.OccupantData;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.logic.response.order.OrderRoomPage;
import com.ralnolix.cn.logic.response.order.PreviewResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every screen that asks the booking server. StartNetRequest posts the request's JSON to
 * serverUrl + requestCode on a background thread and hands the answer to the handler: msg.what
 * tells what came back (see REPLIES), or the failure: 0 time-out, 1 no connection, 2 HTTP status
 * not 200, 3 reply not parseable, 4 any other error, 9 refused by the server, 60 login no longer
 * valid; for 9 and 60 msg.obj is the ExcuteResult.
 */
public class ProgressActivity extends Activity {
	/**
	 * One Gson serves every request thread; Gson instances may be shared between threads.
	 */
	private static final Gson GSON = new Gson();
	/** Request code to the msg.what of its answer and the type of its payload. */
	private static final Map<Integer, Object[]> REPLIES = new HashMap<Integer, Object[]>();
	/** Replies read whole into their class instead of taking the payload in result. */
	private static final Map<Integer, Class<?>> WHOLE_REPLIES = new HashMap<Integer, Class<?>>();
	/**
	 * The time-out is in milliseconds and applies separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;
	private ProgressDialog progressDialog;

	static {
		// Each line gives the request code, the msg.what on success and the payload type; for
		// example, 1010 answers with 19 and an AreaPage.
		reply(1010, 19, AreaPage.class);
		reply(1011, 20, HouseSearchPage.class);
		reply(1013, 22, new TypeToken<List<WordsData>>() {}.getType());
		reply(1035, 39, new TypeToken<List<HotAreaData>>() {}.getType());
		reply(1036, 40, new TypeToken<List<HotAreaData>>() {}.getType());
		reply(1030, 21, new TypeToken<List<HouseRoomData>>() {}.getType());
		// A null type means the payload is not read from result: obj is the ExcuteResult, or the
		// whole-reply object if the code is in WHOLE_REPLIES.
		reply(1059, 62, null);
		reply(1026, 34, OrderRoomData.class);
		reply(1028, 33, OrderRoomData.class);
		reply(1029, 32, OrderRoomPage.class);
		reply(1027, 41, null);
		reply(1042, 44, null);
		reply(1033, 37, null);
		reply(1031, 35, new TypeToken<List<OccupantData>>() {}.getType());
		reply(1032, 36, new TypeToken<List<CouponData>>() {}.getType());
		reply(1012, 11, null);
		reply(1014, 13, null);
		WHOLE_REPLIES.put(1059, PreviewResponse.class);
		WHOLE_REPLIES.put(1012, CashFlowResponse.class);
		WHOLE_REPLIES.put(1014, CashFlowDataResponse.class);
	}

	private static void reply(int requestCode, int what, Type type) {
		// Each entry is stored as {Integer what, Type type}, and StartNetRequest casts both back.
		REPLIES.put(requestCode, new Object[] { what, type });
	}

	public void StartNetRequest(final String json, final int requestCode, final Handler handler,
			Context context) {
		new Thread() {
			@Override
			public void run() {
				int what;
				Object obj = null;
				try {
					// The code is appended to the base address as digits, so request 1014 goes to
					// serverUrl followed by "1014".
					String reply = post(StaticValues.serverUrl + requestCode, json);
					if (reply == null) {
						what = 2;
					} else {
						Object[] answer = REPLIES.get(requestCode);
						ExcuteResult result = GSON.fromJson(reply, ExcuteResult.class);
						// A missing code is null, so it falls to the refusal branch.
						if ("0".equals(result.getCode())) {
							// A request code absent from REPLIES leaves answer null, so this line
							// throws NullPointerException and the caller gets 3.
							what = (Integer) answer[0];
							if (WHOLE_REPLIES.containsKey(requestCode)) {
								obj = GSON.fromJson(reply, WHOLE_REPLIES.get(requestCode));
								// For a preview, only its result is handed on, not the wrapper.
								if (obj instanceof PreviewResponse) {
									obj = ((PreviewResponse) obj).getResult();
								}
							} else if (answer[1] != null) {
								// The reply is parsed again as a tree to take just its "result"
								// member, which is read as the registered type, for example a
								// List<HotAreaData> for 1035.
								obj = GSON.fromJson(GSON.fromJson(reply, JsonObject.class)
										.get("result"), (Type) answer[1]);
							} else {
								obj = result;
							}
						} else {
							// Only code "60" gives 60; every other non-zero code gives 9.
							what = "60".equals(result.getCode()) ? 60 : 9;
							obj = result;
						}
					}
				} catch (SocketTimeoutException e) {
					what = 0;
				} catch (ConnectException | UnknownHostException | NoRouteToHostException e) {
					what = 1;
				} catch (JsonParseException | NullPointerException | ClassCastException e) {
					// This also covers a reply that is bare JSON null, which makes result null so
					// that getCode throws.
					what = 3;
				} catch (Exception e) {
					what = 4;
				}
				// The message is delivered on the handler's own thread, so the caller may touch
				// views in handleMessage; obj stays null for codes 0 to 4.
				handler.obtainMessage(what, obj).sendToTarget();
			}
		}.start();
	}

	/** The reply's text, or null when the status is not 200. */
	private static String post(String address, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();
			// Asking for the status sends the request and waits for the reply; any status other
			// than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			// Decoding once at the end keeps intact a UTF-8 character that was split across two
			// chunks.
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public void ShowDialog(Context context) {
		// Closes any dialog still open from an earlier request, so the one field tracks only the
		// newest dialog.
		DismissDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中...");
		progressDialog.show();
	}

	public void DismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is cleared either way, so a second call does nothing.
		progressDialog = null;
	}
}
