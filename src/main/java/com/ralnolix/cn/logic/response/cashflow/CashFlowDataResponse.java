/*
 * The whole reply to request 1014: ExcuteResult's code and description, plus one record in data.
 */
package com.ralnolix.cn.logic.response.cashflow;

import com.ralnolix.cn.logic.response.ExcuteResult;

import java.io.Serializable;

public class CashFlowDataResponse extends ExcuteResult implements Serializable {
	private CashFlowData data;

	public CashFlowData getData() {
		return data;
	}
}
