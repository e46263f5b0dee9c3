package com.ralnolix.cn.logic.response;

/**
 * What every reply of the booking server carries: code "0" on success, otherwise the reason in
 * description.
 */
public class ExcuteResult {
	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
