/*
 * Extends ExcuteResult with one PreviewData payload, which stays null until setResult is called.
 */
package com.ralnolix.cn.logic.response.order;

import com.ralnolix.cn.logic.response.ExcuteResult;

public class PreviewResponse  extends ExcuteResult{
	private PreviewData result;

	public PreviewData getResult() {
		return result;
	}

	public void setResult(PreviewData result) {
		this.result = result;
	}
	
	
}
