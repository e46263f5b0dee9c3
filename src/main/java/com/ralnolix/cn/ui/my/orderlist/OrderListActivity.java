/*
 * Shows the user's orders as a paged list filtered by one of four tabs, and sends each row action
 * to another screen or to a confirmation dialog. InitData asks for page pageNo of the current type
 * and hands allNewsHandler to StartNetRequest. The handler merges each page into list and calls
 * addReplaceData, which builds the list view and adapter on first use and re-arms paging. Tab
 * clicks, pull-to-refresh and a result code of 888 all reset shuaxin, last and pageNo before
 * calling InitData, so the next reply replaces the list rather than extending it. Scrolling to the
 * final row bumps pageNo and loads the next page until a reply reports the last one.
 */
package com.ralnolix.cn.ui.my.orderlist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.order.OrderRoomData;
import com.ralnolix.cn.logic.response.order.OrderRoomPage;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.ms_reserve.ReserveDetailActivity;
import com.ralnolix.cn.ui.ms_reserve.order.OrderDetailActivity;
import com.ralnolix.cn.ui.my.release.ReleaseNewActivity;
import com.ralnolix.cn.ui.uicomponent.MyListView;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;
import com.ralnolix.cn.util.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends ProgressActivity for StartNetRequest and DismissDialog, and handles the back arrow and
 * the four tab headers itself through onClick.
 */
public class OrderListActivity extends ProgressActivity implements View.OnClickListener {

