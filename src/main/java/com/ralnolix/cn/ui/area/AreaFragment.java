/*
 * Shows a paged, pull-to-refresh list of AreaData items and opens a tapped item's URL in
 * WebViewActivity. onCreateView resets paging state and calls InitData, which asks
 * ProgressActivity to send request 1010 for page pageNo; the outcome comes back to allNewsHandler
 * as a Message whose what code picks the branch. Code 19 carries an AreaPage that replaces the
 * list on a first page or appends to it otherwise. addReplaceData builds the list view, adapter,
 * footer and listeners on its first call only. Later pages are triggered by scrolling to the last
 * row, and pull-to-refresh restarts from page 0; both set the shared flags and pageNo from worker
 * threads before requesting.
 */
package com.ralnolix.cn.ui.area;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.area.AreaData;
import com.ralnolix.cn.logic.response.area.AreaPage;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.uicomponent.MyListView;
import com.ralnolix.cn.ui.uicomponent.webview.WebViewActivity;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;

import java.util.ArrayList;
import java.util.List;

public class AreaFragment extends Fragment implements View.OnClickListener {
	private AreaAdapter areaAdapter;
	private Context mContext;
	DisplayMetrics dm;
	/**
	 * Set by pull-to-refresh; the next page-loaded message clears list before adding rows, then
	 * resets it.
	 */
	boolean shuaxin = false;
	/**
	 * True while a next-page request is in flight, so the bottom-of-list check does not fire
	 * again.
	 */
	boolean isLoadingMore = false;
	/**
	 * Tracks whether loadView is attached as the list footer, so adding and removing each happen
	 * once.
	 */
	boolean isAddFootView = false;
	private View loadView;
	private ProgressBar loadMoreProgressbar;
	private int totalCount = 0;
	/**
	 * Zero-based page index sent with each request.
	 */
	private int pageNo = 0;
	private MyListView listView;
	private TextView noNews;
	private List<AreaData> list;
	private ProgressActivity pa;
	int width;
	private ImageView back;
	private TextView titleText;
	private View rootView;
	private RelativeLayout btnNear;
	private RelativeLayout btnSeqencing;
	private String source;
	private LinearLayout linearLayout_loading_ptv;
	private List<String> imgs;
	private AreaData areaData;
	private AreaPage areaPage;
	private ImageView btnOK;
	/**
	 * Copied from AreaPage.isLast(); while true and list is non-empty, InitData sends nothing and
	 * no footer is added.
	 */
	private boolean last = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.area, container, false);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// pa is kept on the fragment, so a rebuilt view reuses the same ProgressActivity.
		if (pa == null) {
			pa = new ProgressActivity();
		}
		dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		// A fresh list on every view creation, so pages loaded before a rebuild are dropped. The
		// new view gets its own list view, adapter and footer, from page 0.
		list = new ArrayList<AreaData>();
		listView = null;
		isAddFootView = false;
		pageNo = 0;
		mContext = getActivity();
		InitView();
		InitData();
		return rootView;
	}

	public void InitView() {
		linearLayout_loading_ptv = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_loading_ptv);
		noNews = (TextView) rootView.findViewById(R.id.no_news_text);

	}

	private void InitData() {
		// Once the last page has arrived and list holds items, nothing is requested until
		// pull-to-refresh clears last.
		if (!last||list.size()==0) {
			// The page number is sent as its decimal string, e.g. pageNo 2 becomes "2".
			String parameter = RequestEntityFactory.getInstance().AreaEntity(
					"" + pageNo, "");
			// The request result arrives later as a Message on allNewsHandler.
			pa.StartNetRequest(parameter, 1010, allNewsHandler, mContext);
		}
	}
	public Handler allNewsHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A page that failed is asked for again by the next scroll to the bottom.
			if (isLoadingMore && msg.what < 5) {
				isLoadingMore = false;
				// Example: a scroll raises pageNo from 2 to 3, the request fails with code 2, and
				// pageNo drops back to 2 with isLoadingMore cleared.
				pageNo--;
				if (isAddFootView)
					loadMoreProgressbar.setVisibility(View.GONE);
			}
			switch (msg.what) {

			// request failed
			case 2:
			case 3:
			case 4:
			case 100:

				ToastManager.ErrorRequestToast(mContext);
				noNews.setVisibility(View.VISIBLE);
				break;
			// network error
			case 1:

				ToastManager.NetWorkErrorToast(mContext);
				noNews.setVisibility(View.VISIBLE);
				noNews.setText("网络错误,请下拉刷新..");
				linearLayout_loading_ptv.setVisibility(View.GONE);
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				// The list view is built even with no data, so the pull-to-refresh gesture is
				// available to retry.
				addReplaceData();
				removeFootView();
				break;
			// timeout
			case 0:
				ToastManager.TimeutToast(mContext);
				break;
			// page of areas loaded
			case 19:
				areaPage = (AreaPage) msg.obj;
				noNews.setVisibility(View.GONE);
				noNews.setText("暂无相关活动");
				totalCount = areaPage.getTotalPages();
				last = areaPage.isLast();
				// After a refresh, rows from earlier pages are removed before the new page is
				// added.
				if (shuaxin) {
					shuaxin = false;
					list.clear();
				}
				if (isLoadingMore)
					removeFootView();
				if(last)
					linearLayout_loading_ptv.setVisibility(View.GONE);
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				// A first page replaces the contents in place, so the adapter, which holds this
				// same list object, sees the new rows.
				if (areaPage.isFirst()) {
					if (list != null) {
						list.clear();
						list.addAll(areaPage.getContent());
						addReplaceData();
					} else{
						list = areaPage.getContent();
					}
				} else {
					// Any later page is appended to the rows already shown.
					if (list != null) {
						list.addAll(areaPage.getContent());
						addReplaceData();
					} 
				}
				// An empty result shows the no-data text and drops the load-more footer.
				if (list == null || list.size() == 0) {
					noNews.setVisibility(View.VISIBLE);
					removeFootView();
				} else {
					if (areaAdapter == null) {
						addReplaceData();
					} else
						areaAdapter.notifyDataSetChanged();
				}
				if (!areaPage.isLast()) {
					
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The first call builds the list view and wires the adapter, refresh and scroll listeners;
	 * every call then clears isLoadingMore, re-adds the footer while more pages remain, and
	 * refreshes the adapter.
	 */
	private void addReplaceData() {
		if (listView == null) {
			listView = (MyListView) rootView.findViewById(R.id.area_listview);
			listView.setDividerHeight(3);
			// The adapter gets the list object itself; the handler later changes that same object
			// rather than a new one.
			areaAdapter = new AreaAdapter(mContext, list);
			linearLayout_loading_ptv.setVisibility(View.GONE);
			if (!last) {
				addFootView();
			}

			areaAdapter.addEListener(rls);
			listView.setAdapter(areaAdapter);
			listView.setOnRefreshListener(new MyListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					// doInBackground waits one second, then resets the flags and sends the request
					// from the worker thread; onPostExecute ends the refresh animation on the UI
					// thread, while the data itself arrives separately through allNewsHandler.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							System.out.println("刷新");
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							shuaxin = true;
							// Clearing last lets InitData's guard pass even when the final page
							// was already loaded.
							last = false;
							pageNo = 0;
							InitData();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							areaAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							StaticValues.isShowHeadLoadView = true;
						}

					}.execute(null, null, null);

				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					StaticValues.isShowHeadLoadView = false;
					// At the top of the list the header flag is set again and the selection is
					// snapped to row 0.
					if (view.getFirstVisiblePosition() == 0) {
						System.out
								.println("aaaaaaaaaaaaaaaaaa+view.getLastVisiblePosition()"
										+ view.getLastVisiblePosition());
						StaticValues.isShowHeadLoadView = true;
						view.setSelection(0);
					}
					// Reaching the last row requests the next page once. isLoadingMore blocks
					// repeats until addReplaceData clears it, or the handler does on a failure.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !isLoadingMore) {
						isLoadingMore = true;
						if (isAddFootView)
							loadMoreProgressbar.setVisibility(View.VISIBLE);

						// pageNo is raised and the request sent off the UI thread; the reply still
						// reaches allNewsHandler.
						new Thread() {
							@Override
							public void run() {
								pageNo++;
								InitData();
							}
						}.start();
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		// Data has arrived, so the next scroll to the bottom may request another page.
		isLoadingMore = false;
		if (!last)
			addFootView();

		areaAdapter.refresh();
	}

	protected void addFootView() {
		// The footer is inflated and attached only once; if that throws, the trace is printed and
		// isAddFootView stays false.
		if (!isAddFootView) {
			try {
				loadView = getActivity().getLayoutInflater().inflate(
						R.layout.ui_add_more_view, null);
				loadMoreProgressbar = (ProgressBar) loadView
						.findViewById(R.id.progressBar_loading);
				listView.addFooterView(loadView);
				isAddFootView = true;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	protected void removeFootView() {
		if (isAddFootView) {
			// The flag is cleared only when the list view reports the footer was actually removed.
			if (listView.removeFooterView(loadView))
				isAddFootView = false;
		}

	}

	/**
	 * Item taps from the adapter carry an AreaData, whose URL is passed to WebViewActivity as the
	 * "urlStr" extra.
	 */
	E_Listener rls = new E_Listener() {

		@Override
		public void demoEvent(E_Event e) {
			areaData= (AreaData) e.getObject();
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("urlStr", areaData.getUrl());
			startActivity(i);
			
		}

	
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}
}
