/*
 * Drives the app's request layer directly against the BookingServer from ServerTestBase. ask
 * builds a ProgressActivity, hands StartNetRequest a main-looper Handler and pumps the looper
 * through waitFor until the reply message arrives. Each test builds request JSON with
 * RequestEntityFactory, then checks the message's what code and the typed object in obj. The tests
 * cover house search filtering, sorting and paging, the price preview with coupons or vouchers,
 * and order creation refusals and voucher spending. ServerTestBase starts a new server for each
 * test, so vouchers spent in one test are back in the next.
 */
package com.ralnolix.cn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.ExcuteResult;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchPage;
import com.ralnolix.cn.logic.response.my.coupon.CouponData;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.logic.response.order.PreviewData;
import com.ralnolix.cn.logic.response.order.PreviewListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The server rules the screens rest on, asked through the app's own requests. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class BookingRequestsTest extends ServerTestBase {
	/**
	 * Shared factory that builds each request's JSON body.
	 */
	private static final RequestEntityFactory F = RequestEntityFactory.getInstance();

	/** Sends one request as the screens do and returns the message their handler would get. */
	public static Message ask(String json, int code) throws Exception {
		// One-element array so the anonymous handler can store the reply where the wait lambda can
		// read it.
		final Message[] got = new Message[1];
		new ProgressActivity().StartNetRequest(json, code, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message because the looper recycles the original after
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		}, RuntimeEnvironment.getApplication());
		waitFor(() -> got[0] != null);
		return got[0];
	}

	private static HouseSearchPage search(String keyword, String low, String high, String sort,
			int page, String city) throws Exception {
		// Blank strings leave the unused filters unset; a reply whose what isn't 20 fails the
		// assertion before obj is cast.
		Message m = ask(F.HouseSearchEntity(keyword, "", "", low, high, "", sort, page + "", city), 1011);
		assertEquals(20, m.what);
		return (HouseSearchPage) m.obj;
	}

	/**
	 * Lists either the names or the prices of one page, in server order, so a whole page can be
	 * compared as one string.
	 */
	private static String shown(HouseSearchPage page, boolean names) {
		List<Object> out = new ArrayList<Object>();
		for (HouseSearchData h : page.getContent()) {
			out.add(names ? h.getName() : h.getPrice());
		}
		return out.toString();
	}

	@Test
	public void searchFiltersSortsAndPages() throws Exception {
		// A lower bound, an upper bound and a city narrow the results to three houses, returned in
		// ascending price order.
		assertEquals("[洱海边小院, 喜洲白族老宅, 苍山云舍]", shown(search("", "151", "300", "ASC", 0, "大理"), true));
		assertEquals("[198, 238, 288]", shown(search("", "151", "300", "ASC", 0, "大理"), false));
		// An empty upper bound leaves the top of the price range open.
		assertEquals("[688, 798, 880]", shown(search("", "600", "", "ASC", 0, ""), false));
		assertEquals("[鼓浪屿日光岩别苑, 鼓浪屿琴岛小楼, 鼓浪屿海风别墅]", shown(search("鼓浪屿", "", "", "DESC", 0, ""), true));

		// previous carries across pages, so the loop checks that prices never rise across page
		// boundaries as well as within a page; sizes 10, 10 and 7 mean 27 houses at 10 per page.
		int previous = Integer.MAX_VALUE;
		for (int n = 0; n < 3; n++) {
			HouseSearchPage page = search("", "", "", "DESC", n, "");
			assertEquals(3, page.getTotalPages());
			assertEquals(n == 0, page.isFirst());
			assertEquals(n == 2, page.isLast());
			assertEquals(n == 2 ? 7 : 10, page.getContent().size());
			for (HouseSearchData h : page.getContent()) {
				assertTrue(h.getPrice() <= previous);
				previous = h.getPrice();
			}
		}
		// Page index 3 is past the last page and gives empty content rather than an error.
		assertTrue(search("", "", "", "DESC", 3, "").getContent().isEmpty());
	}

	private static PreviewData preview(String room, String end, String rooms, String type,
			String... coupons) throws Exception {
		// The stay always starts on the same day, so end alone sets the night count; 1059 and what
		// 62 pair for the preview.
		Message m = ask(F.PreviewEntity(room, "2027-3-30", end, rooms, type, Arrays.asList(coupons)), 1059);
		assertEquals(62, m.what);
		return (PreviewData) m.obj;
	}

	@Test
	public void previewChargesNightsAndRoomsLessCouponOrVouchers() throws Exception {
		// Two rooms for three nights at 368 give a source cost of 2208; the coupons passed give a
		// discount of 100, for a cost of 2108.
		PreviewData p = preview("h1-1", "2027-4-2", "2", "coupon", "c2", "c1");
		assertEquals("3", p.getNights());
		assertEquals(368 * 3 * 2, p.getSourceCost());
		assertEquals(100, p.getDiscount());
		assertEquals(368 * 3 * 2 - 100, p.getCost());
		List<String> nights = new ArrayList<String>();
		for (PreviewListData d : p.getList()) {
			nights.add(d.getDate() + "=" + d.getPrice());
		}
		assertEquals("[2027-3-30=368, 2027-3-31=368, 2027-4-1=368]", nights.toString());

		// One room for three nights costs 1104; the three vouchers take off 60, leaving 1044.
		p = preview("h1-1", "2027-4-2", "1", "voucher", "v1", "v2", "v3");
		assertEquals(60, p.getDiscount());
		assertEquals(368 * 3 - 60, p.getCost());

		// One night of h8-1 with coupon c2 is expected to cost exactly 0.
		assertEquals(0, preview("h8-1", "2027-3-31", "1", "coupon", "c2").getCost());
	}

	private static Message create(String room, String begin, String end, String... vouchers)
			throws Exception {
		// Every order here books one room, pays with vouchers, uses a fixed phone and has no
		// coupons; only room, dates and vouchers vary.
		return ask(F.OrderCreateEntity(room, begin, end, "1", "voucher", "13800001111",
				new ArrayList<>(), Arrays.asList(vouchers)), 1026);
	}

	@Test
	public void orderCreateRefusesUnknownRoomOrBadDatesAndSpendsVouchers() throws Exception {
		// A refusal comes back as what 9 with an ExcuteResult whose description carries the
		// server's message.
		Message m = create("h99-1", "2027-3-1", "2027-3-2");
		assertEquals(9, m.what);
		assertEquals("房间不存在", ((ExcuteResult) m.obj).getDescription());
		m = create("h1-1", "2027-3-2", "2027-3-2");
		assertEquals(9, m.what);
		assertEquals("离店日期须晚于入住日期", ((ExcuteResult) m.obj).getDescription());

		// Two nights at 368 give 736; v1 and v2 take off 40, for a cost of 696.
		m = create("h1-1", "2027-3-1", "2027-3-3", "v1", "v2");
		assertEquals(34, m.what);
		OrderRoomData order = (OrderRoomData) m.obj;
		assertEquals("create", order.getStatus());
		assertEquals(368 * 2 - 40, order.getCost());
		assertEquals("洱海边小院", order.getRoom().getHouse().getName());
		List<String> left = new ArrayList<String>();
		// The coupon list fetched afterwards lacks v1 and v2, which shows that creating the order
		// spent its vouchers.
		for (CouponData c : (List<CouponData>) ask(F.CouponEntity("h1-1"), 1032).obj) {
			left.add(c.getId());
		}
		assertEquals("[c1, c2, v3, v4]", left.toString());
	}
}
