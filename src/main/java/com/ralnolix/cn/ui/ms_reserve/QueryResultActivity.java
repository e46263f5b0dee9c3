/*
 * Shows paged house search results and lets the user re-query them by sort order, price range and
 * tag keyword. onCreate reads the price bounds, keyword and two day beans from the launching
 * Intent. InitData then sends a search for the current pageNo through StartNetRequest, and the
 * results come back to allNewsHandler. The handler's page case replaces or appends to list and
 * calls addReplaceData, which builds the list view once and wires pull-to-refresh and
 * scroll-to-bottom paging. The shared fields shuaxin, last, pageNo and isLoadingMore decide which
 * page is asked for next and whether list is cleared first; the sorting and screen popups edit the
 * query fields and restart from page 0.
 */
package com.ralnolix.cn.ui.ms_reserve;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.ms_reserve.search.HotAreaData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchPage;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.ralnolix.cn.ui.uicomponent.CasePopRightAdapter;
import com.ralnolix.cn.ui.uicomponent.MyListView;
import com.ralnolix.cn.ui.uicomponent.RangeSeekBar;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;
import com.ralnolix.cn.util.MyLog;
import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the back button, both tab buttons and the controls inside the
 * screen popup, so all of them are routed through onClick by view id.
 */
public class QueryResultActivity extends ProgressActivity implements
        View.OnClickListener {
    private MyListView listView;
    /**
     * Backing list shared with QueryResultAdapter. A first page clears and refills it, and any
     * later page is appended to it.
     */
    private List<HouseSearchData> list;
    private QueryResultAdapter queryResultAdapter;
    private View loadView;
    private TextView noNews;
    private List<String> imgs;
    private ProgressBar loadMoreProgressbar;
    private LinearLayout linearLayout_loading_ptv;
    private Context mContext;
    /**
     * Set before any request that should start over. The page case clears list once when it sees
     * the flag, then resets it to false.
     */
    boolean shuaxin = false;
    /**
     * True while a scroll-triggered next page is in flight. It stops further scroll loads, and it
     * lets the handler roll pageNo back when a code below 5 arrives.
     */
    boolean isLoadingMore = false;
    /**
     * Tracks whether loadView is attached as the list footer, so addFootView never adds it twice
     * and removeFootView only removes it when it is there.
     */
    boolean isAddFootView = false;

    private int totalCount = 0;
    /**
     * Copied from the result's isLast. While it is true InitData sends nothing, so paging stays
     * stopped until a refresh, a sort choice or a confirmed filter sets it back to false.
     */
    private boolean last = false;
    /**
     * Zero-based page index sent with each search. A scroll load increments it first, and a failed
     * load decrements it again.
     */
    private int pageNo = 0;
    private HouseSearchPage houseSearchPage;
    private HouseSearchData houseSearchData;
    private Button btnReset, btnConfirm;
    private TextView txt1, txt2, txt3, txt4, txt5, txt6;
    private TextView titleText;
    private ImageView back, closeImg;

    private RelativeLayout btnNear, btnSeqencing;

    private LinearLayout hotLlt;
    ImageView hotImg;
    private HotTagFlowLayout hotFlowLayout;
    List<HotAreaData> hotAreaDataList;
    HotAdapter hotAdapter;
    private TextView tv;
    private LayoutInflater mInflater;
    Intent intent;

    private LinearLayout areaLlt;
    ImageView areaImg;
    private HotTagFlowLayout areaFlowLayout;
    List<HotAreaData> areaDataList;
    HotAdapter areaAdapter;

    private LinearLayout popBgLlt;

    private RangeSeekBar seekbar2;
    private int maxStr;
    private int minStr;

    private TextView txt_track;

    private RelativeLayout popBgRlt;
    private PopupWindow ipopupwindowSorting, ipopupwindowScreen;
    CasePopRightAdapter casePopRightAdapter;
    ListView lv_year;
    List<Track> track;
    int type;

    /**
     * Query fields passed to HouseSearchEntity on every InitData. When extras are present,
     * onCreate overwrites them with getStringExtra, which yields null for a missing key. The
     * highest price preset leaves priceEnd empty.
     */
    private String priceBegin = "";
    private String priceEnd = "";
    private String keyword = "";
    private String sort = "";
    private String sortType = "";
    private String source;
    /**
     * Day beans taken from the launching Intent and forwarded unchanged to ReserveDetailActivity
     * when a result row is tapped.
     */
    private HotelDayBean start;

    private HotelDayBean end;

    /**
     * Display height in pixels captured in onCreate. showPopSorting passes a sixteenth of it to
     * CasePopRightAdapter, so a height of 1920 gives 120.
     */
    int height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext and list are set before InitData runs, because InitData logs list.size() and
        // passes mContext to StartNetRequest.
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.query_result);
        linearLayout_loading_ptv = (LinearLayout) findViewById(R.id.linearLayout_loading_ptv);

        list = new ArrayList<HouseSearchData>();
        noNews = (TextView) findViewById(R.id.no_news_text);

        height = getWindowManager().getDefaultDisplay().getHeight();

        // The price, keyword and day fields are read only when the Intent carries an extras
        // bundle. Otherwise the empty-string defaults and null day beans stay in place.
        if (getIntent().getExtras() != null) {
            priceBegin = getIntent().getStringExtra("priceBegin");
            priceEnd = getIntent().getStringExtra("priceEnd");
            keyword = getIntent().getStringExtra("keyword");

            start = (HotelDayBean) getIntent().getSerializableExtra("start");
            end = (HotelDayBean) getIntent().getSerializableExtra("end");

        }

        // The title bar, tab buttons and sort options are set up before the first page request
        // goes out.
        InitView();
        InitData();
    }

    /**
     * Wires the back button and both tab buttons to onClick and builds track, the two-row sort
     * list used by the sorting popup. Row 0 starts checked. MyYearItemClickListener relies on this
     * order, mapping position 0 to DESC and position 1 to ASC.
     */
    public void InitView() {

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText("查询结果");

        btnNear = (RelativeLayout) findViewById(R.id.btn_near);
        btnNear.setOnClickListener(this);
        btnSeqencing = (RelativeLayout) findViewById(R.id.btn_seqencing);
        btnSeqencing.setOnClickListener(this);

        txt_track = (TextView) findViewById(R.id.txt_track);

        track = new ArrayList();
        Track t = new Track();
        t.setStr("智能排序");
        t.setCheck(true);
        track.add(t);
        Track t1 = new Track();
        t1.setStr("低价优先");
        track.add(t1);

    }

    /**
     * Builds the search request from the query fields, the location and city in StaticValues, and
     * pageNo, then hands it to StartNetRequest with allNewsHandler as the callback. It is called
     * from the UI thread, from the refresh AsyncTask and from the scroll-load thread. Callers that
     * want a fresh list must clear last first, because nothing is sent while last is true.
     */
    private void InitData() {

        // The flag and the size are concatenated with no separator, so false with 12 items logs
        // "false12".
        MyLog.d("json", "" + last + list.size());

        if (!last) {

            // pageNo goes out as a decimal string, for example "0" for the first page.
            String str = RequestEntityFactory.getInstance()
                    .HouseSearchEntity(keyword, StaticValues.lat, StaticValues.lng, priceBegin, priceEnd, sort, sortType,
                            pageNo + "", StaticValues.cityName);
            StartNetRequest(str,
                    1011, allNewsHandler,
                    mContext);

        }


    }


    // 数据适配器赋值
    private void addReplaceData() {
        // listView doubles as a built-once flag, so everything in this block runs only on the
        // first call. Later calls only clear isLoadingMore, re-attach the footer when more pages
        // remain and refresh the adapter.
        if (listView == null) {
            listView = (MyListView) findViewById(R.id.message_listview);
            listView.setDividerHeight(3);

            queryResultAdapter = new QueryResultAdapter(mContext,
                    list);
            // Hides the initial loading panel once the list has been built.
            linearLayout_loading_ptv.setVisibility(View.GONE);
            MyLog.d("json", "" + last);
            // The footer is added before setAdapter, so it is in place when the adapter is
            // attached.
            if (!last) {
                addFootView();
            }
            // rls receives the adapter's item events and opens the detail screen for the tapped
            // result.
            queryResultAdapter.addEListener(rls);
            listView.setAdapter(queryResultAdapter);
            listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
                // 下拉刷新的方法
                @Override
                public void onRefresh() {
                    // 下拉刷新的数据请求代码重写在这个AsyncTask里面
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The sleep, the reset of shuaxin, last and pageNo, and the page-0
                            // request all happen on the AsyncTask's worker thread. onPostExecute
                            // then runs on the UI thread after InitData has returned.
                            try {// 线程睡眠1000毫秒，让刷新动画看上去明显一些

                                System.out.println("刷新");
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

                        @Override
                        protected void onPostExecute(Void result) {
                            queryResultAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                            // Puts the shared header flag back to true once the refresh completes.
                            // This is the same value the scroll listener sets when the first row
                            // is visible.
                            StaticValues.isShowHeadLoadView = true;
                        }

                    }.execute(null, null, null);

                }
            });


            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {
                    // The flag is cleared on every scroll state change and set again below only
                    // when the list is at its first row.
                    StaticValues.isShowHeadLoadView = false;


                    // When the first visible position is 0, the list snaps fully to the top with
                    // setSelection(0).
                    if (view.getFirstVisiblePosition() == 0) {
                        System.out.println("aaaaaaaaaaaaaaaaaa+view.getLastVisiblePosition()" + view.getLastVisiblePosition());
                        StaticValues.isShowHeadLoadView = true;
                        view.setSelection(0);
                    }
                    // 根据这个来判断listview 是否是最后一行
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)
                            && !isLoadingMore) {
                        // Set before the thread starts so that further scroll state changes cannot
                        // start a second load for the same page.
                        isLoadingMore = true;
                        if (isAddFootView) {
                            loadMoreProgressbar.setVisibility(View.VISIBLE);
                        }

                        new Thread() {
                            public void run() {
                                // The page number is incremented before the request is built. For
                                // example, pageNo 0 becomes 1 and page 1 is requested.
                                pageNo++;
                                InitData();
                            }
                        }.start();

                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }

            });


        }
        // Cleared every time data is applied so the next scroll to the bottom can load again.
        isLoadingMore = false;
        // The page case removes the footer during a load-more, so it is re-attached here whenever
        // more pages remain.
        if (!last) {
            addFootView();
        }


        // Runs on every call, first or later, so the adapter reflects list after each page.
        queryResultAdapter.refresh();

    }

    /**
     * Inflates ui_add_more_view and attaches it as the list footer. The isAddFootView guard
     * prevents duplicates. loadMoreProgressbar is assigned only here, which is why callers check
     * isAddFootView before showing or hiding it. A failure is printed, and the flag stays false.
     */
    protected void addFootView() {
        if (!isAddFootView)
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

    /**
     * The flag is cleared only when removeFooterView reports that it found and removed the view.
     */
    protected void removeFootView() {
        if (isAddFootView) {
            if (listView.removeFooterView(loadView)) {
                isAddFootView = false;
            }
        }
    }

    // Android 7.0 及以上需手动设置高度为锚点下方剩余的屏幕高度
    public static void showAsDropDown(PopupWindow pw, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            pw.setHeight(height);
            pw.showAsDropDown(anchor, xoff, yoff);
        } else {
            pw.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * Dispatches on msg.what for both the search results and the two tag lists. A no-argument
     * Handler binds to the looper of the thread that constructs it, so handleMessage runs on that
     * thread.
     */
    public Handler allNewsHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A page that failed is asked for again by the next scroll to the bottom.
            if (isLoadingMore && msg.what < 5) {
                isLoadingMore = false;
                pageNo--;
                if (isAddFootView) {
                    loadMoreProgressbar.setVisibility(View.GONE);
                }
            }
            switch (msg.what) {
                // Code 0 only shows a toast; the list and the flags other than the load-more
                // rollback above are left untouched.
                case 0:
                    ToastManager.TimeutToast(mContext);
                    break;
                // Even with no data, addReplaceData builds the list so that pull-to-refresh is
                // available to retry. removeFootView runs afterwards because addReplaceData
                // re-attaches the footer whenever last is false.
                case 1:
                    ToastManager.NetWorkErrorToast(mContext);
                    noNews.setVisibility(View.VISIBLE);
                    noNews.setText("网络错误,请下拉刷新..");
                    linearLayout_loading_ptv.setVisibility(View.GONE);
                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }
                    addReplaceData();
                    removeFootView();
                    break;
                // Codes 2, 3, 4 and 100 behave the same way: an error toast plus the no-news text,
                // with the list left as it is.
                case 2:
                    ToastManager.ErrorRequestToast(mContext);
                    noNews.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ToastManager.ErrorRequestToast(mContext);
                    noNews.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ToastManager.ErrorRequestToast(mContext);
                    noNews.setVisibility(View.VISIBLE);
                    break;

                case 20:


                    // Page result. totalCount receives the total page count, and last controls
                    // whether any further pages are requested.
                    houseSearchPage = (HouseSearchPage) msg.obj;
                    noNews.setVisibility(View.GONE);
                    totalCount = houseSearchPage.getTotalPages();
                    last = houseSearchPage.isLast();
                    if (shuaxin) {
                        shuaxin = false;
                        list.clear();
                    }
                    // The footer comes off during a load-more, and addReplaceData below puts it
                    // back if this was not the last page.
                    if (isLoadingMore) {
                        removeFootView();
                    }

                    if (last) {
                        linearLayout_loading_ptv.setVisibility(View.GONE);
                    }

                    if (listView != null) {
                        listView.setVisibility(View.VISIBLE);
                    }

                    // A first page replaces the contents of list, and any other page appends to
                    // it. For example, page 0 with 10 items leaves 10, and page 1 with 10 more
                    // leaves 20. list is created in onCreate, so the null branches only matter if
                    // it is never created.
                    if (houseSearchPage.isFirst()) {//如果是第一页，刷新数据
                        if (list != null) {
                            list.clear();
                            list.addAll(houseSearchPage.getContent());
                            addReplaceData();
                        } else {
                            list = houseSearchPage.getContent();
                        }

                    } else {//如果不是第一页，只需要添加新的数据 刷新即可

                        if (list != null) {
                            list.addAll(houseSearchPage.getContent());
                            addReplaceData();
                        }

                    }
                    // Once the last page has arrived, the footer is removed so that no load-more
                    // spinner remains.
                    if (last) {
                        removeFootView();
                    }

                    // An empty result shows the no-news text and drops the footer. Otherwise the
                    // adapter is built if it does not exist yet, or notified of the change.
                    if (list == null || list.size() == 0) {
                        noNews.setVisibility(View.VISIBLE);
                        removeFootView();
                    } else {
                        if (queryResultAdapter == null) {
                            addReplaceData();
                        } else {
                            queryResultAdapter.notifyDataSetChanged();
                        }
                    }

                    if (!houseSearchPage.isLast()) {
                    }
                    break;
                case 100:
                    ToastManager.ErrorRequestToast(mContext);
                    noNews.setVisibility(View.VISIBLE);
                    break;

                // Hot tag list. hotLlt, hotFlowLayout and mInflater come from ScreenView, and
                // InitHot is only called from showPopScreen after ScreenView has run, so these
                // views exist here. Each tag is inflated from search_txt3. InitArea is called
                // after this case, so the area request is sent only after the hot list has been
                // handled.
                case 39:
                    hotAreaDataList = (List<HotAreaData>) msg.obj;
                    if (!hotAreaDataList.isEmpty()) {
                        hotLlt.setVisibility(View.VISIBLE);

                        hotAdapter = new HotAdapter(hotAreaDataList) {
                            @Override
                            public View getView(FlowLayout parent, int position,
                                                HotAreaData photos) {
                                tv = (TextView) mInflater.inflate(
                                        R.layout.search_txt3, hotFlowLayout,
                                        false);
                                // The checked tag gets tag_bg and every other tag gets
                                // tag_pressed_bg, so a refresh after a tap moves the highlight.
                                if (photos.isCheck()) {
                                    tv.setBackgroundResource(R.drawable.tag_bg);
                                } else {
                                    tv.setBackgroundResource(R.drawable.tag_pressed_bg);
                                }

                                tv.setText(photos.getValue());
                                return tv;
                            }
                        };


                        hotFlowLayout.setAdapter(hotAdapter);

                    }
                    InitArea();
                    break;
                // Area tag list. It follows the same steps as the hot list, against areaLlt and
                // areaFlowLayout, and sends no further request.
                case 40:
                    areaDataList = (List<HotAreaData>) msg.obj;
                    if (!areaDataList.isEmpty()) {
                        areaLlt.setVisibility(View.VISIBLE);
                        areaAdapter = new HotAdapter(areaDataList) {
                            @Override
                            public View getView(FlowLayout parent, int position,
                                                HotAreaData photos) {

                                tv = (TextView) mInflater.inflate(
                                        R.layout.search_txt3, areaFlowLayout, false);
                                if (photos.isCheck()) {
                                    tv.setBackgroundResource(R.drawable.tag_bg);
                                } else {
                                    tv.setBackgroundResource(R.drawable.tag_pressed_bg);
                                }
                                tv.setText(photos.getValue());
                                return tv;

                            }
                        };
                        areaFlowLayout.setAdapter(areaAdapter);

                    }

                    if (!StaticValues.areaStr.isEmpty()) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 点击接口实现跳转
    E_Listener rls = new E_Listener() {
        @Override
        public void demoEvent(E_Event e) {
            houseSearchData = (HouseSearchData) e.getObject();
            if (e.getSource().toString().equals("convertView")) {
                Intent intent = new Intent();
                intent.setClass(mContext, ReserveDetailActivity.class);
                intent.putExtra("source", source);
                intent.putExtra("houseSearchData", houseSearchData);
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                startActivity(intent);
            }

        }

    };

    /**
     * Expanded state of the two tag sections in the screen popup. true means the flow layout is
     * visible, and each arrow click flips it.
     */
    boolean area = true;
    boolean hot = true;

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

            case R.id.img_close:
                ipopupwindowScreen.dismiss();
                break;
            case R.id.back:
                finish();
                break;
            // Each price preset clears all highlights, moves both seekbar thumbs, relabels them
            // and highlights itself. It then stores its bounds as strings; txt2, for example,
            // gives priceBegin "151" and priceEnd "300".
            case R.id.txt1:
                txtReset();
                seekbar2.setValue(0, 150);
                seekbar2.setLeftProgressDescription("￥" + 0);
                seekbar2.setRightProgressDescription("￥" + 150);

                txt1.setBackgroundResource(R.color.txt_bg_color_un);


                priceBegin = "0";
                priceEnd = "150";
                break;
            case R.id.txt2:
                txtReset();
                seekbar2.setValue(151, 300);
                seekbar2.setLeftProgressDescription("￥" + 151);
                seekbar2.setRightProgressDescription("￥" + 300);

                txt2.setBackgroundResource(R.color.txt_bg_color_un);

                priceBegin = "151";
                priceEnd = "300";

                break;
            case R.id.txt3:
                txtReset();
                seekbar2.setValue(301, 450);
                seekbar2.setLeftProgressDescription("￥" + 301);
                seekbar2.setRightProgressDescription("￥" + 450);

                txt3.setBackgroundResource(R.color.txt_bg_color_un);

                priceBegin = "301";
                priceEnd = "450";

                break;
            case R.id.txt4:
                txtReset();
                seekbar2.setValue(451, 600);
                seekbar2.setLeftProgressDescription("￥" + 451);
                seekbar2.setRightProgressDescription("￥" + 600);

                txt4.setBackgroundResource(R.color.txt_bg_color_un);


                priceBegin = "451";
                priceEnd = "600";

                break;
            case R.id.txt5:
                txtReset();
                seekbar2.setValue(601, 1000);
                seekbar2.setLeftProgressDescription("￥" + 601);
                seekbar2.setRightProgressDescription("￥" + 1000);

                txt5.setBackgroundResource(R.color.txt_bg_color_un);

                priceBegin = "601";
                priceEnd = "1000";


                break;
            // The top preset puts both thumbs at 1000 and leaves priceEnd empty, so the request
            // carries only a lower bound value.
            case R.id.txt6:
                txtReset();
                seekbar2.setValue(1000, 1000);
                seekbar2.setLeftProgressDescription("￥" + 1000);
                seekbar2.setRightProgressDescription("￥" + 1000);

                txt6.setBackgroundResource(R.color.txt_bg_color_un);

                priceBegin = "1000";
                priceEnd = "";

                break;

            // Flips the hot section between collapsed and expanded and swaps the arrow image to
            // match.
            case R.id.img_hot_arrow:

                if (hot) {

                    hotImg.setImageResource(R.drawable.up_arrow);
                    hotFlowLayout.setVisibility(View.GONE);
                    hot = false;
                } else {

                    hotImg.setImageResource(R.drawable.dw_arrow);
                    hotFlowLayout.setVisibility(View.VISIBLE);
                    hot = true;

                }
                break;

            case R.id.img_area_arrow:

                if (area) {

                    areaImg.setImageResource(R.drawable.up_arrow);
                    areaFlowLayout.setVisibility(View.GONE);
                    area = false;
                } else {

                    areaImg.setImageResource(R.drawable.dw_arrow);
                    areaFlowLayout.setVisibility(View.VISIBLE);
                    area = true;

                }
                break;
            // Returns the popup to its opening state: no highlighted preset and a full 0 to 1000
            // range. keyword is left as it is.
            case R.id.reset_btn:
                txtReset();
                seekbar2.setValue(0, 1000);
                seekbar2.setLeftProgressDescription("￥" + 0);
                seekbar2.setRightProgressDescription("￥" + 1000);
                priceBegin = "0";
                priceEnd = "1000";

                break;
            // Starts over at page 0, with list cleared when the result arrives. The dismiss
            // listener is removed before dismiss, so the chosen bounds and keyword are kept
            // instead of being restored.
            case R.id.confirm_btn:

                shuaxin = true;
                last = false;
                pageNo = 0;

                InitData();
                ipopupwindowScreen.setOnDismissListener(null);
                ipopupwindowScreen.dismiss();
                break;


            case R.id.btn_near:
                showPopScreen(v);
                break;
            // The two sort labels are rewritten to their defaults before the popup opens, and type
            // is set to 1.
            case R.id.btn_seqencing:
                type = 1;
                track.get(0).setStr("智能排序");
                track.get(1).setStr("低价优先");
                showPopSorting(v);
                break;

            default:
                break;
        }
    }


    /**
     * Writes the given alpha into this activity's window attributes and applies them.
     * LayoutParams.alpha runs from 0 to 1, so 0.5 makes the window half transparent.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((QueryResultActivity) mContext).getWindow()
                .getAttributes();
        lp.alpha = bgAlpha;
        ((QueryResultActivity) mContext).getWindow().setAttributes(lp);
    }

    /**
     * Builds the same HotAreaEntity for the current city as InitHot does; only the code passed to
     * StartNetRequest differs.
     */
    public void InitArea() {

        String str = RequestEntityFactory.getInstance().HotAreaEntity(StaticValues.cityName);
        StartNetRequest(str, 1036, allNewsHandler, mContext);

    }

    public void InitHot() {

        String str = RequestEntityFactory.getInstance().HotAreaEntity(StaticValues.cityName);
        StartNetRequest(str, 1035, allNewsHandler, mContext);

    }

    /**
     * 排序弹出PopWindow
     *
     * @param v
     */
    public void showPopSorting(View v) {
        // Inflates a new sorting view on every open and binds an adapter over track with a row
        // height of height/16. Tapping llt_pop_bg dismisses the popup, and row taps go to
        // MyYearItemClickListener.
        View popupwindow = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_for_sorting, null);
        lv_year = (ListView) popupwindow.findViewById(R.id.lv_year);
        popBgLlt = (LinearLayout) popupwindow.findViewById(R.id.llt_pop_bg);
        popBgLlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ipopupwindowSorting.dismiss();
            }
        });
        casePopRightAdapter = new CasePopRightAdapter(mContext, track,
                height / 16);
        lv_year.setAdapter(casePopRightAdapter);
        ipopupwindowSorting = new PopupWindow(popupwindow,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        ipopupwindowSorting.setBackgroundDrawable(new BitmapDrawable());
        ipopupwindowSorting.setOutsideTouchable(true);
        // 设置此参数获得焦点
        ipopupwindowSorting.setFocusable(true);
        // With a MATCH_PARENT width, getWidth returns -1, so xPos works out to 1/2, which is 0 in
        // integer division.
        int xPos = -ipopupwindowSorting.getWidth() / 2;
        lv_year.setOnItemClickListener(new MyYearItemClickListener());

        showAsDropDown(ipopupwindowSorting, v, xPos, 4);
    }

    // 获取状态栏的高度
    private int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension. It returns 0 when the resource is
        // missing or the lookup throws.
        try {
            Resources resource = getApplication().getResources();
            int resourceId = resource.getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId != 0) {
                return resource.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }

        return 0;

    }

    /**
     * Builds a new screen popup on every open. It clears the static tag selections, wires the
     * controls through ScreenView and starts the hot-then-area tag loading with InitHot. The price
     * fields are reset to 0 and 1000 to match the seekbar's opening range.
     */
    public void showPopScreen(View v) {
        View popupwindow = LayoutInflater.from(this).inflate(
                R.layout.popupwindow_for_screen, null);

        StaticValues.hotStr.clear();
        StaticValues.areaStr.clear();
        ScreenView(popupwindow);
        InitHot();

        // Snapshot of the query that produced the visible list. For example, a list filtered to
        // 151–300 goes back to 151–300 if the popup is closed without confirming.
        final String shownBegin = priceBegin, shownEnd = priceEnd, shownKeyword = keyword;
        priceBegin = "0";
        priceEnd = "1000";

        ipopupwindowScreen = new PopupWindow(popupwindow,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ipopupwindowScreen.setBackgroundDrawable(new BitmapDrawable());
        ipopupwindowScreen.setOutsideTouchable(true);
        // 设置此参数获得焦点
        ipopupwindowScreen.setFocusable(true);
        // Closed without confirming: later pages keep the bounds and keyword of the shown list.
        ipopupwindowScreen.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                priceBegin = shownBegin;
                priceEnd = shownEnd;
                keyword = shownKeyword;
            }
        });
        // Gives 0 for the same reason as in showPopSorting.
        int xPos = -ipopupwindowScreen.getWidth() / 2;

        showAsDropDown(ipopupwindowScreen, v, xPos, 4);
    }


    /**
     * Binds every popup control either to onClick or to its own listener. mInflater is set here
     * because the tag adapters in the handler inflate from it.
     */
    public void ScreenView(View popupwindow) {
        mInflater = LayoutInflater.from(this);

        closeImg = (ImageView) popupwindow.findViewById(R.id.img_close);
        closeImg.setOnClickListener(this);

        txt1 = (TextView) popupwindow.findViewById(R.id.txt1);
        txt2 = (TextView) popupwindow.findViewById(R.id.txt2);
        txt3 = (TextView) popupwindow.findViewById(R.id.txt3);
        txt4 = (TextView) popupwindow.findViewById(R.id.txt4);
        txt5 = (TextView) popupwindow.findViewById(R.id.txt5);
        txt6 = (TextView) popupwindow.findViewById(R.id.txt6);

        txt1.setOnClickListener(this);
        txt2.setOnClickListener(this);
        txt3.setOnClickListener(this);
        txt4.setOnClickListener(this);
        txt5.setOnClickListener(this);
        txt6.setOnClickListener(this);

        hotLlt = (LinearLayout) popupwindow.findViewById(R.id.llt_hot);

        hotImg = (ImageView) popupwindow.findViewById(R.id.img_hot_arrow);
        hotImg.setOnClickListener(this);

        hotFlowLayout = (HotTagFlowLayout) popupwindow.findViewById(R.id.flowlayout_hot);
        hotFlowLayout.setOnTagClickListener(new HotTagFlowLayout.OnTagClickListener() {


            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Sets keyword to the tapped tag's value and marks only that tag as checked, then
                // redraws the tags. The hot and area sections both write keyword, so the last tap
                // in either section wins, while the check mark in the other section stays.
                keyword = hotAreaDataList.get(position).getValue();
                for (int i = 0; i < hotAreaDataList.size(); i++) {
                    if (position == i) {
                        hotAreaDataList.get(i).setCheck(true);
                    } else {
                        hotAreaDataList.get(i).setCheck(false);
                    }
                }

                hotAdapter.refresh(hotAreaDataList);

                return true;
            }
        });

        areaLlt = (LinearLayout) popupwindow.findViewById(R.id.llt_area);

        areaImg = (ImageView) popupwindow.findViewById(R.id.img_area_arrow);
        areaImg.setOnClickListener(this);

        areaFlowLayout = (HotTagFlowLayout) popupwindow.findViewById(R.id.flowlayout_area);
        areaFlowLayout.setOnTagClickListener(new HotTagFlowLayout.OnTagClickListener() {


            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Same selection rule as the hot tags, applied to areaDataList.
                keyword = areaDataList.get(position).getValue();
                for (int i = 0; i < areaDataList.size(); i++) {
                    if (position == i) {
                        areaDataList.get(i).setCheck(true);
                    } else {
                        areaDataList.get(i).setCheck(false);
                    }
                }
                areaAdapter.refresh(areaDataList);

                return true;
            }
        });

        btnReset = (Button) popupwindow.findViewById(R.id.reset_btn);
        btnReset.setOnClickListener(this);
        btnConfirm = (Button) popupwindow.findViewById(R.id.confirm_btn);
        btnConfirm.setOnClickListener(this);

        seekbar2 = (RangeSeekBar) popupwindow.findViewById(R.id.seekbar2);

        seekbar2.setValue(0, 1000);
        seekbar2.setLeftProgressDescription("￥" + 0);
        seekbar2.setRightProgressDescription("￥" + 1000);

        seekbar2.setOnRangeChangedListener(new RangeSeekBar.OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {

                // Only changes flagged as coming from the user update the labels and bounds. The
                // float values are truncated by the int cast, so 250.7 becomes "250".
                if (isFromUser) {

                    seekbar2.setLeftProgressDescription("￥" + (int) min);
                    seekbar2.setRightProgressDescription("￥" + (int) max);

                    priceBegin = (int) min + "";
                    priceEnd = (int) max + "";


                }


            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });


    }

    /**
     * Clears the selected-preset background on all six price presets; every preset click runs this
     * before it highlights itself.
     */
    public void txtReset() {

        txt1.setBackgroundResource(R.color.txt_bg_color);
        txt2.setBackgroundResource(R.color.txt_bg_color);
        txt3.setBackgroundResource(R.color.txt_bg_color);
        txt4.setBackgroundResource(R.color.txt_bg_color);
        txt5.setBackgroundResource(R.color.txt_bg_color);
        txt6.setBackgroundResource(R.color.txt_bg_color);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case 666://筛选


                pageNo = 0;
                shuaxin = true;
                // Bounds come from the "minStr" and "maxStr" extras of the returned Intent.
                priceBegin = data.getStringExtra("minStr");
                priceEnd = data.getStringExtra("maxStr");
                InitData();

                break;
            case 777://排序
                pageNo = 0;
                shuaxin = true;

                Bundle s = data.getExtras();
                sortType = s.getString("sortType");
                InitData();
                break;
            case 888:
                shuaxin = true;
                pageNo = 0;
                InitData();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Position 0 selects DESC and position 1 selects ASC. Either one updates the check marks and
     * the tab label and restarts paging from page 0. The popup is dismissed for any position.
     */
    class MyYearItemClickListener implements AdapterView.OnItemClickListener {

        public MyYearItemClickListener() {
            super();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (position) {
                case 0:
                    shuaxin = true;
                    last = false;
                    pageNo = 0;
                    track.get(0).setCheck(true);
                    track.get(1).setCheck(false);
                    sortType = "DESC";
                    txt_track.setText("智能排序");
                    InitData();
                    break;
                case 1:
                    shuaxin = true;
                    last = false;
                    track.get(1).setCheck(true);
                    track.get(0).setCheck(false);
                    txt_track.setText("低价优先");
                    pageNo = 0;
                    sortType = "ASC";
                    InitData();
                    break;

                default:
                    break;
            }

            ipopupwindowSorting.dismiss();
        }

    }

    /**
     * Label and check state for one sort row. Rows are kept in track and handed to
     * CasePopRightAdapter.
     */
    public class Track {

        String str;
        boolean isCheck = false;

        public String getStr() {
            return str;
        }

        public void setStr(String str) {
            this.str = str;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }

}
