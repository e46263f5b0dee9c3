package com.ralnolix.cn.logic.response.order;

import java.io.Serializable;

/** One night of a preview: its date and room price. */
public class PreviewListData implements Serializable {
	private String date;
	private int price;

	public String getDate() {
		return date;
	}

	public int getPrice() {
		return price;
	}
}
