package com.ralnolix.cn.ui.ms_reserve;

import com.ralnolix.cn.logic.response.ms_reserve.search.HotAreaData;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

/**
 * Tags of hot spots or districts; the caller draws each one from its check state.
 */
public abstract class HotAdapter extends TagAdapter<HotAreaData> {

	public HotAdapter(List<HotAreaData> datas) {
		super(datas);
	}

	/** Takes the list and redraws the tags of the layout this adapter is set on. */
	public void refresh(List<HotAreaData> datas) {
		mTagDatas = datas;
		notifyDataChanged();
	}
}
