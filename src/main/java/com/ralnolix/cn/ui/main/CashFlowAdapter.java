/*
 * Adapter for a list that mixes date headers with payment records; each item is a
 * PinnedSectionBean holding a CashFlowData.
 */
package com.ralnolix.cn.ui.main;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.logic.response.cashflow.CashFlowData;
import com.ralnolix.cn.ui.uicomponent.pinnedsectionrefreshlistview.PinnedSectionBean;
import com.ralnolix.cn.util.E_Adapter;

import java.util.List;

/**
 * Payment records under date headers. A header shows its date; a record shows its time and amount
 * and raises "convertView" with its CashFlowData when tapped.
 */
public class CashFlowAdapter extends E_Adapter<PinnedSectionBean> {

	public CashFlowAdapter(Context context, List<PinnedSectionBean> list) {
		super(context, list);
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts are declared, so the list only hands back a recycled view of the item's own
		// kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Headers are type 1 and records are type 0; the value must stay below getViewTypeCount.
		return getItem(position).isSection() ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CashFlowData data = getItem(position).getCashFlowData();
		if (getItem(position).isSection()) {
			convertView = row(convertView, R.layout.cash_flow_item_header, parent);
			((TextView) convertView).setText(PinnedSectionBean.getDate(data));
			return convertView;
		}
		// Cutting the first 11 characters of yyyy-MM-dd HH:mm:ss drops the date and the space,
		// which leaves HH:mm:ss.
		convertView = row(convertView, R.layout.cash_flow_item, parent);
		((TextView) convertView.findViewById(R.id.txt_time)).setText(data.getDdCreateDate()
				.substring(11));
		((TextView) convertView.findViewById(R.id.txt_amount)).setText("¥" + data.getAmount());
		raise(convertView, "convertView", data);
		return convertView;
	}
}
