package com.ralnolix.cn.ui.uicomponent.pinnedsectionrefreshlistview;

import com.ralnolix.cn.logic.response.cashflow.CashFlowData;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the payment list: a date header (section) or a record. A header carries the first
 * record of its date.
 */
public class PinnedSectionBean {
	private final boolean section;
	private final CashFlowData cashFlowData;

	private PinnedSectionBean(boolean section, CashFlowData cashFlowData) {
		this.section = section;
		this.cashFlowData = cashFlowData;
	}

	/**
	 * The page's records, each date's first record preceded by a header, except a date that
	 * continues from lastShown (the last record already listed, or null).
	 */
	public static List<PinnedSectionBean> getData(List<CashFlowData> page, CashFlowData lastShown) {
		List<PinnedSectionBean> beans = new ArrayList<PinnedSectionBean>();
		String date = lastShown == null ? null : getDate(lastShown);
		for (CashFlowData data : page) {
			if (!getDate(data).equals(date)) {
				date = getDate(data);
				beans.add(new PinnedSectionBean(true, data));
			}
			beans.add(new PinnedSectionBean(false, data));
		}
		return beans;
	}

	/** The "yyyy-MM-dd" part of the record's time. */
	public static String getDate(CashFlowData data) {
		return data.getDdCreateDate().substring(0, 10);
	}

	public boolean isSection() {
		return section;
	}

	public CashFlowData getCashFlowData() {
		return cashFlowData;
	}
}
