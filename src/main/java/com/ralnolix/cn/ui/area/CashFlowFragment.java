/*
 * Shows cash-flow records as a paged, pull-to-refresh list of pinned-section entries, and reloads
 * when a "PUSH" broadcast arrives. onCreateView resets paging to page 1, sends request 1012
 * through ProgressActivity and registers the broadcast receiver, which onDestroyView unregisters.
 * allNewsHandler handles the reply by its what code: 11 carries a CashFlowResponse whose records
 * PinnedSectionBean.getData turns into entries appended to pinnedSectionBeanList, the adapter's
 * backing list, and 9 shows the no-records text. Pull-to-refresh and a PUSH broadcast set shuaxin
 * and request page 1, and a broadcast also plays the default notification sound. Scrolling to the
 * last row requests the next page only after addReplaceData has cleared isLoadingMore, which it
 * does once more than 15 entries are held. Tapping a record opens CashFlowDetailActivity with its
 * t01id.
 */
package com.ralnolix.cn.ui.area;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.cashflow.CashFlowData;
import com.ralnolix.cn.logic.response.cashflow.CashFlowDataResponse;
import com.ralnolix.cn.logic.response.cashflow.CashFlowResponse;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.main.CashFlowAdapter;
import com.ralnolix.cn.ui.main.CashFlowDetailActivity;
import com.ralnolix.cn.ui.uicomponent.MyListView;
import com.ralnolix.cn.ui.uicomponent.pinnedsectionrefreshlistview.PinnedSectionBean;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CashFlowFragment extends Fragment {
	private CashFlowAdapter cashFlowAdapter;
	private Context mContext;
	boolean shuaxin = false;
	/**
	 * Starts true so no next page is requested until addReplaceData allows it.
	 */
	boolean isLoadingMore = true;
	boolean isAddFootView = false;
	private View loadView;
	private ProgressBar loadMoreProgressbar;
	private int totalCount = 0;
	/**
	 * One-based page index sent with each request.
	 */
	private int pageNo = 1;
	MyListView listView;
	private TextView noNews;
	private List<CashFlowData> list;
	private ProgressActivity pa;
	private ImageView back;
	private TextView title;
	private View rootView;
	private LinearLayout linearLayout_loading_ptv;
	private CashFlowResponse cashFlowResponse;
	private ScrollView scrollView;
	private CashFlowData cashFlowData;
	TextView tvMessageBox;
	Intent i;
	private CashFlowDataResponse cashFlowDataResponse;
	private List<CashFlowData> printList;
	/**
	 * The only action the receiver is registered for; onReceive checks it again.
	 */
	private final String ACTION_NAME = "PUSH";
	/**
	 * Backing list of the adapter: section entries built from the loaded records across all pages.
	 */
	private List<PinnedSectionBean> pinnedSectionBeanList;
	private boolean last = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.cash_flow, container, false);
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (pa == null) {
			pa = new ProgressActivity();
		}
		mContext = getActivity();
		list = new ArrayList<CashFlowData>();
		// A rebuilt view starts again from page 1 with fresh sections and its own list view,
		// adapter and footer.
		if (pinnedSectionBeanList == null) {
			pinnedSectionBeanList = new ArrayList<PinnedSectionBean>();
		} else
			pinnedSectionBeanList.clear();
		listView = null;
		isAddFootView = false;
		isLoadingMore = true;
		pageNo = 1;
		InitView();
		InitData();
		registerBoradcastReceiver();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// onCreateView registers the receiver again for the next view.
		mContext.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Requests page pageNo. Pull-to-refresh, paging and the PUSH receiver all call it.
	 */
	private void InitData() {
		pa.StartNetRequest(RequestEntityFactory.getInstance().CashFlowEntity(pageNo + ""), 1012, allNewsHandler, mContext);
	}

	public void InitView() {
		back = (ImageView) rootView.findViewById(R.id.back);
		back.setVisibility(View.GONE);
		
		title = (TextView) rootView.findViewById(R.id.title);
		title.setText("收款记录");
		noNews = (TextView) rootView.findViewById(R.id.no_news_text);
		noNews.setVisibility(View.GONE);
		linearLayout_loading_ptv = (LinearLayout) rootView
				.findViewById(R.id.linearLayout_loading_ptv);
	}

	public Handler allNewsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every reply, whatever its code.
			pa.DismissDialog();
			switch (msg.what) {

			// request failed
			case 2:
			case 3:
			case 4:

				ToastManager.ErrorRequestToast(mContext);

				break;
			// network error
			case 1:

				ToastManager.NetWorkErrorToast(mContext);

				// The list view is built even after a network error, so pull-to-refresh can retry.
				addReplaceData();
				removeFootView();
				break;
			// timeout
			case 0:
				ToastManager.TimeutToast(mContext);
				break;
			// no records
			case 9:
				// No records: the footer is dropped, the no-records text is shown and the loading
				// view hidden.
				removeFootView();
				noNews.setVisibility(View.VISIBLE);
				linearLayout_loading_ptv.setVisibility(View.GONE);
				break;
			// page of records loaded
			case 11:
				
				cashFlowResponse = (CashFlowResponse) msg .obj;
                noNews.setVisibility(View.GONE);
				last = cashFlowResponse.isLast();
                // shuaxin is not reset here; the load-more thread sets it false before it requests
                // the next page.
                if (shuaxin) {
                	pinnedSectionBeanList.clear();
				}
                totalCount=cashFlowResponse.getData().size();
				if (isLoadingMore)
					removeFootView();
				if (last)
					linearLayout_loading_ptv.setVisibility(View.GONE);
				if(listView!=null){
        			listView.setVisibility(View.VISIBLE);
        		}
				if(pinnedSectionBeanList!=null){
					// With entries already present, the CashFlowData of the last entry is passed
					// to getData with the new page's records; a first load passes null instead.
					if(pinnedSectionBeanList.size()>0){
						System.out.println(pinnedSectionBeanList.get(pinnedSectionBeanList.size()-1).getCashFlowData().getDdCreateDate());
						pinnedSectionBeanList.addAll(PinnedSectionBean.getData(cashFlowResponse.getData() ,pinnedSectionBeanList.get(pinnedSectionBeanList.size()-1).getCashFlowData()));
					}else{
						pinnedSectionBeanList.addAll(PinnedSectionBean.getData(cashFlowResponse.getData() ,null));
					}
					// Appended entries reach the adapter through addReplaceData, which also
					// decides whether paging is allowed.
					addReplaceData();
				}else{
					pinnedSectionBeanList = PinnedSectionBean.getData(cashFlowResponse.getData() ,null);
				}
				
				// An empty result drops the footer; the no-records text stays hidden here.
				if (pinnedSectionBeanList == null || pinnedSectionBeanList.size() == 0) {
					
					removeFootView();
				} else {

					if(cashFlowAdapter==null)
						addReplaceData();
					else
						cashFlowAdapter.notifyDataSetChanged();
				}
				
				break;

			default:
				break;
			}
		}
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A PUSH broadcast carries a JSON record in its "json" extra, which Gson parses into
			// CashFlowDataResponse.
			if (intent.getAction().equals(ACTION_NAME)) {
				String json = intent.getExtras().getString("json");
				 Gson g = new Gson();
				 cashFlowDataResponse = g.fromJson(json,CashFlowDataResponse.class);
				 printList = new ArrayList<CashFlowData>();
				 printList.add(cashFlowDataResponse.getData());
				// The broadcast is handled like a refresh: sections are cleared on the reply and
				// page 1 is requested again.
				shuaxin = true;
				pageNo = 1;
				InitData();
				try {
					soundRing(mContext);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		// From API level TIRAMISU the receiver is registered with RECEIVER_NOT_EXPORTED, so other
		// apps cannot deliver broadcasts to it; older levels use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mBroadcastReceiver, myIntentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mBroadcastReceiver, myIntentFilter);
		}
	}

	/**
	 * The first call builds the list view, adapter and listeners; every call then enables paging
	 * when more than 15 entries are held and refreshes the adapter.
	 */
	private void addReplaceData() {
		if (listView == null) {
			System.out.println("size()="+pinnedSectionBeanList.size());
			listView = (MyListView) rootView
					.findViewById(R.id.cash_flow_listview);
			cashFlowAdapter = new CashFlowAdapter(mContext, pinnedSectionBeanList);
			linearLayout_loading_ptv.setVisibility(View.GONE);

			cashFlowAdapter.addEListener(rls);
			listView.setAdapter(cashFlowAdapter);
			listView.setOnRefreshListener(new MyListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							shuaxin = true;
							pageNo = 1;
							InitData();
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							cashFlowAdapter.notifyDataSetChanged();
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

					if (view.getFirstVisiblePosition() == 0) {

						StaticValues.isShowHeadLoadView = true;
						view.setSelection(0);
					}
					// At the last row a new page is requested only if no load is pending; the flag
					// is set before the thread starts, so further scroll events skip it.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						System.out.println("isLoadingMore="+isLoadingMore);
						if (isLoadingMore == false) {
							isLoadingMore = true;

							new Thread() {
								@Override
								public void run() {
									// shuaxin is cleared so the next reply appends to the sections
									// instead of clearing them.
									shuaxin = false;
									pageNo++;
									InitData();

								}
							}.start();
						}
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}

		// Example: 20 entries clear isLoadingMore and add the footer, so a scroll to the bottom
		// loads page 2; with 10 entries isLoadingMore stays true and no further page is requested.
		if(pinnedSectionBeanList.size()>15){
			isLoadingMore = false;
			addFootView();
		}

		cashFlowAdapter.refresh();
	}

	/**
	 * The footer is inflated and attached once; tvMessageBox and the progress bar are taken from
	 * it, and if anything throws, the trace is printed and isAddFootView stays false.
	 */
	protected void addFootView() {
		if (!isAddFootView) {
			try {
				loadView = ((Activity)mContext).getLayoutInflater().inflate(
						R.layout.ui_add_more_view, null);
				tvMessageBox = (TextView) loadView.findViewById(R.id.tvMessageBox);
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
	 * Item taps from the adapter carry a CashFlowData, whose t01id is passed to
	 * CashFlowDetailActivity as the "t01id" extra.
	 */
	E_Listener rls = new E_Listener() {

		@Override
		public void demoEvent(E_Event e) {
			cashFlowData = (CashFlowData) e.getObject();
			 i = new Intent();
				i.setClass(mContext, CashFlowDetailActivity.class);
				i.putExtra("t01id", cashFlowData.getT01id());
				startActivity(i);
			System.out.println(cashFlowData.getT01id());
		}

	};

	
	/**
	 * A new MediaPlayer is made on each call and released when the sound ends. prepare() is
	 * synchronous, so this blocks until the default notification sound is ready.
	 */
	private void soundRing(Context context) throws IllegalArgumentException,
			SecurityException, IllegalStateException, IOException {
		MediaPlayer mp = new MediaPlayer();
		mp.reset();
		mp.setDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		mp.prepare();
		// Releasing in the completion listener frees each player after its single play.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();

	}
}
