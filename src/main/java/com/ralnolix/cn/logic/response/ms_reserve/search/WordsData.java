/*
 * One suggested word; the result of reply 1013 is read as a list of these.
 */
package com.ralnolix.cn.logic.response.ms_reserve.search;

public class WordsData {
	private String value;

	public String getValue() {
		return value;
	}
}
