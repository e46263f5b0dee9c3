/*
 * One payment record as Gson reads it; CashFlowDetailActivity shows all six fields, while
 * CashFlowAdapter shows the time part of ddCreateDate and the amount after ¥.
 */
package com.ralnolix.cn.logic.response.cashflow;

import java.io.Serializable;

/** One payment record; ddCreateDate is "yyyy-MM-dd HH:mm:ss". */
public class CashFlowData implements Serializable {
	private String t01id;
	private String ddCreateDate;
	private int amount;
	private String orderNo;
	private String payType;
	private String payer;

	public String getT01id() {
		return t01id;
	}

	public String getDdCreateDate() {
		return ddCreateDate;
	}

	public int getAmount() {
		return amount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getPayType() {
		return payType;
	}

	public String getPayer() {
		return payer;
	}
}
