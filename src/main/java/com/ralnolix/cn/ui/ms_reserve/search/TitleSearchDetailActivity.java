/*
 * Shows search results for a keyword in two tabs, house results and area items, loading them page
 * by page from the network. soure selects the tab. InitData builds the request for that tab's
 * current page and passes it to StartNetRequest with allNewsHandler. The handler's cases 20 and 19
 * merge a HouseSearchPage or AreaPage into the tab's list, and codes 0 to 4 and 100 report
 * failures. addReplaceData wires each list view on first use and redraws it after each page.
 * Searching, switching tabs and pull-to-refresh reset page numbers and flags and call InitData
 * again; rls opens the item a row reports.
 */
package com.ralnolix.cn.ui.ms_reserve.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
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
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchPage;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.area.AreaAdapter;
import com.ralnolix.cn.ui.ms_reserve.QueryResultAdapter;
import com.ralnolix.cn.ui.ms_reserve.ReserveDetailActivity;
import com.ralnolix.cn.ui.uicomponent.MyListView;
import com.ralnolix.cn.ui.uicomponent.webview.WebViewActivity;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;
import com.ralnolix.cn.util.MyLog;

import java.util.ArrayList;
import java.util.List;

public class TitleSearchDetailActivity extends ProgressActivity implements View.OnClickListener, TextView.OnEditorActionListener  {

	private ImageView back ;
	
	private RelativeLayout msReserveRlt,areaRlt,msReserveListRlt,areaListRlt;
	
	private Context mContext;
	
	private View msView,areaView;
	
	private LinearLayout linearLayout_loading_ptv ;
	
	private TextView noNews ;
	
	private MyListView queryListView , areaListView ;
	
	private EditText searchEdit ;
	
	private HouseSearchData houseSearchData ;
	
	private AreaData areaData ;
	
	private QueryResultAdapter queryResultAdapter ;
	
	private List<HouseSearchData> houseSearchDataList ;
	
	private List<AreaData> areaDataList ;
	
	private HouseSearchPage houseSearchPage ;
	
	private AreaPage areaPage ;
	
	/**
	 * 1 means the house tab is shown; InitData, the handler, addReplaceData and the footer methods
	 * treat any other value (set to 2 by onClick) as the area tab, choosing the list, page counter
	 * and flags from it.
	 */
	private int soure = 1 ;
	
	/**
	 * Zero-based page numbers sent as strings; load-more increments one before requesting, and a
	 * failed load-more decrements it again.
	 */
	private int pageNo = 0 , areaPageNo = 0 ;
	
	private AreaAdapter areaAdapter ;
	
	private List<String> imgs ;
	
	/**
	 * The Shuaxin flags make the next page that arrives replace the tab's list. isLoadingMore
	 * blocks a second load-more and is cleared in addReplaceData or when the request fails.
	 * isAddFootView is one flag shared by both lists; a tab switch takes the footer off the old
	 * tab's list.
	 */
	boolean areaShuaxin = false ,queryShuaxin = false ,isLoadingMore=false, isAddFootView=false ;
	
	/**
	 * The one load-more footer, attached to at most one list at a time as tracked by
	 * isAddFootView; addFootView inflates a new one whenever none is attached.
	 */
	private View loadView ;
	
	private String keyword ;
	
	private ProgressBar loadMoreProgressbar ;
	
	/**
	 * Set from each page's getTotalPages(); queryTotalCount is only written to the log.
	 */
	private int areaTotalCount = 0 , queryTotalCount = 0 ;
	
