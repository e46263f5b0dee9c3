package com.ralnolix.cn.logic.response.cashflow;

import com.ralnolix.cn.logic.response.ExcuteResult;

import java.util.List;

/** A page of payment records; last is true on the final page. */
public class CashFlowResponse extends ExcuteResult {
	private boolean last;
	private List<CashFlowData> data;

	public boolean isLast() {
		return last;
	}

	public List<CashFlowData> getData() {
		return data;
	}
}
