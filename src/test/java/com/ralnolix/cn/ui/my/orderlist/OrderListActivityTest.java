/*
 * Covers the order list. OrderListActivity pages orders from the test server into one ListView,
 * filters them by tab and gives each row actions that either ask in a dialog or open another
 * screen. The helpers read orders through the adapter rather than the children on screen. row
 * builds a new view on each call, so tests fetch it again after each change. a and lv are set by
 * open, which every test calls first.
 */
package com.ralnolix.cn.ui.my.orderlist;

import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottom;
import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottomAndFail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.ui.ms_reserve.ReserveDetailActivity;
import com.ralnolix.cn.ui.ms_reserve.order.OrderDetailActivity;
import com.ralnolix.cn.ui.my.release.ReleaseNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest extends ServerTestBase {
	private OrderListActivity a;
	private AbsListView lv;

	/** Opens the list as MainActivity does and waits for the first page. */
	private void open() throws Exception {
		a = Robolectric.buildActivity(OrderListActivity.class, new Intent().putExtra("type", "all")).setup().get();
		lv = a.findViewById(R.id.message_listview);
		waitFor(() -> orders("").size() > 0);
	}

	/** The listed orders whose status starts with s ("": all). */
	private List<OrderRoomData> orders(String s) {
		List<OrderRoomData> l = new ArrayList<>();
		// The adapter check lets this run before the first reply sets one; items that are not
		// OrderRoomData are skipped, and the prefix "" matches every status.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof OrderRoomData && ((OrderRoomData) o).getStatus().startsWith(s)) {
				l.add((OrderRoomData) o);
			}
		}
		return l;
	}

	private View row(String orderNo) {
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (ad.getItem(i) instanceof OrderRoomData && ((OrderRoomData) ad.getItem(i)).getOrderNo().equals(orderNo)) {
				// The view is built without a convert view, so it shows the item's current state.
				return ad.getView(i, null, lv);
			}
		}
		// Null when no listed order has that number, which the delete test waits for.
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps a row's button, then a button of the dialog it opens. */
	private Dialog answerDialog(String orderNo, int button, int dialogButton) {
		row(orderNo).findViewById(button).performClick();
		// The dialog the row button opened is the latest one shown.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(dialogButton).performClick();
		return d;
	}

	private Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void tabsListTheirOrdersWithPagingAndPullToRefresh() throws Exception {
		JsonArray seed = server.getData().getAsJsonArray("orders");
		// Five copies of the first order, numbered 30000000000 to 30000000004, bring the total to
		// 13: a first page of 10 and a second of 3.
		for (int i = 0; i < 5; i++) {
			JsonObject o = seed.get(0).getAsJsonObject().deepCopy();
			o.addProperty("orderNo", "3000000000" + i);
			seed.add(o);
		}
		open();
		assertEquals(10, orders("").size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_view1).getVisibility());
		View r = row("20261214007");
		assertEquals("待付款", text(r, R.id.txt_status));
		assertEquals("2026-12-28 至 2026-12-30", text(r, R.id.txt_date));
		// scrolled to the bottom: the next page is appended, asked for again after it failed once
		scrollToBottomAndFail((ListView) lv);
		// After the failed attempt the loading bar is hidden again.
		assertEquals(View.GONE, a.findViewById(R.id.progressBar_loading).getVisibility());
		scrollToBottom((ListView) lv);
		waitFor(() -> orders("").size() == 13);
		// pulled down at the top: the first page alone again
		lv.setSelection(0);
		// Laying the list out gives it a size, so the touch events below have rows to act on.
		lv.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		for (int[] m : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			// A press at y 10 dragged to 400 and released pulls the list down from its top.
			lv.onTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
		}
		waitFor(() -> orders("").size() == 10);
		int[] tabs = { R.id.rlt_pending_payment, R.id.rlt_not_travel, R.id.rlt_comment, R.id.rlt_full_order };
		int[] marks = { R.id.title_view2, R.id.title_view3, R.id.title_view4, R.id.title_view1 };
		String[] types = { "create", "travel", "comment", "" };
		int[] counts = { 2, 2, 1, 10 };
		for (int i = 0; i < tabs.length; i++) {
			final int k = i;
			a.findViewById(tabs[i]).performClick();
			// A tab counts as loaded only when every listed order has that tab's status prefix and
			// their number is the expected count; the full tab holds the 10 of the first page.
			waitFor(() -> orders(types[k]).size() == counts[k] && orders("").size() == counts[k]
					&& lv.getVisibility() == View.VISIBLE);
			for (int m : marks) {
				// Only the chosen tab's mark is visible; the others are INVISIBLE, not GONE.
				assertEquals(m == marks[i] ? View.VISIBLE : View.INVISIBLE, a.findViewById(m).getVisibility());
			}
		}
	}

	@Test
	public void cancelAsksThenCancelsInPlace() throws Exception {
		open();
		// Cancel in the dialog closes it and leaves the order unchanged.
		assertFalse(answerDialog("20261214007", R.id.btn_quxiao, R.id.btn_cancel).isShowing());
		assertEquals("待付款", text(row("20261214007"), R.id.txt_status));
		answerDialog("20261214007", R.id.btn_quxiao, R.id.btn_sure);
		// Confirming cancels in place: the status changes, the action becomes delete and the
		// cancel button is hidden.
		waitFor(() -> text(row("20261214007"), R.id.txt_status).equals("已取消"));
		assertEquals("删除订单", text(row("20261214007"), R.id.btn_action));
		assertEquals(View.GONE, row("20261214007").findViewById(R.id.btn_quxiao).getVisibility());
	}

	@Test
	public void deleteAsksThenRemovesTheRow() throws Exception {
		open();
		for (String no : new String[] { "20261110002", "20261102001" }) {
			assertEquals("删除订单", text(row(no), R.id.btn_action));
			answerDialog(no, R.id.btn_action, R.id.btn_cancel);
			answerDialog(no, R.id.btn_action, R.id.btn_sure);
			waitFor(() -> row(no) == null);
		}
		// Two of the eight first-page orders are gone, leaving 6.
		assertEquals(6, orders("").size());
	}

	@Test
	public void commentIsSentAndTheListReloads() throws Exception {
		open();
		View r = row("20261125003");
		assertEquals("发表评论", text(r, R.id.btn_action));
		r.findViewById(R.id.btn_action).performClick();
		Intent started = next();
		assertEquals(ReleaseNewActivity.class.getName(), started.getComponent().getClassName());
		ReleaseNewActivity rel = Robolectric.buildActivity(ReleaseNewActivity.class, started).setup().get();
		// The release screen shows the house name as the part of the row's house text before the
		// double space.
		assertEquals(text(r, R.id.txt_house).split("  ")[0], text(rel.getWindow().getDecorView(), R.id.txt_house));
		rel.findViewById(R.id.btn_submit).performClick();
		// An empty comment is refused with a toast before anything is sent.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) rel.findViewById(R.id.edt_content)).setText("干净舒适");
		rel.findViewById(R.id.btn_submit).performClick();
		waitFor(rel::isFinishing);
		assertEquals(888, shadowOf(rel).getResultCode());
		// Handing the release screen's code 888 back makes the list reload, and the commented
		// order then shows as 已完成.
		shadowOf(a).receiveResult(started, 888, null);
		waitFor(() -> text(row("20261125003"), R.id.txt_status).equals("已完成"));
	}

	@Test
	public void payRowAndHouseOpenTheirScreens() throws Exception {
		open();
		// The pay button opens the order's detail with its number.
		row("20261214007").findViewById(R.id.btn_action).performClick();
		Intent i = next();
		assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("20261214007", i.getStringExtra("orderNo"));
		// Tapping the row body also opens that order's detail.
		row("20261205005").performClick();
		i = next();
		assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("20261205005", i.getStringExtra("orderNo"));
		assertEquals("查看民宿", text(row("20261205005"), R.id.btn_action));
		// The view-house action opens the house screen for the order's house, h5.
		row("20261205005").findViewById(R.id.btn_action).performClick();
		i = next();
		assertEquals(ReserveDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("h5", ((HouseSearchData) i.getSerializableExtra("houseSearchData")).getId());
	}
}
