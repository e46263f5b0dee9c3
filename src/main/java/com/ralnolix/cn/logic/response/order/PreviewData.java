/*
 * Serializable holder for a preview result: a nights value kept as text, three integer amounts
 * (sourceCost, discount, cost) and a list of PreviewListData rows, each read and written through
 * plain getters and setters that do no checks or calculation.
 */
package com.ralnolix.cn.logic.response.order;

import java.io.Serializable;
import java.util.List;

public class PreviewData implements Serializable{
	private String nights;
	private int sourceCost;
	private int discount;
    private int cost;
	/**
	 * setList stores the caller's list object and getList returns that same object, so changes
	 * through either reference are shared.
	 */
	private List<PreviewListData> list;
	
	
	public String getNights() {
		return nights;
	}

	public void setNights(String nights) {
		this.nights = nights;
	}

	public int getSourceCost() {
		return sourceCost;
	}

	public void setSourceCost(int sourceCost) {
		this.sourceCost = sourceCost;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public List<PreviewListData> getList() {
		return list;
	}

	public void setList(List<PreviewListData> list) {
		this.list = list;
	}
	
	
}
