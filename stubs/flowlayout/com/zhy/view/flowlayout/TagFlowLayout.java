// A small stand-in for the flow-layout library, written from its callers (not served by any registry).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A FlowLayout showing one tag per adapter item; a tap on a tag reports its position. */
public class TagFlowLayout extends FlowLayout {
	private OnTagClickListener listener;

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter adapter) {
		adapter.layout = this;
		removeAllViews();
		for (int i = 0; i < adapter.mTagDatas.size(); i++) {
			final int position = i;
			View v = adapter.getView(this, i, adapter.mTagDatas.get(i));
			v.setOnClickListener(view -> listener.onTagClick(view, position, this));
			addView(v);
		}
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.listener = listener;
	}

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}
}
