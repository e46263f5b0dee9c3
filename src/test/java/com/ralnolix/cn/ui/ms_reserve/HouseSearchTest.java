/*
 * Drives the reserve flow from SearchActivity through QueryResultActivity to ReserveDetailActivity
 * and the order form, against the server started in ServerTestBase. The helpers open activities
 * with Robolectric and unwrap the results list's HeaderViewListAdapter, so rows are the adapter's
 * HouseSearchData items written as name and price. Completions, sorting and the filter panel are
 * read from the latest popup window's content. The tests check tag loading, search history,
 * completion popups, paging with a failed page retried, refresh, sorting and filtering in either
 * order, and the dates passed on to the order form.
 */
package com.ralnolix.cn.ui.ms_reserve;

import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottom;
import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottomAndFail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.logic.response.ms_reserve.HouseRoomData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.ui.main.MainActivity;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.ralnolix.cn.ui.ms_reserve.order.OrderActivity;
import com.ralnolix.cn.ui.ms_reserve.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search, results with sort and filter, house detail. */
@RunWith(RobolectricTestRunner.class)
public class HouseSearchTest extends ServerTestBase {

	public static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** QueryResultActivity with the extras MainActivity passes after a search. */
	static QueryResultActivity query(String keyword) {
		// The two HotelDayBeans are three days apart across a month boundary; MainActivity sends
		// the same extra keys.
		return open(QueryResultActivity.class, new Intent().putExtra("keyword", keyword).putExtra("priceBegin", "")
				.putExtra("priceEnd", "").putExtra("start", new HotelDayBean(2027, 0, 30))
				.putExtra("end", new HotelDayBean(2027, 1, 2)));
	}

