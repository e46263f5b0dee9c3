package com.ralnolix.cn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import bookingserver.BookingServer;

import com.ralnolix.cn.common.StaticValues;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Starts a fresh stand-in booking server for each test and points the app at it. */
public abstract class ServerTestBase {
	protected BookingServer server;

	@Before
	public void startServer() throws Exception {
		server = BookingServer.start(0);
		StaticValues.serverUrl = server.getBaseUrl();
		StaticValues.hotStr.clear();
		StaticValues.areaStr.clear();
		StaticValues.wordsStr.clear();
		StaticValues.historyStr.clear();
	}

	@After
	public void stopServer() throws Exception {
		// A reply that comes after the test would close its dialog while the next test runs.
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof ProgressDialog && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
		server.stop();
	}

	/** Lets the main looper run until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("condition not reached");
	}
}
