/*
 * List adapter for search results: each row shows a house's name, address and "￥price起", loads its
 * picture, and hands the row with its HouseSearchData to raise.
 */
package com.ralnolix.cn.ui.ms_reserve;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.bitmapCache.AsyncImageLoader;
import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;
import com.ralnolix.cn.util.E_Adapter;

import java.util.List;

/** Rows of houses: name, address, lowest price, picture; a tap raises "convertView". */
public class QueryResultAdapter extends E_Adapter<HouseSearchData> {

	public QueryResultAdapter(Context context, List<HouseSearchData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, R.layout.query_result_item, parent);
		HouseSearchData data = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(data.getName());
		((TextView) convertView.findViewById(R.id.txt_address)).setText(data.getAddress());
		((TextView) convertView.findViewById(R.id.txt_price)).setText("￥" + data.getPrice() + "起");
		// Without the cache, every bind downloads and decodes the picture again on its own thread.
		AsyncImageLoader.getInstance(mContext).displayBitmap(mContext,
				(ImageView) convertView.findViewById(R.id.img), data.getPicture(), false);
		raise(convertView, "convertView", data);
		return convertView;
	}
}
