/*
 * Home screen: a search field, buttons for booking and orders, and two tabs over one container.
 * Both fragments are added in one transaction, and showTab shows one and hides the other, so
 * switching tabs keeps each fragment alive with its state. The booking button opens SearchActivity
 * for a result, which in turn opens QueryResultActivity.
 */
package com.ralnolix.cn.ui.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.ui.area.AreaFragment;
import com.ralnolix.cn.ui.area.CashFlowFragment;
import com.ralnolix.cn.ui.ms_reserve.QueryResultActivity;
import com.ralnolix.cn.ui.ms_reserve.hotelcalendar.bean.HotelDayBean;
import com.ralnolix.cn.ui.ms_reserve.search.SearchActivity;
import com.ralnolix.cn.ui.ms_reserve.search.TitleSearchActivity;
import com.ralnolix.cn.ui.my.orderlist.OrderListActivity;

/**
 * The start: a search bar, 民宿预订 and 我的订单, and two tabs (activities, payment records). Both
 * fragments are created at once, so the payment records' PUSH receiver listens from the start.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private TextView searchTxt, areaTab, cashFlowTab;
	private Fragment areaFragment, cashFlowFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		InitView();
	}

	public void InitView() {
		searchTxt = (TextView) findViewById(R.id.txt_search);
		searchTxt.setOnClickListener(this);
		findViewById(R.id.btn_reserve).setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		areaTab = (TextView) findViewById(R.id.tab_area);
		areaTab.setOnClickListener(this);
		cashFlowTab = (TextView) findViewById(R.id.tab_cash_flow);
		cashFlowTab.setOnClickListener(this);
		areaFragment = new AreaFragment();
		cashFlowFragment = new CashFlowFragment();
		// Both fragments go into main_content, stacked; without the hide in showTab, both would be
		// visible.
		getFragmentManager().beginTransaction().add(R.id.main_content, areaFragment)
				.add(R.id.main_content, cashFlowFragment).commit();
		// The activities tab starts selected.
		showTab(areaTab, areaFragment, cashFlowTab, cashFlowFragment);
	}

	private void showTab(TextView tab, Fragment fragment, TextView otherTab, Fragment other) {
		// The selected tab takes title_bg, and the other tab takes text_gray.
		tab.setTextColor(getResources().getColor(R.color.title_bg));
		otherTab.setTextColor(getResources().getColor(R.color.text_gray));
		getFragmentManager().beginTransaction().show(fragment).hide(other).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_search:
			// The search screen receives the field's hint as "titleTxt".
			startActivity(new Intent(this, TitleSearchActivity.class).putExtra("titleTxt",
					searchTxt.getHint().toString()));
			break;
		case R.id.btn_reserve:
			// The request code is 0; onActivityResult checks only the result code.
			startActivityForResult(new Intent(this, SearchActivity.class), 0);
			break;
		case R.id.btn_order:
			startActivity(new Intent(this, OrderListActivity.class).putExtra("type", "all"));
			break;
		case R.id.tab_area:
			showTab(areaTab, areaFragment, cashFlowTab, cashFlowFragment);
			break;
		case R.id.tab_cash_flow:
			showTab(cashFlowTab, cashFlowFragment, areaTab, areaFragment);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 995 opens the results, using data's "keyword"; any other result does
		// nothing.
		if (resultCode == 995) {
			// The prices are left empty, and the stay runs from afterToday(0) to afterToday(1),
			// the same default that ReserveDetailActivity uses when no dates come with it.
			startActivity(new Intent(this, QueryResultActivity.class)
					.putExtra("keyword", data.getStringExtra("keyword"))
					.putExtra("priceBegin", "").putExtra("priceEnd", "")
					.putExtra("start", HotelDayBean.afterToday(0))
					.putExtra("end", HotelDayBean.afterToday(1)));
		}
	}
}