	/**
	 * Copied from each page's isLast(); while set, InitData sends no request for that tab and
	 * addReplaceData adds no footer.
	 */
	private boolean last = false ,arealast = false ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_title_detail);
		mContext = this ;
		// The keyboard stays hidden on open even though the search field is filled from the extra.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		areaDataList = new ArrayList<AreaData>() ;
		houseSearchDataList = new ArrayList<HouseSearchData>() ;
		if (getIntent().getExtras() != null) {
			keyword = getIntent().getExtras().getString("keyword");
		}
		// InitView must run first, because InitData reads the search text from searchEdit.
		InitView();
		InitData();
	}
	
	public void InitView(){
		
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		linearLayout_loading_ptv = (LinearLayout)findViewById(R.id.linearLayout_loading_ptv);
		
		noNews = (TextView)findViewById(R.id.no_news_text);
		
		msReserveRlt = (RelativeLayout)findViewById(R.id.rlt_msreserve);
		msReserveRlt.setOnClickListener(this);
		
		areaRlt = (RelativeLayout)findViewById(R.id.rlt_area);
		areaRlt.setOnClickListener(this);
		
		msReserveListRlt = (RelativeLayout)findViewById(R.id.rlt_list_msreserve);
		
		areaListRlt = (RelativeLayout)findViewById(R.id.rlt_list_area);
		
		// Tab indicators; onClick makes the selected tab's one visible and the other invisible.
		msView = findViewById(R.id.ms_view);
		
		areaView = findViewById(R.id.area_view);
		
		searchEdit = (EditText)findViewById(R.id.edt_search);
		searchEdit.setText(keyword);
		searchEdit.setOnEditorActionListener(this);
	} 
	
	/**
	 * Sends nothing once the tab's last page has arrived, so a further scroll to the bottom
	 * requests nothing.
	 */
	private void InitData(){
		if (soure == 1) {
			if (!last) {
				// The text is read from the field at each call, so a load-more after editing the
				// field asks for the next page of the new text, not the one first searched.
				String parameter = RequestEntityFactory.getInstance()
						.HouseSearchEntity(searchEdit.getText().toString(), StaticValues.lat, StaticValues.lng, "", "", "", "", pageNo+"", "");
				StartNetRequest(parameter,
						1011, allNewsHandler, mContext);
			}
		}else {
			if (!arealast) {
				String parameter = RequestEntityFactory.getInstance()
						.AreaEntity(areaPageNo+"",searchEdit.getText().toString());
				StartNetRequest(parameter,
						1010, allNewsHandler, mContext);
			}
		}
	}
	
	public Handler allNewsHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A page that failed is asked for again by the next scroll to the bottom.
			if (isLoadingMore && msg.what < 5) {
				isLoadingMore = false;
				if (soure == 1) {
					// For example pageNo 2 goes back to 1, so the next load-more increments it to
					// 2 and asks for that page again.
					pageNo--;
				} else {
					areaPageNo--;
				}
				if (isAddFootView) {
					loadMoreProgressbar.setVisibility(View.GONE);
				}
			}
			switch (msg.what) {
			case 0:
				// A timeout only shows a toast; the list and footer stay as they were.
				ToastManager.TimeutToast(mContext);
				break;
			// 没有联网
			case 1:
				ToastManager.NetWorkErrorToast(mContext);

				noNews.setVisibility(View.VISIBLE);
				noNews.setText("网络错误,请下拉刷新..");
				linearLayout_loading_ptv.setVisibility(View.GONE);
				if (soure == 1) {
					if (queryListView != null) {
						queryListView.setVisibility(View.VISIBLE);
					}
				}else{
					if (areaListView != null) {
						areaListView.setVisibility(View.VISIBLE);
					}
				}
				// Wires the current tab's list on first use so pull-to-refresh works after a
				// failed first load; the footer addReplaceData may add is then taken off again.
				addReplaceData();
				removeFootView();
				break;
			// 请求出错
			case 2:
			case 3:
			case 4:
			// These failures only show a toast and the empty text; no list, page number or footer
			// changes, apart from the rollback above for codes 0 to 4.
			case 100:
				ToastManager.ErrorRequestToast(mContext);
				noNews.setVisibility(View.VISIBLE);
				break;

			case 19:
				// A page for the tab that is no longer shown is dropped; the tab reloads when shown.
				if (soure != 2) {
					break;
				}
				areaPage = (AreaPage) msg.obj;
				noNews.setVisibility(View.GONE);
				noNews.setText("暂无相关活动");
				// The tab's area page is read from msg.obj; the refresh flag empties the list
				// before the new rows are merged.
				areaTotalCount = areaPage.getTotalPages();
				arealast = areaPage.isLast();
				if (areaShuaxin) {
					areaShuaxin = false;
					areaDataList.clear();
				}
				// The footer comes off during a load-more, and addReplaceData below puts it back
				// unless this was the last page.
				if (isLoadingMore) {
					removeFootView();
				}
				if (arealast) {
					linearLayout_loading_ptv.setVisibility(View.GONE);
				}
				if (areaListView != null) {
					areaListView.setVisibility(View.VISIBLE);
				}

				// A first page replaces the list and any other page is appended: page 0 with 10
				// rows then page 1 with 10 rows leaves 20 rows.
				if (areaPage.isFirst()) {
					if (areaDataList != null) {
						areaDataList.clear();
						areaDataList.addAll(areaPage.getContent());
						addReplaceData();
					} else {
						areaDataList = areaPage.getContent();
					}
				}
				// 否则不是第一页，说明上拉加载了，在原有基础上添加adapter
				else {
					if (areaDataList != null) {
						areaDataList.addAll(areaPage.getContent());
						addReplaceData();
					}
				}

				if (arealast) {
					removeFootView();
				}

				// With no rows at all the text set above is shown and no footer stays on the list.
				if (areaDataList != null && areaDataList.size() != 0) {
					if (areaAdapter == null) {
						addReplaceData();
					} else {
						areaAdapter.notifyDataSetChanged();
					}
				} else {
					noNews.setVisibility(View.VISIBLE);
					removeFootView();
				}

				if (!areaPage.isLast()) {
				}
				break;
			case 20:
				if (soure != 1) {
					break;
				}
				// Same steps as the area case, using houseSearchDataList, last, queryShuaxin and
				// queryResultAdapter.
				houseSearchPage = (HouseSearchPage) msg.obj;
				noNews.setVisibility(View.GONE);
				noNews.setText("暂无相关民宿");
				queryTotalCount = houseSearchPage.getTotalPages();
				last = houseSearchPage.isLast();
				if (queryShuaxin) {
					queryShuaxin = false;
					houseSearchDataList.clear();
				}
				// As above, the footer is removed here and re-added by addReplaceData if more
				// pages remain.
				if (isLoadingMore) {
					removeFootView();
				}
				if (last) {
					linearLayout_loading_ptv.setVisibility(View.GONE);
				}
				if (queryListView != null) {
					queryListView.setVisibility(View.VISIBLE);
				}

				// First page replaces the rows and later pages append, exactly as in the area
				// case.
				if (houseSearchPage.isFirst()) {
					if (houseSearchDataList != null) {
						houseSearchDataList.clear();
						houseSearchDataList.addAll(houseSearchPage.getContent());
						addReplaceData();
					} else {
						houseSearchDataList = houseSearchPage.getContent();
					}
				}
				// 否则不是第一页，说明上拉加载了，在原有基础上添加adapter
				else {
					if (houseSearchDataList != null) {
						houseSearchDataList.addAll(houseSearchPage.getContent());
						addReplaceData();
					}
				}

				if (last) {
					removeFootView();
				}

				// An empty result shows the text set above and leaves no footer.
				if (houseSearchDataList != null && houseSearchDataList.size() != 0) {
					if (queryResultAdapter == null) {
						addReplaceData();
					} else {
						queryResultAdapter.notifyDataSetChanged();
					}
				} else {
					noNews.setVisibility(View.VISIBLE);
					removeFootView();
				}

				if (!houseSearchPage.isLast()) {
				}
				break;
			}
		}
	};
	
	/**
	 * On the first call for a tab it finds that tab's list view, creates its adapter with rls as
	 * item listener, and installs pull-to-refresh and scroll-to-bottom loading; every call then
	 * clears isLoadingMore, re-adds the footer unless the last page has arrived, and refreshes the
	 * adapter.
	 */
	private void addReplaceData() {

		if (soure == 1) {
			if (queryListView == null) {
				queryListView = (MyListView) findViewById(R.id.query_listview);
				queryListView.setDividerHeight(3);
				queryResultAdapter = new QueryResultAdapter(mContext, houseSearchDataList);
				linearLayout_loading_ptv.setVisibility(View.GONE);

				MyLog.d("json totalcount=", houseSearchDataList.size()
						+ "    " + queryTotalCount);

				// The footer is added before setAdapter, which older ListView versions require for
				// footers to appear.
				if (!last) {
					addFootView();
				}
				queryResultAdapter.addEListener(rls);
				queryListView.setAdapter(queryResultAdapter);
				queryListView
						.setOnRefreshListener(new MyListView.OnRefreshListener() {

							public void onRefresh() {
								// Pull-to-refresh waits one second off the main thread, then flags
								// the list to be cleared, resets to page 0 and requests again;
								// onPostExecute ends the refresh header.
								new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... params) {
										System.out.println("刷新");
										try {
											Thread.sleep(1 * 1000);
										} catch (Exception e) {
											e.printStackTrace();
										}
										queryShuaxin = true;
										last = false;
										pageNo = 0;
										InitData();
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										queryResultAdapter.notifyDataSetChanged();
										queryListView.onRefreshComplete();
										StaticValues.isShowHeadLoadView = true;
									}
								}.execute(null, null, null);
							}
						});

				queryListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Set false while scrolling and true again only when the first row is
						// visible, at which point the list is pinned to the top.
						StaticValues.isShowHeadLoadView = false;
						if (view.getFirstVisiblePosition() == 0) {
							System.out
									.println("aaaaaaaaaaaaaaaaaa+view.getLastVisiblePosition()"
											+ view.getLastVisiblePosition());
							StaticValues.isShowHeadLoadView = true;
							view.setSelection(0);
						}

						// When the last visible index equals getCount() - 1 and no load is
						// running, the next page is requested on a new thread, for example pageNo
						// 0 to 1; isLoadingMore blocks repeats until a page or an error arrives.
						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& isLoadingMore == false) {// 如果最后的可视Item索引等于Adapter中总Item数量-1，说明已经滚动到最后
							isLoadingMore = true;
							if (isAddFootView) {
								loadMoreProgressbar.setVisibility(View.VISIBLE);
							}
							new Thread() {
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
			// Reached after every page, so the next scroll to the bottom can start another
			// load-more.
			isLoadingMore = false;
			if (!last) {
				addFootView();
			}
			// 刷新数据
			queryResultAdapter.refresh();
		}else {
			if (areaListView == null) {
				areaListView = (MyListView) findViewById(R.id.area_listview);
				areaListView.setDividerHeight(3);
				areaAdapter = new AreaAdapter(mContext, areaDataList);
				linearLayout_loading_ptv.setVisibility(View.GONE);
				if (!arealast) {
					addFootView();
				}
				areaAdapter.addEListener(rls);
				areaListView.setAdapter(areaAdapter);
				areaListView
						.setOnRefreshListener(new MyListView.OnRefreshListener() {

							public void onRefresh() {
								new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... params) {
										System.out.println("刷新");
										try {
											Thread.sleep(1 * 1000);
										} catch (Exception e) {
											e.printStackTrace();
										}
										// Same refresh steps as the house list, for the area page
										// counter and flags.
										areaShuaxin = true;
										arealast = false;
										areaPageNo = 0;
										InitData();
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										areaAdapter.notifyDataSetChanged();
										areaListView.onRefreshComplete();
										StaticValues.isShowHeadLoadView = true;
									}
								}.execute(null, null, null);
							}
						});

				areaListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						StaticValues.isShowHeadLoadView = false;
						if (view.getFirstVisiblePosition() == 0) {
							System.out
									.println("aaaaaaaaaaaaaaaaaa+view.getLastVisiblePosition()"
											+ view.getLastVisiblePosition());
							StaticValues.isShowHeadLoadView = true;
							view.setSelection(0);
						}

						if (view.getLastVisiblePosition() == view.getCount() - 1
								&& isLoadingMore == false) {// 如果最后的可视Item索引等于Adapter中总Item数量-1，说明已经滚动到最后
							// Same load-more as the house list: areaPageNo goes up by one, for
							// example 0 to 1, before InitData runs.
							isLoadingMore = true;
							if (isAddFootView) {
								loadMoreProgressbar.setVisibility(View.VISIBLE);
							}
							new Thread() {
								public void run() {
									areaPageNo++;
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
			// As for the house list, clears the load-more guard and restores the footer while more
			// area pages remain.
			isLoadingMore = false;
			if (!arealast) {
				addFootView();
			}
			// 刷新数据
			areaAdapter.refresh();
		}
	}

	// 动态添加一个 加载更多视图
	protected void addFootView() {
		// The footer goes onto whichever list soure selects; if that list view has not been looked
		// up yet the exception is caught and printed, and isAddFootView stays false.
		if (!isAddFootView) {// 首先判断一下 如果成员变量不存在 这个视图，就尝试添加一个进去ListView；
			try {
				loadView = getLayoutInflater().inflate(
						R.layout.ui_add_more_view, null);
				loadMoreProgressbar = (ProgressBar) loadView
						.findViewById(R.id.progressBar_loading);
				if (soure == 1) {
					queryListView.addFooterView(loadView);
				}else{
					areaListView.addFooterView(loadView);
				}
				isAddFootView = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void removeFootView() {
		// Removes from the list soure currently selects, so callers switching tabs must call this
		// before changing soure; the flag is cleared only when the list reports the footer was
		// removed.
		if (isAddFootView) {
			if (soure == 1) {
				if (queryListView.removeFooterView(loadView)) {
					isAddFootView = false;
				}
			}else{
				if (areaListView.removeFooterView(loadView)) {
					isAddFootView = false;
				}
			}
			
		}

	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A search resets page numbers, last-page and refresh flags for both tabs but requests
		// only the shown tab; the other tab reloads when it is selected.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) searchEdit
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			noNews.setVisibility(View.GONE);
			queryShuaxin = true;
			last = false;
			arealast = false;
			areaShuaxin = true;
			pageNo = 0;
			areaPageNo = 0;
			InitData();
			// Returning true consumes the search action so the editor does not handle it further.
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		// Switching tabs takes the footer off the old tab's list and resets the tab's page
		// number and its last and refresh flags.
		case R.id.rlt_msreserve:
			// Must run before soure changes, so the footer comes off the list of the tab being
			// left.
			removeFootView();
			soure = 1 ;
			noNews.setVisibility(View.GONE);
			queryShuaxin = true;
			last = false;
			pageNo = 0;
			msView.setVisibility(View.VISIBLE);
			areaView.setVisibility(View.INVISIBLE);
			msReserveListRlt.setVisibility(View.VISIBLE);
			areaListRlt.setVisibility(View.GONE);
			InitData();
			break;
		case R.id.rlt_area:
			removeFootView();
			soure = 2 ;
			areaShuaxin = true;
			arealast = false;
			areaPageNo = 0;
			noNews.setVisibility(View.GONE);
			msView.setVisibility(View.INVISIBLE);
			areaView.setVisibility(View.VISIBLE);
			msReserveListRlt.setVisibility(View.GONE);
			areaListRlt.setVisibility(View.VISIBLE);
			InitData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shared by both adapters; soure decides how the event's object is cast. House events open
	 * ReserveDetailActivity only when their source reads "convertView", while every area event
	 * opens WebViewActivity with the item's URL under "urlStr".
	 */
	E_Listener rls = new E_Listener() {

		public void demoEvent(E_Event e) {
			Intent i;
			if (soure == 1) {
				houseSearchData = (HouseSearchData) e.getObject();
				if (e.getSource().toString().equals("convertView")) {
					i = new Intent();
					i.setClass(mContext, ReserveDetailActivity.class);
					i.putExtra("houseSearchData", houseSearchData);
					startActivity(i);
				}
			}else{
				areaData = (AreaData) e.getObject();
				i = new Intent(mContext, WebViewActivity.class);
				i.putExtra("urlStr", areaData.getUrl());
				startActivity(i);
			}

		}
	};

}
