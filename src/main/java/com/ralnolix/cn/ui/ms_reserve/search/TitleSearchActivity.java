/*
 * Runs a search screen with a text box and four tag groups: suggested words, hot and area values
 * from network responses, and past searches held in the shared StaticValues.historyStr. onCreate
 * clears the three network-fed static lists and sends the words request. The handler then chains
 * the others: the words result calls InitHot, and the hot result calls InitArea. Choosing a
 * keyword, by tapping any tag or by the keyboard's search action, moves it to the front of the
 * history, opens TitleSearchDetailActivity with a "keyword" extra and finishes this screen.
 * mHandler receives both the network results and the internal messages 77 and 88, which refresh
 * the history tags.
 */
package com.ralnolix.cn.ui.ms_reserve.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.common.StaticValues;
import com.ralnolix.cn.log.ToastManager;
import com.ralnolix.cn.logic.request.RequestEntityFactory;
import com.ralnolix.cn.logic.response.cashflow.CashFlowDataResponse;
import com.ralnolix.cn.logic.response.cashflow.CashFlowResponse;
import com.ralnolix.cn.logic.response.ms_reserve.search.HotAreaData;
import com.ralnolix.cn.logic.response.ms_reserve.search.WordsData;
import com.ralnolix.cn.ui.ProgressActivity;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Collections;
import java.util.List;

