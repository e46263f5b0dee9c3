// A small stand-in for the flow-layout library, written from its callers (not served by any registry).
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/** Supplies one tag view per item to a TagFlowLayout. */
public abstract class TagAdapter<T> {
	protected List<T> mTagDatas;
	TagFlowLayout layout;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas;
	}

	public abstract View getView(FlowLayout parent, int position, T t);

	/** Rebuilds the tags of the layout this adapter is set on. */
	protected void notifyDataChanged() {
		layout.setAdapter(this);
	}
}
