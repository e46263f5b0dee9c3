/*
 * List adapter for activity rows: each row shows the title and starts loading the picture, then
 * passes the row and its AreaData to raise under "convertView".
 */
package com.ralnolix.cn.ui.area;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.bitmapCache.AsyncImageLoader;
import com.ralnolix.cn.logic.response.area.AreaData;
import com.ralnolix.cn.util.E_Adapter;

import java.util.List;

/**
 * Activities: title and picture of each; a tapped row raises "convertView" with its AreaData.
 */
public class AreaAdapter extends E_Adapter<AreaData> {

	public AreaAdapter(Context context, List<AreaData> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, R.layout.area_item, parent);
		AreaData areaData = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_title)).setText(areaData.getTitle());
		// Passing false skips the cache, so every bind downloads the picture again on a new
		// thread.
		AsyncImageLoader.getInstance(mContext).displayBitmap(mContext,
				(ImageView) convertView.findViewById(R.id.img), areaData.getPicture(), false);
		raise(convertView, "convertView", areaData);
		return convertView;
	}
}
