/*
 * Lets the user pick a search keyword, returns it to the caller as the "keyword" extra with result
 * code 995, and then finishes. On start it loads three tag sections in a chain: hot areas, then
 * recommended words, then recommended places. Each reply goes through mHandler, which appends the
 * values to a shared static list in StaticValues and binds that list to a TagFlowLayout. Typing
 * asks for completions, which show in a popup list under the title view, and a wait popup stays up
 * until mHandler gets its next message. Each nonblank pick is moved to the front of
 * StaticValues.historyStr, which outlives this screen.
 */
package com.ralnolix.cn.ui.ms_reserve.search;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.ms_reserve.search.HotAreaData;
import com.ralnolix.cn.logic.response.ms_reserve.search.WordsData;
import com.ralnolix.cn.ui.ProgressActivity;
import com.ralnolix.cn.ui.uicomponent.CustomPopupWindow;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener (section arrows, back, clear history) and editor-action listener
 * (the keyboard search key).
 */
public class SearchActivity extends ProgressActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = "SearchActivity";
    private Context mContext;
    private EditText searchEdit;
    private TextView backTxt;
    private PublishSubject<String> mPublishSubject;
    private CompositeDisposable mCompositeDisposable;
    private ArrayAdapter mAdapter;
    private ListView searchLv;
    List<HotAreaData> areaDataList;
    /**
     * Backs mAdapter, so changing this list and calling notifyDataSetChanged is how the completion
     * popup refreshes.
     */
    private List<String> mSearchList = new ArrayList<>();
    private List<HotAreaData> hotAreaDataList;
    private LayoutInflater mInflater;
    private TagFlowLayout hotFlowLayout;
    private TagFlowLayout areaFlowLayout;
    private TagFlowLayout wordFlowLayout;
    List<WordsData> wordsDataList;
    private TagFlowLayout historySearchFlowLayout;
    /**
     * Holds the most recently inflated tag view; every adapter's getView overwrites it, so it
     * holds no lasting state.
     */
    private TextView tv;
    private CustomPopupWindow mPop;
    /**
     * Selects the branch taken in case 22: 0 fills the recommended-word tags, 1 fills the
     * completion popup.
     */
    private int wordsRoute = 0;
    private CustomPopupWindow waitPop;
    ImageView areaImg, hotImg, historyImg;
    private LinearLayout areaLlt, hotLlt, wordLlt, historyLlt;
    private View titleView;
    Dialog passwordDialog;
    /**
     * Aliases StaticValues.historyStr during reordering; it is the same list object, not a copy.
     */
    List<String> list;
    String cuttedStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        mContext = this;
        mInflater = LayoutInflater.from(this);
        InitView();
        // The reply cases only append to these static lists, so they are emptied first; otherwise
        // reopening the screen would show every tag twice.
        StaticValues.hotStr.clear();
        StaticValues.areaStr.clear();
        StaticValues.wordsStr.clear();
        // Starts a chain: case 39 (hot areas) calls InitWord, and case 22 with wordsRoute 0 calls
        // InitArea, so the three tag sections load one after another through the same handler.
        InitHot();
        // mHandler dismisses waitPop on every message and case 22 uses mPop, so both popups must
        // exist before the first reply is handled.
        initPop();
        initListener();
        historyView();
    }

    /**
     * 获取推荐消费场所列表（消费场所拓展）
     */
    public void InitArea() {
        // Sends with mHandler, so the reply goes through the shared switch. It is the last link of
        // the start-up chain and requests nothing further.
        String json = RequestEntityFactory.getInstance().HotAreaEntity(StaticValues.cityName);
        StartNetRequest(json, 1036, mHandler, mContext);

    }

    /**
     * 获取推荐搜索词（搜索拓展）
     */
    public void InitWord() {
        // Recommended words and completions both use request code 1013 and both reach case 22.
        // The words come back through wordsHandler, which routes them with wordsRoute 0 whatever
        // completions were asked for meanwhile.
        String json = RequestEntityFactory.getInstance().HotAreaEntity("");
        StartNetRequest(json, 1013, wordsHandler, mContext);

    }

    /**
     * 获取热门消费区域
     */
    public void InitHot() {
        // Only the reply cases 39 and 22 request the next section. If any step gets an error
        // message (cases 0–4), the chain stops there and the later sections are never requested.
        String json = RequestEntityFactory.getInstance().HotAreaEntity(StaticValues.cityName);
        StartNetRequest(json, 1035, mHandler, mContext);

    }

    /**
     * 获取补全搜索词（搜索补全）
     */
    public void InitData(String str) {
        // Marks the case-22 replies that reach mHandler as completions for the popup list; the
        // recommended tags come through wordsHandler.
        wordsRoute = 1;
        // Nothing sets wordsRoute back to 0, so after the first keystroke every case-22 reply
        // reaching mHandler directly is treated as a completion list.
        String json = RequestEntityFactory.getInstance().SupplementWordsEntity(str);
        StartNetRequest(json, 1013, mHandler, mContext);

    }


    /**
     * The tag listeners index into the same StaticValues list their adapter was built on, so a tap
     * position maps straight to the tapped text.
     */
    public void InitView() {

        backTxt = (TextView) findViewById(R.id.txt_back);
        backTxt.setOnClickListener(this);

        titleView = findViewById(R.id.view);

        hotLlt = (LinearLayout) findViewById(R.id.llt_hot);
        wordLlt = (LinearLayout) findViewById(R.id.llt_words);
        historyLlt = (LinearLayout) findViewById(R.id.llt_history);
        historyImg = (ImageView) findViewById(R.id.img_history);
        historyImg.setOnClickListener(this);


        areaImg = (ImageView) findViewById(R.id.img_area_arrow);
        areaImg.setOnClickListener(this);

        hotImg = (ImageView) findViewById(R.id.img_hot_arrow);
        hotImg.setOnClickListener(this);
        /**
         * 获取推荐消费场所列表（消费场所拓展）
         */
        areaLlt = (LinearLayout) findViewById(R.id.llt_area);
        areaFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_area);
        areaFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Removes every copy of the picked value from history. The i-- rechecks the same
                // index after the removal shifts the later entries left.
                for (int i = 0; i < StaticValues.historyStr.size(); i++) {
                    if (StaticValues.areaStr.get(position).equals(StaticValues.historyStr.get(i))) {
                        StaticValues.historyStr.remove(i--);
                    }
                }
                list = StaticValues.historyStr;
                // Reversing, appending and reversing again inserts at the front. For [b, a, c]
                // with "a" picked: after removal [b, c], reversed [c, b], appended [c, b, a],
                // reversed [a, b, c].
                Collections.reverse(list);
                list.add(StaticValues.areaStr.get(position));
                Collections.reverse(list);
                StaticValues.historyStr = list;

                // The caller reads the keyword under the "keyword" extra. Result code 995 is
                // shared by every pick path in this screen.
                setResult(995, new Intent().putExtra("keyword", StaticValues.areaStr.get(position)));
                finish();

                return true;
            }

        });

        /**
         * 获取热门消费区域
         */

        hotFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_hot);
        hotFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                for (int i = 0; i < StaticValues.historyStr.size(); i++) {
                    // Same dedupe-and-move-to-front as the area tags, reading from hotStr.
                    if (StaticValues.hotStr.get(position).equals(StaticValues.historyStr.get(i))) {
                        StaticValues.historyStr.remove(i--);
                    }
                }
                list = StaticValues.historyStr;
                Collections.reverse(list);
                list.add(StaticValues.hotStr.get(position));
                Collections.reverse(list);
                StaticValues.historyStr = list;

                setResult(995, new Intent().putExtra("keyword", StaticValues.hotStr.get(position)));
                finish();
                return true;
            }
        });
        /**
         * 获取推荐搜索词（搜索拓展）
         */
        wordFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_words);
        wordFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                for (int i = 0; i < StaticValues.historyStr.size(); i++) {
                    // Same dedupe-and-move-to-front, reading from wordsStr.
                    if (StaticValues.wordsStr.get(position).equals(StaticValues.historyStr.get(i))) {
                        StaticValues.historyStr.remove(i--);
                    }
                }
                list = StaticValues.historyStr;
                Collections.reverse(list);
                list.add(StaticValues.wordsStr.get(position));
                Collections.reverse(list);
                StaticValues.historyStr = list;

                setResult(995, new Intent().putExtra("keyword", StaticValues.wordsStr.get(position)));
                finish();
                return true;
            }
        });
        /**
         * 历史搜索词
         */
        historySearchFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_historical_search);
        historySearchFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The result is set and the keyword is captured before the list changes, because
                // the removal below shifts positions and the old index would then point at another
                // entry.
                setResult(995, new Intent().putExtra("keyword", StaticValues.historyStr.get(position)));
                String keyword = StaticValues.historyStr.get(position);
                for (int i = 0; i < StaticValues.historyStr.size(); i++) {
                    if (keyword.equals(StaticValues.historyStr.get(i))) {
                        StaticValues.historyStr.remove(i--);
                    }
                }
                list = StaticValues.historyStr;
                Collections.reverse(list);
                list.add(keyword);
                Collections.reverse(list);
                StaticValues.historyStr = list;
                finish();
                return true;
            }
        });
        searchEdit = (EditText) findViewById(R.id.edt_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //获取补全搜索词
                if (s.toString().trim().isEmpty()) {
                    Log.d(TAG, "关闭POP");
                    mPop.dismiss();
                } else {
                    // The wait popup stays up until mHandler receives any message, whether a reply
                    // or an error.
                    waitPop.showAsDropDown(titleView, 0, 0);
                    InitData(s.toString());
                }
            }
        });

    }

    private void startSearch(String s) {
        mPublishSubject.onNext(s);
    }

    public void historyView() {

        // The message is queued, so the history tags are bound after onCreate returns, once both
        // popups have been built.
        if (!(StaticValues.historyStr.isEmpty())) {
            mHandler.sendEmptyMessageDelayed(88, 0);
        } else {
            historyLlt.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        searchEdit.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        // Only the keyboard's search action is handled. Returning false for other actions leaves
        // them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Blank input still finishes with code 995, but with an empty keyword, and history is
            // left untouched.
            if (!searchEdit.getText().toString().trim().equals("")) {
                String keyword = searchEdit.getText().toString().trim();
                for (int i = 0; i < StaticValues.historyStr.size(); i++) {
                    if (keyword.equals(StaticValues.historyStr.get(i))) {
                        StaticValues.historyStr.remove(i--);
                    }
                }
                list = StaticValues.historyStr;
                Collections.reverse(list);
                list.add(keyword);
                Collections.reverse(list);
                StaticValues.historyStr = list;
                // Posts a rebuild of the history tags from the reordered list.
                mHandler.sendEmptyMessageDelayed(88, 0);
                setResult(995, new Intent().putExtra("keyword", keyword));
                finish();
            } else {
                setResult(995, new Intent().putExtra("keyword", ""));
                finish();
            }
            // Returning true marks the search action as consumed.
            flag = true;
        }

        return flag;
    }

    private void initPop() {
        mPop = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_search)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setBackgroundAlpha(1.0f)
                .build();

        waitPop = new CustomPopupWindow.Builder(this)
                .setContentView(R.layout.pop_wait_search)
                .setwidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setheight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackgroundAlpha(1.0f)
                .build();

        searchLv = (ListView) mPop.getItemView(R.id.search_list_lv);
        // The raw ArrayAdapter holds mSearchList itself, which is why case 22 clears and refills
        // that list in place instead of replacing it.
        mAdapter = new ArrayAdapter(this, R.layout.search_item, mSearchList);
        searchLv.setAdapter(mAdapter);

        searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moved to the front like every other pick, without a second copy.
                StaticValues.historyStr.remove(mSearchList.get(position));
                StaticValues.historyStr.add(0, mSearchList.get(position));
                mHandler.sendEmptyMessageDelayed(88, 0);
                setResult(995, new Intent().putExtra("keyword", mSearchList.get(position)));
                finish();

            }
        });
    }

    /**
     * True means the section is shown; each arrow tap flips the flag, the icon and the visibility
     * together.
     */
    boolean area = true;
    boolean hot = true;

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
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
            case R.id.txt_back:
                finish();
                break;
            case R.id.img_history:
                // Clears the shared history list itself, so the next time this screen opens it
                // starts with no history. It then rebinds the adapter to the now-empty list and
                // hides the section.
                StaticValues.historyStr.clear();
                historySearchFlowLayout.setAdapter(new TagAdapter<String>(StaticValues.historyStr) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        tv = (TextView) mInflater.inflate(R.layout.search_txt1,
                                historySearchFlowLayout, false);
                        tv.setText(s);
                        return tv;
                    }
                });
                historyLlt.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the recommended words' reply to mHandler's case 22 with wordsRoute 0, then puts back the
     * route of any completions still asked for.
     */
    public Handler wordsHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // handleMessage runs synchronously on this thread, so the temporary route 0 applies
            // only to this one message before the saved route is restored.
            int route = wordsRoute;
            wordsRoute = 0;
            mHandler.handleMessage(msg);
            wordsRoute = route;
        }
    };

    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs for every message, including errors and the history refresh (88), so any reply
            // ends the wait state.
            waitPop.dismiss();
            switch (msg.what) {

                case 0:
                    //网络超时
                    ToastManager.TimeutToast(mContext);
                    break;
                case 1:
                    //没有网络
                    ToastManager.NetWorkErrorToast(mContext);
                    break;

                case 2:
                case 3:
                case 4:
                    //请求异常
                    ToastManager.ErrorRequestToast(mContext);
                    break;

                case 22:
                    // msg.obj is assumed to be a List of WordsData for this case; the route
                    // decides where it goes.
                    wordsDataList = (List<WordsData>) msg.obj;
                    // Route 0 builds the recommended-word tags, then starts the next request in
                    // the chain.
                    if (wordsRoute == 0) {
                        if (!wordsDataList.isEmpty()) {
                            for (int i = 0; i < wordsDataList.size(); i++) {
                                StaticValues.wordsStr.add(wordsDataList.get(i).getValue());
                            }
                        }
                        // The section is shown only when there is at least one word; an empty
                        // reply leaves it in its layout state.
                        if (!StaticValues.wordsStr.isEmpty()) {
                            wordLlt.setVisibility(View.VISIBLE);
                            wordFlowLayout.setAdapter(new TagAdapter<String>(StaticValues.wordsStr) {
                                @Override
                                public View getView(FlowLayout parent, int position, String s) {
                                    tv = (TextView) mInflater.inflate(R.layout.search_txt3,
                                            hotFlowLayout, false);
                                    tv.setText(s);
                                    return tv;
                                }
                            });
                        }
                        // Called even when no words came back, so an empty reply does not stop the
                        // place tags from loading.
                        InitArea();
                    } else {
                        // Completion route: the popup list is replaced with the newest reply, and
                        // an empty reply closes the popup instead of showing an empty list.
                        mSearchList.clear();
                        if (wordsDataList.size() == 0) {
                            mPop.dismiss();
                        } else {
                            for (int i = 0; i < wordsDataList.size(); i++) {
                                mSearchList.add(wordsDataList.get(i).getValue());
                            }
                            mAdapter.notifyDataSetChanged();
                            // Shown under titleView, which is also where the wait popup was
                            // anchored.
                            mPop.showAsDropDown(titleView, 0, 0);
                        }
                    }
                    break;

                case 40:
                    // Appends each place value to areaStr and shows the section only if the list
                    // ends up non-empty. Nothing is requested after this case.
                    areaDataList = (List<HotAreaData>) msg.obj;
                    if (!areaDataList.isEmpty()) {
                        for (int i = 0; i < areaDataList.size(); i++) {
                            StaticValues.areaStr.add(areaDataList.get(i).getValue());
                        }
                    }
                    if (!StaticValues.areaStr.isEmpty()) {
                        areaLlt.setVisibility(View.VISIBLE);
                        areaFlowLayout.setAdapter(new TagAdapter<String>(StaticValues.areaStr) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                tv = (TextView) mInflater.inflate(R.layout.search_txt3,
                                        areaFlowLayout, false);
                                tv.setText(s);
                                return tv;
                            }
                        });
                    }
                    break;
                case 39:
                    // Hot areas arrive first. Their values are appended to hotStr, and the tags
                    // are bound to that same list so tap positions match.
                    hotAreaDataList = (List<HotAreaData>) msg.obj;
                    if (!hotAreaDataList.isEmpty()) {
                        for (int i = 0; i < hotAreaDataList.size(); i++) {
                            StaticValues.hotStr.add(hotAreaDataList.get(i).getValue());
                        }
                    }
                    if (!StaticValues.hotStr.isEmpty()) {
                        hotLlt.setVisibility(View.VISIBLE);
                        hotFlowLayout.setAdapter(new TagAdapter<String>(StaticValues.hotStr) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                tv = (TextView) mInflater.inflate(R.layout.search_txt3,
                                        hotFlowLayout, false);
                                tv.setText(s);
                                return tv;
                            }
                        });
                    }
                    // Called whether or not any hot areas came back, so the chain always moves on
                    // to recommended words.
                    InitWord();
                    break;
                case 88:
                    // Rebuilds the history tags over the whole current StaticValues.historyStr,
                    // with its front entry first.
                    historySearchFlowLayout.setAdapter(new TagAdapter<String>(StaticValues.historyStr) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            tv = (TextView) mInflater.inflate(R.layout.search_txt1,
                                    historySearchFlowLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses both popups so neither popup window outlives the activity.
        mPop.dismiss();
        waitPop.dismiss();
    }
}
