/*
 * Exercises keyword search. TitleSearchActivity shows tag groups and a history kept in the static
 * list StaticValues.historyStr, and any tag, history entry or typed word opens
 * TitleSearchDetailActivity with that keyword. The detail tests cover its two paged lists, houses
 * and activities: a page that fails once, a page that lands after the tab changed, and switching
 * tabs restarting each list at its first page. History is seeded before a screen is opened.
 */
package com.ralnolix.cn.ui.ms_reserve.search;

import static com.ralnolix.cn.ui.main.MainActivityTest.row;
import static com.ralnolix.cn.ui.main.MainActivityTest.rows;
import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottom;
import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottomAndFail;
import static com.ralnolix.cn.ui.main.MainActivityTest.start;
import static com.ralnolix.cn.ui.main.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.ui.main.MainActivity;
import com.ralnolix.cn.ui.ms_reserve.ReserveDetailActivity;
import com.ralnolix.cn.ui.uicomponent.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class TitleSearchTest extends ServerTestBase {

	/** Opens the search screen from the start screen's search bar and waits for all its tags. */
	private TitleSearchActivity open() throws Exception {
		// The search screen is built from the intent the start screen's search bar started, so it
		// gets the extras MainActivity passes.
		MainActivity main = start();
		main.findViewById(R.id.txt_search).performClick();
		TitleSearchActivity a = Robolectric.buildActivity(TitleSearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup area = a.findViewById(R.id.flowlayout_area);
		waitFor(() -> area.getChildCount() > 0);
		return a;
	}

	private static String tag(Activity a, int layout, int i) {
		return ((TextView) ((ViewGroup) a.findViewById(layout)).getChildAt(i)).getText().toString();
	}

	@Test
	public void tagsAndHistoryShowAndHistoryClears() throws Exception {
		StaticValues.historyStr.add("双廊");
		TitleSearchActivity a = open();
		assertEquals(6, ((ViewGroup) a.findViewById(R.id.flowlayout_words)).getChildCount());
		assertEquals("洱海", tag(a, R.id.flowlayout_hot, 0));
		assertEquals("大理古城", tag(a, R.id.flowlayout_area, 0));
		for (int id : new int[] { R.id.llt_words, R.id.llt_hot, R.id.llt_area, R.id.llt_history }) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		assertEquals("双廊", tag(a, R.id.flowlayout_historical_search, 0));
		// Clearing empties the shared list itself, not just the shown tags, and hides the history
		// section.
		a.findViewById(R.id.img_history).performClick();
		assertEquals(0, StaticValues.historyStr.size());
		assertEquals(View.GONE, a.findViewById(R.id.llt_history).getVisibility());
	}

	/** Searches on a fresh screen; returns the keyword the results screen is opened with. */
	private String search(Consumer<TitleSearchActivity> how) throws Exception {
		TitleSearchActivity a = open();
		how.accept(a);
		// Idling the main looper runs work the click or editor action posted, so the intent has
		// been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(TitleSearchDetailActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("keyword");
	}

	private static void submit(Activity a, String text) {
		EditText box = a.findViewById(R.id.edt_search);
		box.setText(text);
		shadowOf(a).setCurrentFocus(box);
		// Fires the keyboard's search action on the focused box.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void pickedTagOrTypedWordIsSearchedAndLeadsTheHistory() throws Exception {
		StaticValues.historyStr.addAll(Arrays.asList("双廊", "古城"));
		// A picked tag already in the history moves to the front instead of being added twice: 古城
		// goes ahead of 双廊 and the list keeps two entries.
		assertEquals("古城", search(a -> ((ViewGroup) a.findViewById(R.id.flowlayout_words)).getChildAt(1).performClick()));
		assertEquals(Arrays.asList("古城", "双廊"), StaticValues.historyStr);
		assertEquals("双廊", search(a -> ((ViewGroup) a.findViewById(R.id.flowlayout_historical_search)).getChildAt(1).performClick()));
		assertEquals(Arrays.asList("双廊", "古城"), StaticValues.historyStr);
		// A new typed word is added at the front, making three entries.
		assertEquals("喜洲", search(a -> submit(a, "喜洲")));
		assertEquals(Arrays.asList("喜洲", "双廊", "古城"), StaticValues.historyStr);
		// Opened from the start screen, an empty box searches 大理古城 rather than an empty keyword.
		assertEquals("大理古城", search(a -> submit(a, "")));

		// opened without a title, an empty box searches for everything
		TitleSearchActivity bare = Robolectric.buildActivity(TitleSearchActivity.class).setup().get();
		submit(bare, "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", shadowOf(bare).getNextStartedActivity().getStringExtra("keyword"));
	}

	@Test
	public void failedPageIsAskedAgainAndThePageOfALeftTabIsDropped() throws Exception {
		TitleSearchDetailActivity d = Robolectric.buildActivity(TitleSearchDetailActivity.class,
				new Intent().putExtra("keyword", "")).setup().get();
		ListView houses = d.findViewById(R.id.query_listview), acts = d.findViewById(R.id.area_listview);
		// Ten rows make one page.
		waitFor(() -> rows(houses) == 10);
		// The first attempt at page two fails; scrolling again asks for it anew and the list
		// reaches 20.
		scrollToBottomAndFail(houses);
		scrollToBottom(houses);
		waitFor(() -> rows(houses) == 20);

		// the next houses arrive after the activities tab was opened
		synchronized (server.getData()) {
			scrollToBottom(houses);
			d.findViewById(R.id.rlt_area).performClick();
		}
		waitFor(() -> rows(acts) == 10);
		// Back on the houses tab only the first 10 rows show, so the page that arrived late was
		// not added to it.
		d.findViewById(R.id.rlt_msreserve).performClick();
		waitFor(() -> rows(houses) == 10);
	}

	@Test
	public void detailListsHousesAndActivitiesAndSearchesAgain() throws Exception {
		TitleSearchDetailActivity d = Robolectric.buildActivity(TitleSearchDetailActivity.class,
				new Intent().putExtra("keyword", "大理古城")).setup().get();
		ListView houses = d.findViewById(R.id.query_listview), acts = d.findViewById(R.id.area_listview);
		// 大理古城 matches three houses and one activity.
		waitFor(() -> rows(houses) == 3);
		row(houses, 0).performClick();
		assertEquals(ReserveDetailActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		d.findViewById(R.id.rlt_area).performClick();
		waitFor(() -> rows(acts) == 1);
		row(acts, 0).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("https://example.com/activity/13", i.getStringExtra("urlStr"));

		// Searching again from the detail screen reloads the open activities tab, two matches, and
		// then the houses tab, six.
		submit(d, "古城");
		waitFor(() -> rows(acts) == 2);
		d.findViewById(R.id.rlt_msreserve).performClick();
		waitFor(() -> rows(houses) == 6);

		// after paging both tabs, switching tabs shows each tab's first page again
		submit(d, "");
		waitFor(() -> rows(houses) == 10);
		String first = text(row(houses, 0), R.id.txt_name);
		scrollToBottom(houses);
		waitFor(() -> rows(houses) == 20);
		d.findViewById(R.id.rlt_area).performClick();
		waitFor(() -> rows(acts) == 10);
		scrollToBottom(acts);
		// The activities' second page adds three more, 13 in all.
		waitFor(() -> rows(acts) == 13);
		d.findViewById(R.id.rlt_msreserve).performClick();
		waitFor(() -> rows(houses) == 10);
		// The same first house as before paging shows the first page was loaded again.
		assertEquals(first, text(row(houses, 0), R.id.txt_name));
		d.findViewById(R.id.rlt_area).performClick();
		waitFor(() -> rows(acts) == 10);
	}
}
