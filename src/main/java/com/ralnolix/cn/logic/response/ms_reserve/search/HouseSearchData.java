/*
 * A house from a search page; ReserveDetailActivity receives it as the extra "houseSearchData",
 * sends its id in request 1030 and shows its name and address, while the result row shows the
 * price as "￥price起".
 */
package com.ralnolix.cn.logic.response.ms_reserve.search;

import java.io.Serializable;

/** A house; price is its lowest room price. */
public class HouseSearchData implements Serializable {
	private String id;
	private String name;
	private String address;
	private String district;
	private String cityName;
	private int price;
	private String picture;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public int getPrice() {
		return price;
	}

	public String getPicture() {
		return picture;
	}
}
