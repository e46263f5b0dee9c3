package com.ralnolix.cn.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: shows the rows of the given list as it changes and raises an E_Event
 * to its E_Listener when a view of a row is tapped.
 */
public abstract class E_Adapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> list;
	private E_Listener listener;

	public E_Adapter(Context context, List<T> list) {
		mContext = context;
		this.list = list;
	}

	public void addEListener(E_Listener listener) {
		this.listener = listener;
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** convertView, or a new row of the layout. */
	protected View row(View convertView, int layout, ViewGroup parent) {
		return convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(layout, parent, false);
	}

	/** A tap on view raises an E_Event of source with object. */
	protected void raise(View view, final String source, final Object object) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.demoEvent(new E_Event(source, object));
			}
		});
	}
}
