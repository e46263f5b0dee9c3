/*
 * Tests MainActivity's start screen and holds the static helpers the other UI tests import. start
 * builds the activity; rows and row read data rows past headers and footers. scrollToBottom and
 * pull imitate the gestures that load the next page or refresh, and rebuild detaches and
 * reattaches every fragment. The single test checks the first activity row and the intents started
 * by the search box, the order button and the reserve flow, whose search result starts
 * QueryResultActivity with today and tomorrow as dates.
 */
package com.ralnolix.cn.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.ui.ms_reserve.QueryResultActivity;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.ralnolix.cn.ui.ms_reserve.search.SearchActivity;
import com.ralnolix.cn.ui.ms_reserve.search.TitleSearchActivity;
import com.ralnolix.cn.ui.my.orderlist.OrderListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

	@Test
	public void startShowsActivitiesAndOpensTheScreens() throws Exception {
		MainActivity main = start();
		ListView list = main.findViewById(R.id.area_listview);
		waitFor(() -> rows(list) == 10);
		assertEquals("洱海骑行一日游", text(row(list, 0), R.id.txt_title));

		main.findViewById(R.id.txt_search).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(TitleSearchActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("大理古城", i.getStringExtra("titleTxt"));
		main.findViewById(R.id.btn_order).performClick();
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderListActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("all", i.getStringExtra("type"));

		main.findViewById(R.id.btn_reserve).performClick();
		ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		// Returning result 995 with a keyword makes MainActivity start QueryResultActivity with
		// empty price bounds.
		shadowOf(main).receiveResult(search.intent, 995, new Intent().putExtra("keyword", "洱海"));
		i = shadowOf(main).getNextStartedActivity();
		assertEquals(QueryResultActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("洱海", i.getStringExtra("keyword"));
		assertEquals("", i.getStringExtra("priceBegin"));
		assertEquals("", i.getStringExtra("priceEnd"));
		Calendar c = Calendar.getInstance();
		for (String key : new String[] { "start", "end" }) {
			HotelDayBean d = (HotelDayBean) i.getSerializableExtra(key);
			// Calendar.MONTH is zero-based and the bean's month is compared as is; the loop checks
			// start as today and end as tomorrow.
			assertEquals(c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH),
					d.getYear() + "-" + d.getMonth() + "-" + d.getDay());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * setup runs the full lifecycle, so the first requests go to whatever StaticValues.serverUrl
	 * holds at this moment.
	 */
	public static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Data rows of the list, headers and footers left out. */
	public static int rows(ListView list) {
		// Returns -1 while no adapter is set, so a wait for 0 rows can't pass before the list is
		// wired.
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of data row i. */
	public static View row(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row that can be clicked or read on
		// its own.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Shows the list's last row and tells its scroll listener the scroll stopped there. */
	public static void scrollToBottom(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is read from AbsListView's private mOnScrollListener field and told the
		// scroll went idle with the last row in view.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the bottom while the server's address serves nothing, until that page has failed. */
	public static void scrollToBottomAndFail(ListView list) throws Exception {
		String url = StaticValues.serverUrl;
		// The appended path serves nothing, so the next-page request fails; the real URL is
		// restored only after the error toast shows, so the failing request uses the bad address.
		StaticValues.serverUrl = url + "none/";
		scrollToBottom(list);
		waitFor(() -> "请求出错,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		StaticValues.serverUrl = url;
	}

	/** Takes the start screen's fragments off and puts them back; returns the new list of this id. */
	public static ListView rebuild(MainActivity main, int list) {
		for (Fragment f : main.getFragmentManager().getFragments()) {
			// commitNow applies each detach and attach at once, so each fragment's view is torn
			// down and recreated before the next fragment.
			main.getFragmentManager().beginTransaction().detach(f).commitNow();
			main.getFragmentManager().beginTransaction().attach(f).commitNow();
		}
		return main.findViewById(list);
	}

	/** Drags the list down from its top far enough to refresh (the first move starts the drag). */
	public static void pull(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The codes are MotionEvent DOWN, MOVE and UP; the pull covers 540 px from the first touch
		// at y=20.
		int[] ys = { 20, 40, 60, 560 }, actions = { 0, 2, 2, 1 }; // down, move, move, up
		for (int i = 0; i < 4; i++) {
			// Event times step 10 ms apart from a down time of 0, all at x=50.
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 50, ys[i], 0));
		}
	}
}