	private MyListView listView;
	/**
	 * Rows shared with the adapter; handler cases change this list in place and then refresh the
	 * adapter.
	 */
	private List<OrderRoomData> list;
	/**
	 * Set before reloading page 0 so that the next page reply clears list before merging.
	 */
	boolean shuaxin = false;
	/**
	 * True from the bottom-of-list scroll until the page reply is merged or fails, so only one
	 * page request is pending at a time.
	 */
	boolean isLoadingMore = false;
	/**
	 * Tracks whether loadView is attached as the list footer, so the footer is added and removed
	 * at most once.
	 */
	boolean isAddFootView = false;
	/**
	 * Holds getTotalPages from the latest page reply.
	 */
	private int totalCount = 0;
	private View loadView;
	private TextView titleText;
	private ProgressBar loadMoreProgressbar;
	private ImageView back;
	private OrderListAdapter orderListAdapter;
	private RelativeLayout fullOrderRlt;
	private RelativeLayout pendingPaymentRlt;
	private RelativeLayout notTravelRlt;
	private RelativeLayout commentRlt;
	private View title_view1;
	private View title_view2;
	private View title_view3;
	private View title_view4;
	private LinearLayout linearLayout_loading_ptv;
	private String source;
	private RelativeLayout noNews;
	private List<String> imgs;
	Intent i;
	private OrderRoomPage orderRoomPage;
	private OrderRoomData orderRoomData;
	private Context mContext;
	Dialog alertDialog;
	Button btnSure;
	Button btnCancel;
	TextView dialogTitleTxt;
	TextView dialogMsgTxt;
	TextView agreementTxt;
	private int pageNo = 0;// 访问第几页，0表示第一页
	private boolean last=false;//true说明是最后一页
	/**
	 * Order filter sent with each page request; the tabs set it to all, create, travel or comment,
	 * and the launching intent may pass it under the "type" extra.
	 */
	String type="all";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.order_list);
		linearLayout_loading_ptv = (LinearLayout) findViewById(R.id.linearLayout_loading_ptv);
		list = new ArrayList<OrderRoomData>();
		noNews=(RelativeLayout)findViewById(R.id.no_news_text);
		// A launching intent may choose the starting tab; without extras the default all is kept.
		if (getIntent().getExtras() != null) {
			type = getIntent().getExtras().getString("type");
		}
		// InitView reads type to highlight a tab, so type must be set before it runs.
		InitView();
		InitData();
	}

	public void InitView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText("全部订单");
		fullOrderRlt = (RelativeLayout) findViewById(R.id.rlt_full_order);
		pendingPaymentRlt = (RelativeLayout) findViewById(R.id.rlt_pending_payment);
		notTravelRlt = (RelativeLayout) findViewById(R.id.rlt_not_travel);
		commentRlt = (RelativeLayout) findViewById(R.id.rlt_comment);
		fullOrderRlt.setOnClickListener(this);
		pendingPaymentRlt.setOnClickListener(this);
		notTravelRlt.setOnClickListener(this);
		commentRlt.setOnClickListener(this);
		title_view1 = findViewById(R.id.title_view1);
		title_view2 = findViewById(R.id.title_view2);
		title_view3 = findViewById(R.id.title_view3);
		title_view4 = findViewById(R.id.title_view4);
		ViewInvisible();
		// Any type other than all, create or travel highlights the fourth tab.
		if (type.equals("all")) {
			title_view1.setVisibility(View.VISIBLE);
		} else if (type.equals("create")) {
			title_view2.setVisibility(View.VISIBLE);
		} else if (type.equals("travel")) {
			title_view3.setVisibility(View.VISIBLE);
		} else {
			title_view4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides all four tab underlines so the caller can then show exactly one.
	 */
	public void ViewInvisible() {
		title_view1.setVisibility(View.INVISIBLE);
		title_view2.setVisibility(View.INVISIBLE);
		title_view3.setVisibility(View.INVISIBLE);
		title_view4.setVisibility(View.INVISIBLE);
	}
	/**
	 * No request goes out while last is true, so loading stops after the final page until a reset
	 * sets last back to false.
	 */
	private void InitData() {
		MyLog.d("json", ""+last+list.size());
		if (!last) {
			/** 全部订单 发起网络请求 **/
			String mRequestTaskEntity =RequestEntityFactory.getInstance().OrderListEntity(pageNo+"",type);
			StartNetRequest(mRequestTaskEntity, 1029,
					allNewsHandler, mContext);
		}

	}

	/**
	 * 消息处理过程
	 */
	public Handler allNewsHandler = new Handler() {
		// Runs for every reply: it first hides the loading panel and progress dialog, then acts on
		// msg.what. Codes 0 to 4 and 100 are failures, 32 carries an OrderRoomPage, and 41 and 44
		// follow a confirmed cancel or delete of orderRoomData.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			linearLayout_loading_ptv.setVisibility(View.GONE);
			DismissDialog();
			// A page that failed is asked for again by the next scroll to the bottom.
			if (isLoadingMore && msg.what < 5) {
				isLoadingMore = false;
				// Undoes the increment made on scroll; e.g. a failed request for page 2 puts
				// pageNo back to 1, so the next scroll asks for page 2 again.
				pageNo--;
				if (isAddFootView) {
					loadMoreProgressbar.setVisibility(View.GONE);
				}
			}
			switch (msg.what) {
			case 0:
				ToastManager.TimeutToast(mContext);
				break;
			case 2:
			case 3:
			case 4:
			case 100:
				ToastManager.ErrorRequestToast(mContext);
				// An error also shows the empty-state view, even when earlier rows are still in
				// list.
				noNews.setVisibility(View.VISIBLE);
				break;
			case 32://全部订单
				orderRoomPage = (OrderRoomPage) msg.obj;
				noNews.setVisibility(View.GONE);
				totalCount = orderRoomPage.getTotalPages();
				last = orderRoomPage.isLast();
				// After a reset (tab, refresh or result 888) the old rows are dropped so this page
				// replaces them.
				if (shuaxin) {
					shuaxin = false;
					list.clear();
				}
				if(isLoadingMore){
				
						// The load-more footer is detached here; addReplaceData attaches it again
						// below if more pages remain.
						removeFootView();
						}
				
				if(last){
					linearLayout_loading_ptv.setVisibility(View.GONE);
				}
				if (listView != null) {
					listView.setVisibility(View.VISIBLE);
				}
				// A first page always replaces list, so a page 0 reply never appends to stale
				// rows, even without shuaxin.
				if (orderRoomPage.isFirst()) {
					if (list != null) {
						list.clear();
						list.addAll(orderRoomPage.getContent());
						addReplaceData();
					} else {
						list = orderRoomPage.getContent();
					}
				} else {
					if (list != null) {
						list.addAll(orderRoomPage.getContent());
						addReplaceData();
					}
				}
				// Makes sure no footer remains once the final page has arrived, including when no
				// load-more led to this reply.
				if(last){
					removeFootView();
				}
				// addReplaceData has already run above, so by this point the adapter normally
				// exists and only needs notifying.
				if (list != null && list.size() != 0) {
					if (orderListAdapter == null) {
						addReplaceData();
					}else{
						orderListAdapter.notifyDataSetChanged();
					}
				}else{
					// An empty result shows the no-orders view in place of the list.
					noNews.setVisibility(View.VISIBLE);
					removeFootView();
				}
				if(!orderRoomPage.isLast()){
				}
				break;
			case 41://取消详情
				// Matches by order number against orderRoomData, the row last acted on through
				// rls.
				for (int i = 0; i < list.size(); i++) {
					if (orderRoomData.getOrderNo()
							.equals(list.get(i).getOrderNo()) ) {
						list.get(i).setStatus("cancel");
					}
				}
				orderListAdapter.refresh(list);
				break;
			case 44://删除订单
				for (int i = 0; i < list.size(); i++) {
					if (orderRoomData.getOrderNo()
							.equals(list.get(i).getOrderNo()) ) {
						list.remove(i);
					}
				}
				orderListAdapter.refresh(list);
				break;
			}
		}

	};
	/**
	 * Receives row actions from the adapter: the event source string picks the action, and the
	 * event object is the row's OrderRoomData. It is kept in orderRoomData for the handler's
	 * cancel and delete cases.
	 */
	E_Listener rls = new E_Listener() {
		@Override
		public void demoEvent(E_Event e) {
			orderRoomData = (OrderRoomData) e.getObject();
			String str = e.getSource().toString();
			if(str.equals("release")){//发表评论
				i = new Intent();
				i.setClass(mContext, ReleaseNewActivity.class);
				i.putExtra("orderRoomData", orderRoomData);
				// onActivityResult acts on the result code, not on this request code: 888 reloads
				// from page 0 and 666 marks the order cancelled.
				startActivityForResult(i, 888);
			}else if(str.equals("pay")){//去支付
				i = new Intent();
				i.setClass(mContext, OrderDetailActivity.class);
				i.putExtra("orderNo", orderRoomData.getOrderNo());
				startActivityForResult(i, 888);
			}
			else if(str.equals("quxiao")){//取消订单
				// Cancel and delete go through a confirmation dialog instead of going straight to
				// a request.
				showDialog("提示","确认取消当前订单?","quxiao",orderRoomData);
			}else if(str.equals("delete")){//删除订单
				showDialog("提示","确认删除当前订单?","delete",orderRoomData);
			}
			else if(str.equals("ok")){//查看民宿
				i = new Intent();
				i.setClass(mContext, ReserveDetailActivity.class);
				i.putExtra("houseSearchData", orderRoomData.getRoom().getHouse());
				startActivity(i);
			}else if(str.equals("convertView")){
				i = new Intent();
				i.setClass(mContext, OrderDetailActivity.class);
				i.putExtra("type", 1);
				i.putExtra("orderNo", orderRoomData.getOrderNo());
				startActivityForResult(i, 888);
			}
		}
	};

	/**
	 * Builds a new confirm dialog on each call. The type argument (quxiao or delete) chooses which
	 * request the confirm button sends, and it shadows the activity's type field.
	 */
	public void showDialog(String title, String msg,
			final String type, final OrderRoomData orderRoomData) {
		alertDialog = new Dialog(mContext, R.style.translucent);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_sure_cancel, null);
		alertDialog.setContentView(view);
		btnSure = (Button) view.findViewById(R.id.btn_sure);
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		dialogTitleTxt = (TextView) view.findViewById(R.id.txt_dialog_title);
		dialogMsgTxt = (TextView) view.findViewById(R.id.txt_dialog_msg);
		agreementTxt = (TextView) view.findViewById(R.id.txt_agreement);
		agreementTxt.setVisibility(View.VISIBLE);
		agreementTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The agreement text is underlined but left hidden in this dialog.
		agreementTxt.setVisibility(View.GONE);
		dialogTitleTxt.setText(title);
		dialogMsgTxt.setText(msg);
		// With setCancelable false and a key listener that consumes nothing, only the two buttons
		// close the dialog.
		alertDialog.setCancelable(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
		btnSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the request starts, and allNewsHandler is the
				// handler passed along with the request.
				alertDialog.dismiss();
				if (type.equals("quxiao")) {
					String mRequestTaskEntity=RequestEntityFactory.getInstance().OrderDetailEntity(orderRoomData.getOrderNo());
					// Both actions send an order-detail entity for the order; only the request id,
					// 1027 or 1042, tells them apart.
					StartNetRequest(mRequestTaskEntity,
							1027,allNewsHandler, mContext);
				} else if (type.equals("delete")) {
					String mRequestTaskEntity=RequestEntityFactory.getInstance().OrderDetailEntity(orderRoomData.getOrderNo());
					StartNetRequest(mRequestTaskEntity, 1042,
							allNewsHandler, mContext);
				}

			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}

	}

	/**
	 * The first call creates the list view, the adapter and their listeners. Every call then
	 * clears isLoadingMore, re-adds the footer while pages remain and refreshes the adapter. The
	 * adapter wraps list itself, so later changes to list reach it through refresh or
	 * notifyDataSetChanged.
	 */
	private void addReplaceData() {
		if (listView == null) {
			listView = (MyListView) findViewById(R.id.message_listview);
			listView.setDividerHeight(20);
			// The adapter gets the type that is current at this first call.
			orderListAdapter = new OrderListAdapter(mContext,list,type);
			linearLayout_loading_ptv.setVisibility(View.GONE);
			if(!last){
				addFootView();
			}
			orderListAdapter.addEListener(rls);
			listView.setAdapter(orderListAdapter);
			listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Waits one second off the main thread, resets paging to page 0 with shuaxin
					// set and starts the request; onPostExecute then closes the pull header.
					new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... params) {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							shuaxin = true;
							last = false;
							pageNo = 0;
							InitData();
							return null;
						}

						protected void onPostExecute(Void result) {
							orderListAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							StaticValues.isShowHeadLoadView = true;
						}
					}.execute(null, null, null);
				}
			});
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					StaticValues.isShowHeadLoadView = false;
					// At the top of the list the header flag is turned back on and the view snaps
					// to row 0.
					if (view.getFirstVisiblePosition() == 0) {
						System.out.println("aaaaaaaaaaaaaaaaaa"
								+"+view.getLastVisiblePosition()"
								+ view.getLastVisiblePosition());
						StaticValues.isShowHeadLoadView = true;
						view.setSelection(0);
					}
					// Reaching the final row starts loading the next page. isLoadingMore blocks
					// repeat requests until addReplaceData clears it after the reply is merged, or
					// the handler does when the request fails.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& !isLoadingMore) {
						// Set before the worker thread starts, so later scroll events do not start
						// a second page request.
						isLoadingMore = true;
						if (isAddFootView) {
							loadMoreProgressbar.setVisibility(View.VISIBLE);
						}
						
						// pageNo is bumped on the worker thread; if the request fails, the handler
						// decrements it again.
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
		// Reaching here means a page was merged, so the next bottom scroll may load again.
		isLoadingMore = false;
		if(!last){
			addFootView();
		}
		orderListAdapter.refresh();
	}

	/**
	 * Inflate or attach failures are only logged and leave isAddFootView false, so a later call
	 * tries again.
	 */
	protected void addFootView() {
		if (!isAddFootView) {

			try {
				loadView = getLayoutInflater().inflate(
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

	/**
	 * The flag changes only if the list view reports that the footer was removed.
	 */
	protected void removeFootView() {

		if (isAddFootView) {
			if (listView.removeFooterView(loadView)) {
				isAddFootView = false;
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rlt_full_order:
			noNews.setVisibility(View.GONE);
			// the list only exists after a successful first load
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			linearLayout_loading_ptv.setVisibility(View.VISIBLE);
			ViewInvisible();
			title_view1.setVisibility(View.VISIBLE);
			type="all";
			shuaxin = true;
			last = false;
			pageNo = 0;
			InitData();
			break;
		case R.id.rlt_pending_payment:
			noNews.setVisibility(View.GONE);
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			linearLayout_loading_ptv.setVisibility(View.VISIBLE);
			ViewInvisible();
			title_view2.setVisibility(View.VISIBLE);
			type = "create";
			last = false;
			shuaxin = true;
			pageNo = 0;
			InitData();
			break;
		case R.id.rlt_not_travel:
			noNews.setVisibility(View.GONE);
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			linearLayout_loading_ptv.setVisibility(View.VISIBLE);
			ViewInvisible();
			title_view3.setVisibility(View.VISIBLE);
			type="travel";
			last = false;
			shuaxin = true;
			pageNo = 0;
			InitData();
			break;
		case R.id.rlt_comment:
			noNews.setVisibility(View.GONE);
			if (listView != null) {
				listView.setVisibility(View.GONE);
			}
			linearLayout_loading_ptv.setVisibility(View.VISIBLE);
			ViewInvisible();
			title_view4.setVisibility(View.VISIBLE);
			type = "comment";
			last = false;
			shuaxin = true;
			pageNo = 0;
			InitData();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 666:
			// Result 666 needs an orderNo extra; matching rows get their room status set to cancel
			// without a reload.
			String orderNo = data.getExtras().getString("orderNo");
			for (int i = 0; i < list.size(); i++) {
				if (orderNo.equals(list.get(i).getOrderNo())) {
					list.get(i).getRoom().setStatus("cancel");
				}
			}
			orderListAdapter.refresh(list);
			break;
		case 888:
			
			// Result 888 reloads the current tab from page 0, replacing the list.
			shuaxin = true;
			last = false;
			pageNo = 0;
			InitData();
			break;
		default:
			break;
		}
		
	}
}