	static Adapter adapter(Activity a) {
		Adapter ad = ((ListView) a.findViewById(R.id.message_listview)).getAdapter();
		// The list wraps its adapter once it has headers or footers; unwrapping makes indices and
		// getItem cover data rows only.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** The shown houses as "name price". */
	static List<String> rows(Activity a) {
		List<String> out = new ArrayList<String>();
		// A missing adapter gives an empty list, so waits on a row count can't fail on null.
		for (int i = 0; adapter(a) != null && i < adapter(a).getCount(); i++) {
			HouseSearchData h = (HouseSearchData) adapter(a).getItem(i);
			out.add(h.getName() + " " + h.getPrice());
		}
		return out;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The rows of the completions popup, or -1 while another popup is the latest. */
	static int completions() {
		// When the latest popup is the sort or filter one, it has no completions list, so the
		// lookup returns null and -1 comes back.
		ListView lv = popup().findViewById(R.id.search_list_lv);
		return lv == null ? -1 : lv.getCount();
	}

	static String day(HotelDayBean d) {
		return d.getYear() + "-" + d.getMonth() + "-" + d.getDay();
	}

	@Test
	public void searchLoadsTagsKeepsHistoryCompletesAndOpensResults() throws Exception {
		// History words are seeded before the screen opens so it shows them as two tags.
		StaticValues.historyStr.addAll(Arrays.asList("束河", "双廊"));
		MainActivity main = open(MainActivity.class, null);
		main.findViewById(R.id.btn_reserve).performClick();
		Intent toSearch = shadowOf(main).getNextStartedActivity();
		SearchActivity s = open(SearchActivity.class, toSearch);
		ViewGroup hot = s.findViewById(R.id.flowlayout_hot), words = s.findViewById(R.id.flowlayout_words),
				area = s.findViewById(R.id.flowlayout_area), history = s.findViewById(R.id.flowlayout_historical_search);
		// The area tags are awaited; the hot and word counts asserted next are expected to have
		// arrived by then.
		waitFor(() -> area.getChildCount() == 12);
		assertEquals(12, hot.getChildCount());
		assertEquals(6, words.getChildCount());
		assertEquals("大理古城", ((TextView) area.getChildAt(0)).getText().toString());
		assertEquals(2, history.getChildCount());
		// The clear icon empties the shared history list and hides the history block.
		s.findViewById(R.id.img_history).performClick();
		assertEquals(0, StaticValues.historyStr.size());
		assertEquals(View.GONE, s.findViewById(R.id.llt_history).getVisibility());

		EditText box = s.findViewById(R.id.edt_search);
		box.setText("鼓浪屿");
		// The typed keyword gives four completions; clearing the box must dismiss that popup and
		// retyping must show it again.
		waitFor(() -> completions() == 4);
		var completions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(completions.isShowing());
		box.setText("");
		assertFalse(completions.isShowing());
		box.setText("鼓浪屿");
		waitFor(completions::isShowing);
		ListView lv = popup().findViewById(R.id.search_list_lv);
		// Picking the second completion finishes with result 995, returns that house name as the
		// keyword and makes it the only history entry.
		shadowOf(lv).performItemClick(1);
		assertEquals(995, shadowOf(s).getResultCode());
		assertEquals("鼓浪屿海风别墅", shadowOf(s).getResultIntent().getStringExtra("keyword"));
		assertEquals(Arrays.asList("鼓浪屿海风别墅"), StaticValues.historyStr);

		// Feeding the result back to MainActivity completes the round trip to the results screen.
		shadowOf(main).receiveResult(toSearch, 995, shadowOf(s).getResultIntent());
		Intent results = shadowOf(main).getNextStartedActivity();
		assertEquals(QueryResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("鼓浪屿海风别墅", results.getStringExtra("keyword"));
	}

	@Test
	public void wordsAskedBeforeTypingStayTagsAndCompletionsShowInThePopup() throws Exception {
		SearchActivity s;
		// The screen opens and the keyword is typed inside one block synchronized on the server's
		// data object; after it, all three replies must arrive: 4 completions, 6 word tags and 12
		// area tags.
		synchronized (server.getData()) {
			s = open(SearchActivity.class, new Intent());
			((EditText) s.findViewById(R.id.edt_search)).setText("鼓浪屿");
		}
		ViewGroup words = s.findViewById(R.id.flowlayout_words), area = s.findViewById(R.id.flowlayout_area);
		waitFor(() -> completions() == 4 && words.getChildCount() == 6 && area.getChildCount() == 12);
	}

	@Test
	public void resultsPageOnScrollRefreshOnPullAndShowNoData() throws Exception {
		QueryResultActivity a = query("");
		waitFor(() -> rows(a).size() == 10);
		// Inflates the first row from the unwrapped adapter to read its name, address and price
		// texts.
		View row = adapter(a).getView(0, null, null);
		assertEquals("洱海边小院", text(row, R.id.txt_name));
		assertEquals("双廊镇洱海路8号", text(row, R.id.txt_address));
		assertEquals("￥198起", text(row, R.id.txt_price));

		ListView lv = a.findViewById(R.id.message_listview);
		// Removing the first house on the server lets the pull show new data: the first row
		// changes to the former second house.
		server.getData().getAsJsonArray("houses").remove(0);
		// The pull goes straight to onTouchEvent: down at y=20, a move to 500, and release there.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 500 },
				{ MotionEvent.ACTION_UP, 500 } }) {
			lv.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
		waitFor(() -> rows(a).get(0).equals("苍山云舍 288"));
		assertEquals(10, rows(a).size());

		// a page that failed is asked for again by the next scroll to the bottom
		scrollToBottomAndFail(lv);
		// After the failed page, the footer's loading spinner is hidden again.
		assertEquals(View.GONE, lv.findViewById(R.id.progressBar_loading).getVisibility());
		scrollToBottom(lv);
		// The retried scroll appends page two, for 20 rows.
		waitFor(() -> rows(a).size() == 20);
		assertEquals("丽江青旅 55", rows(a).get(15));

		// A keyword that matches nothing leaves no rows and shows the no-data text.
		QueryResultActivity none = query("没有这样的民宿");
		waitFor(() -> none.findViewById(R.id.no_news_text).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(none).size());
	}

	/**
	 * A sign of 1 checks prices never fall and -1 that they never rise; fewer than two rows count
	 * as unsorted so a wait can't pass on an empty or one-row list.
	 */
	static boolean sorted(List<String> rows, int sign) {
		for (int i = 1; i < rows.size(); i++) {
			if (sign * (price(rows.get(i)) - price(rows.get(i - 1))) < 0) {
				return false;
			}
		}
		return rows.size() > 1;
	}

	static int price(String row) {
		// Price is the text after the first space, e.g. "苍山云舍 288" gives 288.
		return Integer.parseInt(row.substring(row.indexOf(' ') + 1));
	}

	/**
	 * Opens the sort popup and picks a choice by its position in the popup's list.
	 */
	static void sort(QueryResultActivity a, int position) {
		a.findViewById(R.id.btn_seqencing).performClick();
		shadowOf((ListView) popup().findViewById(R.id.lv_year)).performItemClick(position);
	}

	@Test
	public void sortPopupChecksChoiceAndReloadsByPrice() throws Exception {
		QueryResultActivity a = query("");
		waitFor(() -> rows(a).size() == 10);
		// Position 1 relabels the button with its choice and reloads in ascending price order.
		sort(a, 1);
		assertEquals("低价优先", text(a.findViewById(R.id.btn_seqencing), R.id.txt_track));
		waitFor(() -> sorted(rows(a), 1));
		assertEquals("丽江青旅 55", rows(a).get(0));
		a.findViewById(R.id.btn_seqencing).performClick();
		ListView choices = popup().findViewById(R.id.lv_year);
		// Reopening the popup shows the current choice checked and the other unchecked.
		assertTrue(((QueryResultActivity.Track) choices.getAdapter().getItem(1)).isCheck());
		assertFalse(((QueryResultActivity.Track) choices.getAdapter().getItem(0)).isCheck());
		// Position 0 restores the first label and reloads in descending price order.
		shadowOf(choices).performItemClick(0);
		assertEquals("智能排序", text(a.findViewById(R.id.btn_seqencing), R.id.txt_track));
		waitFor(() -> sorted(rows(a), -1));
		assertEquals("洱海一号别院 880", rows(a).get(0));
	}

	@Test
	public void screenPopupSetsBoundsAndKeyword() throws Exception {
		QueryResultActivity a = query("");
		waitFor(() -> rows(a).size() == 10);
		a.findViewById(R.id.btn_near).performClick();
		View p = popup();
		ViewGroup hot = p.findViewById(R.id.flowlayout_hot), area = p.findViewById(R.id.flowlayout_area);
		waitFor(() -> area.getChildCount() == 12);
		assertEquals(View.VISIBLE, p.findViewById(R.id.llt_hot).getVisibility());
		assertEquals(12, hot.getChildCount());
		hot.getChildAt(0).performClick();
		assertEquals(R.drawable.tag_bg, shadowOf(hot.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tag_pressed_bg, shadowOf(hot.getChildAt(1).getBackground()).getCreatedFromResId());
		// The arrow toggles the hot tag block between gone and visible.
		p.findViewById(R.id.img_hot_arrow).performClick();
		assertEquals(View.GONE, hot.getVisibility());
		p.findViewById(R.id.img_hot_arrow).performClick();
		assertEquals(View.VISIBLE, hot.getVisibility());
		// After a hot tag and option txt6, reset then confirm reloads with just two houses.
		p.findViewById(R.id.txt6).performClick();
		p.findViewById(R.id.reset_btn).performClick();
		p.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> rows(a).equals(Arrays.asList("洱海边小院 198", "洱海一号别院 880")));

		a.findViewById(R.id.btn_near).performClick();
		// Reopening the panel and confirming txt2 keeps only one of those two houses.
		popup().findViewById(R.id.txt2).performClick();
		popup().findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> rows(a).equals(Arrays.asList("洱海边小院 198")));
	}

	@Test
	public void filterWithSortKeepsOrderAndBounds() throws Exception {
		QueryResultActivity a = query("");
		waitFor(() -> rows(a).size() == 10);
		// Sorting before filtering must keep ascending order once the filtered rows load.
		sort(a, 1);
		waitFor(() -> sorted(rows(a), 1));
		a.findViewById(R.id.btn_near).performClick();
		popup().findViewById(R.id.txt2).performClick();
		popup().findViewById(R.id.confirm_btn).performClick();
		// Waits for the cheapest matching house to head the list, then checks the order and the
		// tenth row.
		waitFor(() -> rows(a).indexOf("湖里海湾公寓 168") == 0);
		assertTrue(sorted(rows(a), 1));
		assertEquals("湖里海湾公寓 168", rows(a).get(0));
		assertEquals("苍山云舍 288", rows(a).get(9));
	}

	@Test
	public void houseOpensDetailWhoseRoomOpensOrderForm() throws Exception {
		QueryResultActivity a = query("鼓浪屿");
		waitFor(() -> rows(a).size() == 3);
		// A row view inflated outside the list still starts the detail screen, and its intent
		// carries the houseSearchData extra reused below.
		adapter(a).getView(0, null, null).performClick();
		Intent toDetail = shadowOf(a).getNextStartedActivity();
		ReserveDetailActivity d = open(ReserveDetailActivity.class, toDetail);
		View root = d.getWindow().getDecorView();
		assertEquals("鼓浪屿海风别墅", text(root, R.id.txt_name));
		assertEquals("鼓浪屿龙头路18号", text(root, R.id.txt_address));
		ViewGroup rooms = d.findViewById(R.id.llt_room);
		// Two room rows load from the server; the second's reserve button starts OrderActivity
		// with that room.
		waitFor(() -> rooms.getChildCount() == 2);
		assertEquals("￥458", text(rooms.getChildAt(1), R.id.txt_price));
		rooms.getChildAt(1).findViewById(R.id.btn_reserve).performClick();
		Intent toOrder = shadowOf(d).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
		HouseRoomData room = (HouseRoomData) toOrder.getSerializableExtra("houseRoomData");
		assertEquals(text(rooms.getChildAt(1), R.id.txt_name), room.getName());
		// The end day from query()'s extras reaches the order form unchanged.
		assertEquals("2027-1-2", day((HotelDayBean) toOrder.getSerializableExtra("end")));

		// Opened without dates (from the title search or the order list): today and tomorrow.
		d = open(ReserveDetailActivity.class, new Intent().putExtra("houseSearchData",
				toDetail.getSerializableExtra("houseSearchData")));
		ViewGroup rooms2 = d.findViewById(R.id.llt_room);
		waitFor(() -> rooms2.getChildCount() == 2);
		rooms2.getChildAt(0).findViewById(R.id.btn_reserve).performClick();
		toOrder = shadowOf(d).getNextStartedActivity();
		// With no dates passed, start and end match HotelDayBean.afterToday(0) and afterToday(1).
		assertEquals(day(HotelDayBean.afterToday(0)), day((HotelDayBean) toOrder.getSerializableExtra("start")));
		assertEquals(day(HotelDayBean.afterToday(1)), day((HotelDayBean) toOrder.getSerializableExtra("end")));
	}
}
