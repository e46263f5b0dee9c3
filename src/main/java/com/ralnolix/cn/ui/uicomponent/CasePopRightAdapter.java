/*
 * Adapter over the Track list of QueryResultActivity, drawing each entry as a plain TextView of
 * fixed height rather than an inflated layout.
 */
package com.ralnolix.cn.ui.uicomponent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.ui.ms_reserve.QueryResultActivity;

import java.util.List;

/**
 * Rows of the sorting popup: each choice's label, the checked one in the title colour with a ✓.
 */
public class CasePopRightAdapter extends BaseAdapter {
	private Context mContext;
	private List<QueryResultActivity.Track> list;
	private int rowHeight;

	public CasePopRightAdapter(Context context, List<QueryResultActivity.Track> list, int rowHeight) {
		mContext = context;
		this.list = list;
		this.rowHeight = rowHeight;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh TextView is made on every call. Its height comes from the constructor, and the
		// left padding is a third of it, e.g. 30 px for a 90 px row.
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setPadding(rowHeight / 3, 0, 0, 0);
		QueryResultActivity.Track t = list.get(position);
		tv.setText(t.isCheck() ? t.getStr() + "  ✓" : t.getStr());
		// Colour and tick both follow isCheck, so changing a Track's check and refreshing the
		// adapter is enough to move the tick.
		tv.setTextColor(mContext.getResources().getColor(t.isCheck() ? R.color.title_bg : R.color.text_main));
		return tv;
	}
}
