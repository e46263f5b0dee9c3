package com.ralnolix.cn.ui.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnolix.cn.R;
import com.ralnolix.cn.bitmapCache.AsyncImageLoader;
import com.ralnolix.cn.logic.response.area.AreaData;
import com.ralnolix.cn.util.E_Event;
import com.ralnolix.cn.util.E_Listener;

import java.util.List;

/**
 * Activities of the given list (shown as it changes): title and picture of each; a tapped row
 * raises "convertView" with its AreaData.
 */
public class AreaAdapter extends ArrayAdapter<AreaData> {
	private E_Listener listener;

	public AreaAdapter(Context context, List<AreaData> list) {
		super(context, R.layout.area_item, list);
	}

	public void addEListener(E_Listener listener) {
		this.listener = listener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.area_item, parent,
					false);
		}
		final AreaData areaData = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_title)).setText(areaData.getTitle());
		AsyncImageLoader.getInstance(getContext()).displayBitmap(getContext(),
				(ImageView) convertView.findViewById(R.id.img), areaData.getPicture(), false);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.demoEvent(new E_Event("convertView", areaData));
			}
		});
		return convertView;
	}
}
