/*
 * Tests the payment-record tab of MainActivity. It covers records grouped under date header rows,
 * paging on scroll, refresh on pull, the empty text, the detail screen, and a PUSH broadcast that
 * reloads and plays the notification sound. open() sets the shared main and list fields, so each
 * UI test calls it first; texts() reads header rows as plain TextViews and record rows by their
 * time view. The last test calls PinnedSectionBean.getData directly to check which dates get a
 * header when a page continues the previous one.
 */
package com.ralnolix.cn.ui.main;

import static com.ralnolix.cn.ui.main.MainActivityTest.pull;
import static com.ralnolix.cn.ui.main.MainActivityTest.row;
import static com.ralnolix.cn.ui.main.MainActivityTest.rows;
import static com.ralnolix.cn.ui.main.MainActivityTest.scrollToBottom;
import static com.ralnolix.cn.ui.main.MainActivityTest.start;
import static com.ralnolix.cn.ui.main.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralnolix.cn.R;
import com.ralnolix.cn.ServerTestBase;
import com.ralnolix.cn.logic.response.cashflow.CashFlowData;
import com.ralnolix.cn.ui.uicomponent.pinnedsectionrefreshlistview.PinnedSectionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashFlowTest extends ServerTestBase {
	/**
	 * Set by open() and read by the helpers and asserts.
	 */
	private MainActivity main;
	/**
	 * Set by open(); replaced by the rebuilt list in the rebuild test.
	 */
	private ListView list;

	/** Opens the 收款记录 tab of the start screen. */
	private void open() {
		main = start();
		main.findViewById(R.id.tab_cash_flow).performClick();
		list = main.findViewById(R.id.cash_flow_listview);
	}

	/** The texts of the rows: a header's date, a record's time. */
	private List<String> texts() {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			View v = row(list, i);
			// The row's view type tells a header (a bare TextView) from a record row.
			l.add(v instanceof TextView ? ((TextView) v).getText().toString() : text(v, R.id.txt_time));
		}
		return l;
	}

	@Test
	public void recordsUnderDateHeadersPageByPage() throws Exception {
		open();
		waitFor(() -> rows(list) == 29); // page 1: 20 records of 9 days
		assertEquals(Arrays.asList("2026-12-11", "15:05:00"), texts().subList(0, 2));
		assertEquals("¥736", text(row(list, 1), R.id.txt_amount));
		scrollToBottom(list);
		waitFor(() -> rows(list) == 37); // page 2: 6 records, one of them still on 2026-12-03
		List<String> texts = texts();
		// The date carried over from page one keeps its single header, so 29 + 6 records + 2 new
		// headers = 37 rows.
		assertEquals(texts.indexOf("2026-12-03"), texts.lastIndexOf("2026-12-03"));
		assertEquals("2026-12-01", texts.get(33));

		pull(list);
		// Pulling drops the second page and reloads page one, so the count falls back to 29.
		waitFor(() -> rows(list) == 29);
	}

	@Test
	public void rebuiltViewListsAgainAndListensOnce() throws Exception {
		open();
		waitFor(() -> rows(list) == 29);
		// The rebuilt list must load again, and the receiver count for PUSH would rise past 1 if
		// each attach registered another receiver.
		list = MainActivityTest.rebuild(main, R.id.cash_flow_listview);
		waitFor(() -> rows(list) == 29);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("PUSH")).size());
	}

	@Test
	public void noRecordsShowsTheNoDataText() throws Exception {
		// Emptying the payments array before opening makes the very first load empty.
		server.getData().add("payments", new JsonArray());
		open();
		TextView noNews = ((View) list.getParent()).findViewById(R.id.no_news_text);
		waitFor(() -> noNews.getVisibility() == View.VISIBLE);
		assertEquals("暂无记录", noNews.getText().toString());
	}

	@Test
	public void tappedRecordOpensItsDetail() throws Exception {
		open();
		waitFor(() -> rows(list) == 29);
		row(list, 1).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		CashFlowDetailActivity detail = Robolectric.buildActivity(CashFlowDetailActivity.class, i).setup().get();
		TextView txt = detail.findViewById(R.id.txt_detail);
		waitFor(() -> txt.getText().length() > 0);
		assertEquals("流水号：1026\n时间：2026-12-11 15:05:00\n金额：¥736\n订单号：20261211026\n支付方式：支付宝\n付款人：王芳",
				txt.getText().toString());
	}

	@Test
	public void pushReloadsTheFirstPageAndRings() throws Exception {
		// Robolectric's media player needs media info registered for the default notification URI
		// before it can be prepared and started; the create listener records the shadow of each
		// player made.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		open();
		waitFor(() -> rows(list) == 29);
		JsonObject record = new Gson().fromJson("{t01id:'2001',ddCreateDate:'2026-12-12 09:30:00',amount:99,"
				+ "orderNo:'20261212001',payType:'微信支付',payer:'赵敏'}", JsonObject.class);
		server.getData().getAsJsonArray("payments").add(record);
		// The broadcast is limited to this package, and its json extra wraps the new record the
		// server now also holds.
		main.sendBroadcast(new Intent("PUSH").setPackage(main.getPackageName())
				.putExtra("json", "{code:'0',data:" + record + "}"));
		waitFor(() -> rows(list) == 30);
		// The new record's date heads the list as a new header, above the previous first date.
		assertEquals(Arrays.asList("2026-12-12", "09:30:00", "2026-12-11"), texts().subList(0, 3));
		// The first player created is the one expected to be playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void aPageGetsNoHeaderForTheDateItContinues() {
		List<CashFlowData> page = Arrays.asList(new Gson().fromJson("[{ddCreateDate:'2026-12-03 08:00:00'},"
				+ "{ddCreateDate:'2026-12-02 20:00:00'},{ddCreateDate:'2026-12-02 09:00:00'}]", CashFlowData[].class));
		// Passing a previous record on the page's first date suppresses that date's header, so the
		// list starts with a record and only the next date gets one; with null, every date gets a
		// header, which gives 5 beans instead of 4.
		List<PinnedSectionBean> beans = PinnedSectionBean.getData(page, page.get(0));
		assertEquals(Arrays.asList(false, true, false, false), sections(beans));
		// A header bean carries the first record of its date.
		assertEquals(page.get(1), beans.get(1).getCashFlowData());
		assertEquals(Arrays.asList(true, false, true, false, false), sections(PinnedSectionBean.getData(page, null)));
	}

	private static List<Boolean> sections(List<PinnedSectionBean> beans) {
		List<Boolean> l = new ArrayList<>();
		for (PinnedSectionBean b : beans) {
			l.add(b.isSection());
		}
		return l;
	}
}
