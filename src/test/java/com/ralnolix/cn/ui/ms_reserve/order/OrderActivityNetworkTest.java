/*
 * Checks how OrderActivity reports failures of the network layer. A room is first fetched from the
 * test server. StaticValues.serverUrl is then pointed either at a closed port or at a local server
 * whose reply is not JSON, and the test waits for the matching toast. A second test lets a
 * filled-in order reach a server that refuses it.
 */
package com.ralnolix.cn.ui.ms_reserve.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.ms_reserve.HouseRoomData;
import com.ralnolix.cn.logic.response.my.occupant.OccupantData;
import com.ralnolix.cn.ui.BookingRequestsTest;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;

/** The network layer's failures as the order screen shows them. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class OrderActivityNetworkTest extends ServerTestBase {

	/**
	 * Starts the form directly, skipping the house screen, for a stay from today to two days on.
	 */
	private OrderActivity open(HouseRoomData room) {
		Intent intent = new Intent().putExtra("houseRoomData", room)
				.putExtra("start", HotelDayBean.afterToday(0)).putExtra("end", HotelDayBean.afterToday(2));
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}

	private HouseRoomData room() throws Exception {
		// Asks the test server for the rooms of house h1 while serverUrl still points at it, and
		// takes the first.
		return ((List<HouseRoomData>) BookingRequestsTest
				.ask(RequestEntityFactory.getInstance().HouseRoomEntity("h1"), 1030).obj).get(0);
	}

	@Test
	public void noServerAndUnparseableRepliesShowTheirToasts() throws Exception {
		HouseRoomData room = room();
		// Binding port 0 yields a free port; closing it leaves an address that refuses
		// connections.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		StaticValues.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
		open(room);
		waitFor(() -> "网络连接失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));

		HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		garbage.createContext("/", ex -> {
			// The length 8 matches the byte count of "not json".
			ex.sendResponseHeaders(200, 8);
			ex.getResponseBody().write("not json".getBytes());
			ex.close();
		});
		garbage.start();
		try {
			StaticValues.serverUrl = "http://127.0.0.1:" + garbage.getAddress().getPort() + "/";
			// Checks the request layer's own outcome for the unparseable reply before the screen
			// is tried.
			assertEquals(3, BookingRequestsTest.ask("{}", 1059).what);
			// Clears earlier toasts so the wait below only sees one raised by this form.
			ShadowToast.reset();
			open(room);
			waitFor(() -> "请求出错,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Stopped in finally so the port is released even when an assertion fails.
			garbage.stop(0);
		}
	}

	@Test
	public void refusedOrderShowsTheServersDescription() throws Exception {
		OccupantData occupant = ((List<OccupantData>) BookingRequestsTest
				.ask(RequestEntityFactory.getInstance().OccupantEntity(), 1031).obj).get(0);
		final OrderActivity activity = open(room());
		// A filled night count shows the first preview has arrived.
		waitFor(() -> ((TextView) activity.findViewById(R.id.txt_night)).getText().length() > 0);
		activity.findViewById(R.id.rlt_occupant_view).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// Instead of opening the picker, its result is delivered directly with code 999 and the
		// occupant fetched above.
		shadowOf(activity).receiveResult(pick, 999, new Intent().putExtra("occupantData", occupant)
				.putExtra("typeId", "").putExtra("id", 0));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) activity.findViewById(R.id.edit_phone)).setText("13800001111");
		// The house is withdrawn before the order is sent: the server refuses the unknown room.
		server.getData().getAsJsonArray("houses").remove(0);
		activity.findViewById(R.id.btn_reserve).performClick();
		waitFor(() -> "房间不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
