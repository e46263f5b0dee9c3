/*
 * Tests the activity list on MainActivity's start screen using MainActivityTest's helpers. It
 * covers paging by scrolling to the bottom, pull-to-refresh, rebuilding the fragment views, the
 * error and empty texts, and opening a tapped activity in WebViewActivity. Tests edit the server's
 * JSON data between requests to check that the list follows it.
 */
package com.ralnolix.cn.ui.area;

import static com.ralnolix.cn.ui.main.MainActivityTest.pull;
import static com.ralnolix.cn.ui.main.MainActivityTest.row;
import static com.ralnolix.cn.ui.main.MainActivityTest.rows;
import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottom;
import static com.ralnolix.cn.ui.main.MainActivityTest.start;
import static com.ralnolix.cn.ui.main.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.ui.main.MainActivity;
import com.ralnolix.cn.ui.main.MainActivityTest;
import com.ralnolix.cn.ui.uicomponent.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AreaFragmentTest extends ServerTestBase {

	@Test
	public void pagesToTheLastThenRefreshReloadsTheFirstPage() throws Exception {
		ListView list = start().findViewById(R.id.area_listview);
		// The first page shows 10 rows and keeps a loading footer; one scroll loads the last 3 of
		// 13 and the footer goes, which marks the last page.
		waitFor(() -> rows(list) == 10);
		assertEquals(1, list.getFooterViewsCount());
		scrollToBottom(list);
		waitFor(() -> rows(list) == 13);
		assertEquals(0, list.getFooterViewsCount());

		// Dropping the first activity on the server makes the refreshed first row differ, which
		// proves page one was fetched again.
		server.getData().getAsJsonArray("activities").remove(0);
		pull(list);
		waitFor(() -> rows(list) == 10);
		assertEquals("苍山徒步", text(row(list, 0), R.id.txt_title));
		assertEquals(1, list.getFooterViewsCount());
	}

	@Test
	public void rebuiltViewListsTheFirstPageAgain() throws Exception {
		MainActivity main = start();
		ListView list = main.findViewById(R.id.area_listview);
		waitFor(() -> rows(list) == 10);
		scrollToBottom(list);
		waitFor(() -> rows(list) == 13);
		ListView rebuilt = MainActivityTest.rebuild(main, R.id.area_listview);
		waitFor(() -> rows(rebuilt) == 10);
	}

	@Test
	public void noServerThenRefreshThenNoActivities() throws Exception {
		String url = StaticValues.serverUrl;
		// An address where nothing answers makes the first load fail; start() must run after this
		// so the first request uses it.
		StaticValues.serverUrl = "http://127.0.0.1:1/";
		MainActivity main = start();
		ListView list = main.findViewById(R.id.area_listview);
		// The no-data text sits beside the list in its parent, not inside it.
		TextView noNews = ((View) list.getParent()).findViewById(R.id.no_news_text);
		waitFor(() -> noNews.getVisibility() == View.VISIBLE);
		assertEquals("网络错误,请下拉刷新..", noNews.getText().toString());

		// Restoring the real URL before pulling checks that refresh recovers from the error state
		// and hides the text.
		StaticValues.serverUrl = url;
		pull(list);
		waitFor(() -> rows(list) == 10);
		assertEquals(View.GONE, noNews.getVisibility());

		// Replacing the activities array with an empty one makes the next refresh return nothing.
		server.getData().add("activities", new JsonArray());
		pull(list);
		// The wait needs the list emptied and the text shown at the same time.
		waitFor(() -> rows(list) == 0 && noNews.getVisibility() == View.VISIBLE);
		assertEquals("暂无相关活动", noNews.getText().toString());
	}

	@Test
	public void tappedActivityOpensItsPage() throws Exception {
		MainActivity main = start();
		ListView list = main.findViewById(R.id.area_listview);
		waitFor(() -> rows(list) == 10);
		row(list, 1).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		// The captured intent is fed to a real WebViewActivity to check the page it loads.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals("https://example.com/activity/2",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
