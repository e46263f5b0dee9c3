package com.ralnolix.cn.ui.ms_reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.bitmapCache.AsyncImageLoader;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;

import java.util.List;

/** Rows of houses: name, address, lowest price, picture; a tap raises "convertView". */
public class QueryResultAdapter extends BaseAdapter {
	private Context mContext;
	private List<HouseSearchData> list;
	private E_Listener listener;

	public QueryResultAdapter(Context context, List<HouseSearchData> list) {
		mContext = context;
		this.list = list;
	}

	public void addEListener(E_Listener listener) {
		this.listener = listener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.query_result_item, parent, false);
		}
		final HouseSearchData data = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(data.getName());
		((TextView) convertView.findViewById(R.id.txt_address)).setText(data.getAddress());
		((TextView) convertView.findViewById(R.id.txt_price)).setText("￥" + data.getPrice() + "起");
		AsyncImageLoader.getInstance(mContext).displayBitmap(mContext,
				(ImageView) convertView.findViewById(R.id.img), data.getPicture(), false);
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.demoEvent(new E_Event("convertView", data));
			}
		});
		return convertView;
	}
}
