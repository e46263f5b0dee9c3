/*
 * Gson fills this from a paged reply's result; each subclass fixes T so that Gson knows the
 * element class of content.
 */
package com.ralnolix.cn.logic.response;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged reply; number is 0-based.
 */
public class Page<T> implements Serializable {
	private List<T> content;
	private int totalPages;
	private boolean first;
	private boolean last;
	private int number;

	public List<T> getContent() {
		return content;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public boolean isFirst() {
		return first;
	}

	public boolean isLast() {
		return last;
	}
}