public class TitleSearchActivity extends ProgressActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	private TextView backTxt;
	private EditText searchEdit;
	private LinearLayout historyLlt;
	ImageView historyImg;
	private LinearLayout hotLlt;
	private LinearLayout wordsLlt;
	private TagFlowLayout wordsFlowLayout;
	private LinearLayout areaLlt;
	private TagFlowLayout areaFlowLayout;
	ImageView hotImg;
	ImageView areaImg;
	
	/**
	 * Hint shown in the search box. It is also the keyword used when the box is searched while
	 * empty.
	 */
	private String titleTxt;
	private TagFlowLayout hotFlowLayout;
	private TextView tv;
	/**
	 * Always points at StaticValues.historyStr itself, so the reverse and add calls below change
	 * the shared history in place.
	 */
	List<String> list;
	Dialog passwordDialog;
	private TagFlowLayout historySearchFlowLayout;
	private LayoutInflater mInflater;
	private Context mContext;
	
	CashFlowDataResponse cashFlowDataResponse;
	String cuttedStr = "";
	/**
	 * True while the area tags are expanded. Every view starts expanded, so the first arrow tap
	 * collapses it.
	 */
	boolean area = true;
	boolean hot = true;
	CashFlowResponse cashFlow;
	List<HotAreaData> hotDataList;
	List<HotAreaData> areaDataList;
	List<WordsData> wordsDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		// Without extras titleTxt stays null, and InitView turns that into an empty hint.
		if (getIntent().getExtras() != null) {
			titleTxt = getIntent().getExtras().getString("titleTxt");
		}
		InitView();

		// The handler cases append to these static lists. Clearing them here keeps values from an
		// earlier visit to this screen from showing up twice.
		StaticValues.hotStr.clear();
		StaticValues.wordsStr.clear();
		StaticValues.areaStr.clear();
		InitWord();
		initListener();
		historyView();
	}

	public void InitWord() {
		// The words request sends an empty string, while the hot and area requests send
		// StaticValues.cityName.
		String params = RequestEntityFactory.getInstance().HotAreaEntity("");
		StartNetRequest(params, 1013, mHandler,
				mContext);
	}

	public void InitArea() {
		String params = RequestEntityFactory.getInstance().HotAreaEntity(StaticValues.cityName);
		StartNetRequest(params, 1036, mHandler,
				mContext);
	}

	public void InitHot() {
		String params = RequestEntityFactory.getInstance().HotAreaEntity(StaticValues.cityName);
		StartNetRequest(params, 1035, mHandler,
				mContext);
	}

	public void InitData() {
	}

	public void InitView() {

		backTxt = (TextView) findViewById(R.id.txt_back);
		backTxt.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.edt_search);
		searchEdit.setHint(titleTxt == null ? "" : titleTxt);

		hotLlt = (LinearLayout) findViewById(R.id.llt_hot);
		historyLlt = (LinearLayout) findViewById(R.id.llt_history);
		historyImg = (ImageView) findViewById(R.id.img_history);
		historyImg.setOnClickListener(this);

		hotImg = (ImageView) findViewById(R.id.img_hot_arrow);
		hotImg.setOnClickListener(this);

		wordsLlt = (LinearLayout) findViewById(R.id.llt_words);
		wordsFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_words);
		wordsFlowLayout
				.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					public boolean onTagClick(View view, int position,
							FlowLayout parent) {

						// After a removal, i-- makes the loop check the same index again, which
						// now holds the next element. This way adjacent duplicates of the keyword
						// are removed as well.
						for (int i = 0; i < StaticValues.historyStr.size(); i++) {
							if (StaticValues.wordsStr.get(position).equals(StaticValues.historyStr.get(i))) {
								StaticValues.historyStr.remove(i--);
							}
						}
						// Put the keyword at the front of the history
						list = StaticValues.historyStr;
						// Reversing, appending and reversing again inserts at index 0. For
						// example, tapping b with history [a, c] gives [c, a], then [c, a, b],
						// then [b, a, c].
						Collections.reverse(list);
						list.add(StaticValues.wordsStr.get(position));
						Collections.reverse(list);
						StaticValues.historyStr = list;
						
						Intent i = new Intent(mContext, TitleSearchDetailActivity.class);
						i.putExtra("keyword", StaticValues.wordsStr.get(position));
						startActivity(i);
						
						// finish() drops this screen, so going back from the detail screen does
						// not return here.
						finish();
						return true;
					}
				});

		areaLlt = (LinearLayout) findViewById(R.id.llt_area);
		areaImg = (ImageView) findViewById(R.id.img_area_arrow);
		areaImg.setOnClickListener(this);
		areaFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_area);
		areaFlowLayout
				.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					public boolean onTagClick(View view, int position,
							FlowLayout parent) {

						// Same move-to-front steps as the words group, but the keyword comes from
						// areaStr at the tapped position.
						for (int i = 0; i < StaticValues.historyStr.size(); i++) {
							if (StaticValues.areaStr.get(position).equals(StaticValues.historyStr.get(i))) {
								StaticValues.historyStr.remove(i--);
							}
						}
						list = StaticValues.historyStr;
						Collections.reverse(list);
						list.add(StaticValues.areaStr.get(position));
						Collections.reverse(list);
						StaticValues.historyStr = list;
						
						Intent i = new Intent(mContext, TitleSearchDetailActivity.class);
						i.putExtra("keyword", StaticValues.areaStr.get(position));
						startActivity(i);
						
						finish();
						return true;
					}
				});

		hotFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_hot);
		hotFlowLayout
				.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					public boolean onTagClick(View view, int position,
							FlowLayout parent) {
						// Same steps again, with the keyword taken from hotStr.
						for (int i = 0; i < StaticValues.historyStr.size(); i++) {
							if (StaticValues.hotStr.get(position).equals(
									StaticValues.historyStr.get(i))) {
								StaticValues.historyStr.remove(i--);
							}
						}
						list = StaticValues.historyStr;
						Collections.reverse(list);
						list.add(StaticValues.hotStr.get(position));
						Collections.reverse(list);
						StaticValues.historyStr = list;
						
						Intent i = new Intent(mContext, TitleSearchDetailActivity.class);
						i.putExtra("keyword", StaticValues.hotStr.get(position));
						startActivity(i);
						
						finish();
						return true;
					}
				});
		
		historySearchFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_historical_search);
		historySearchFlowLayout
				.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
					public boolean onTagClick(View view, int position,
							FlowLayout parent) {

						// The keyword is read before the loop because removals shift the entries
						// that position refers to.
						String str = StaticValues.historyStr.get(position);
						
						for (int i = 0; i < StaticValues.historyStr.size(); i++) {
							if (str.equals(StaticValues.historyStr.get(i))) {
								StaticValues.historyStr.remove(i--);
							}
						}
						list = StaticValues.historyStr;
						Collections.reverse(list);
						list.add(str);
						Collections.reverse(list);
						StaticValues.historyStr = list;
						
						Intent i = new Intent(mContext, TitleSearchDetailActivity.class);
						i.putExtra("keyword", str);
						startActivity(i);
						
						finish();
						return true;
					}
				});
	}

	public void historyView() {
		// With saved searches, message 77 builds the history tags on a later pass of the message
		// loop. Without any, the history section is hidden.
		if (!StaticValues.historyStr.isEmpty()) {
			mHandler.sendEmptyMessageDelayed(77, 0);
		} else {
			historyLlt.setVisibility(View.GONE);
		}
	}

	private void initListener() {
		searchEdit.setOnEditorActionListener(this);
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// Only the search key is handled and consumed. Other editor actions return false and keep
		// their default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) searchEdit
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			// An empty box searches for the hint, which holds the "titleTxt" extra ("" without it).
			// Like a typed word, the hint moves to the front of the history.
			if(searchEdit.getText().toString().equals("")){
				String hint = searchEdit.getHint().toString();
				StaticValues.historyStr.remove(hint);
				StaticValues.historyStr.add(0, hint);
				mHandler.sendEmptyMessageDelayed(88, 0);
				finish();
			}else{
				// Text made only of spaces takes this branch and is trimmed to an empty string
				// before it goes into the history.
				String str = searchEdit.getText().toString().trim();
				
				for (int i = 0; i < StaticValues.historyStr.size(); i++) {
					if (str.equals(StaticValues.historyStr.get(i))) {
						StaticValues.historyStr.remove(i--);
					}
				}
				list = StaticValues.historyStr;
				Collections.reverse(list);
				list.add(str);
				Collections.reverse(list);
				StaticValues.historyStr = list;
				
				// Message 88 rebuilds the history tags, then reads the box again to pick the
				// keyword and opens the detail screen.
				mHandler.sendEmptyMessageDelayed(88, 0);
				
				// finish() here does not stop message 88, which is still delivered and runs its
				// own launch and finish.
				finish();
			}
			return true;
		}

		return false;
	}
	
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every message, including the internal 77 and
			// 88.
			DismissDialog();
			switch (msg.what) {
			case 0:
				ToastManager.TimeutToast(mContext);
				break;
			case 1:
				ToastManager.NetWorkErrorToast(mContext);
				break;
			case 2:
			case 3:
			case 4:
				ToastManager.ErrorRequestToast(mContext);
				break;
			case 39:
				// msg.obj is cast without a check, and the list it holds must not be null.
				hotDataList = (List<HotAreaData>) msg.obj;
				if (!hotDataList.isEmpty()) {
					for (int i = 0; i < hotDataList.size(); i++) {
						StaticValues.hotStr.add(hotDataList.get(i).getValue());
					}
				}

				// The hot section is made visible only once it holds at least one value.
				if (!StaticValues.hotStr.isEmpty()) {
					hotLlt.setVisibility(View.VISIBLE);
					// The adapter is built over the static list itself, so tag positions line up
					// with hotStr in the click listener.
					hotFlowLayout.setAdapter(new TagAdapter<String>(
							StaticValues.hotStr) {

						@Override
						public View getView(FlowLayout parent, int position,
								String s) {
							tv = (TextView) mInflater.inflate(
									R.layout.search_txt3, hotFlowLayout, false);
							tv.setText(s);
							return tv;
						}
					});
				}
				// Next link in the chain: after the hot result, the area request is sent.
				InitArea();
				break;
			case 22:
				wordsDataList = (List<WordsData>) msg.obj;
				if (!wordsDataList.isEmpty()) {
					for (int i = 0; i < wordsDataList.size(); i++) {
						StaticValues.wordsStr.add(wordsDataList.get(i).getValue());
					}
				}
				if (!StaticValues.wordsStr.isEmpty()) {
					wordsLlt.setVisibility(View.VISIBLE);
					wordsFlowLayout.setAdapter(new TagAdapter<String>(
							StaticValues.wordsStr) {

						@Override
						public View getView(FlowLayout parent, int position,
								String s) {
							tv = (TextView) mInflater.inflate(
									R.layout.search_txt3, hotFlowLayout, false);
							tv.setText(s);
							return tv;
						}
					});
				}
				// After the words result, the hot request is sent.
				InitHot();
				break;
			case 40:
				areaDataList = (List<HotAreaData>) msg.obj;
				if (!areaDataList.isEmpty()) {
					for (int i = 0; i < areaDataList.size(); i++) {
						StaticValues.areaStr.add(areaDataList.get(i).getValue());
					}
				}

				if (!StaticValues.areaStr.isEmpty()) {
					areaLlt.setVisibility(View.VISIBLE);					
					areaFlowLayout.setAdapter(new TagAdapter<String>(
							StaticValues.areaStr) {

						@Override
						public View getView(FlowLayout parent, int position,
								String s) {
							tv = (TextView) mInflater.inflate(
									R.layout.search_txt3, areaFlowLayout, false);
							tv.setText(s);
							return tv;
						}
					});

				}
				// The area result ends the request chain, so no further request is sent.
				break;
			case 13:
				cashFlowDataResponse = (CashFlowDataResponse) msg.obj;
				passwordDialog.dismiss();
				// Returns the response to the caller under result code 999 with the extra
				// "cashFlowDataResponse".
				setResult(999, new Intent().putExtra("cashFlowDataResponse", cashFlowDataResponse));
				finish();
				break;

			case 77:
				// Shows the current history as tags, using the search_txt1 layout, which differs
				// from the other groups.
				historySearchFlowLayout.setAdapter(new TagAdapter<String>(
						StaticValues.historyStr) {

					@Override
					public View getView(FlowLayout parent, int position,
							String s) {
						tv = (TextView) mInflater.inflate(
								R.layout.search_txt1, historySearchFlowLayout, false);
						tv.setText(s);
						return tv;
					}
				});
				break;
			
			case 88:
				
				historySearchFlowLayout.setAdapter(new TagAdapter<String>(
						StaticValues.historyStr) {

					@Override
					public View getView(FlowLayout parent, int position,
							String s) {
						tv = (TextView) mInflater.inflate(
								R.layout.search_txt1, historySearchFlowLayout, false);
						tv.setText(s);
						return tv;
					}
				});
				
				Intent i = new Intent(mContext, TitleSearchDetailActivity.class);
				// Picks the keyword the same way onEditorAction does: the hint if the box is
				// empty, otherwise the text.
				if(searchEdit.getText().toString().equals("")){
					i.putExtra("keyword", searchEdit.getHint().toString());
				}else{
					i.putExtra("keyword", searchEdit.getText().toString());
				}
				startActivity(i);
				
				finish();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_hot_arrow:
			// Each tap flips the group between collapsed (up arrow, tags gone) and expanded (down
			// arrow, tags shown).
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
			// Clears the shared history for every screen that reads StaticValues.historyStr, not
			// only this one.
			StaticValues.historyStr.clear();			
			// A new adapter over the now-empty list removes the old tags before the section is
			// hidden.
			historySearchFlowLayout.setAdapter(new TagAdapter<String>(
					StaticValues.historyStr) {

				@Override
				public View getView(FlowLayout parent, int position,
						String s) {
					tv = (TextView) mInflater.inflate(
							R.layout.search_txt1, historySearchFlowLayout, false);
					tv.setText(s);
					return tv;
				}
			});
			historyLlt.setVisibility(View.GONE);
			break;
		}
	}
}
