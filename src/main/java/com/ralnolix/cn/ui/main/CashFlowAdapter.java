package com.ralnolix.cn.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.logic.response.cashflow.CashFlowData;
import com.ralnolix.cn.ui.uicomponent.pinnedsectionrefreshlistview.PinnedSectionBean;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;

import java.util.List;

/**
 * Payment records under date headers, from the given list as it changes. A header shows its date;
 * a record shows its time and amount and raises "convertView" with its CashFlowData when tapped.
 */
public class CashFlowAdapter extends ArrayAdapter<PinnedSectionBean> {
	private E_Listener listener;

	public CashFlowAdapter(Context context, List<PinnedSectionBean> list) {
		super(context, R.layout.cash_flow_item, list);
	}

	public void addEListener(E_Listener listener) {
		this.listener = listener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).isSection() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CashFlowData data = getItem(position).getCashFlowData();
		if (getItem(position).isSection()) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.cash_flow_item_header, parent, false);
			}
			((TextView) convertView).setText(PinnedSectionBean.getDate(data));
			return convertView;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.cash_flow_item,
					parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_time)).setText(data.getDdCreateDate()
				.substring(11));
		((TextView) convertView.findViewById(R.id.txt_amount)).setText("¥" + data.getAmount());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.demoEvent(new E_Event("convertView", data));
			}
		});
		return convertView;
	}
}
