package com.ralnolix.cn.logic.response.ms_reserve.search;

/** A hot spot or district; check marks the one picked on screen. */
public class HotAreaData {
	private String value;
	private boolean check;

	public String getValue() {
		return value;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
