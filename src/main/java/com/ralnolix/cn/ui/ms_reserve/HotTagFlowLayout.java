package com.ralnolix.cn.ui.ms_reserve;

import android.content.Context;
import android.util.AttributeSet;

import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * The tag layout of the hot-spot and district sections in the screening popup.
 */
public class HotTagFlowLayout extends TagFlowLayout {

	public HotTagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
