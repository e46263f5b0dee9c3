package com.ralnolix.cn.logic.response.area;

import java.io.Serializable;

/** One activity: its title, picture and the page it opens. */
public class AreaData implements Serializable {
	private String id;
	private String title;
	private String picture;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getUrl() {
		return url;
	}
}
