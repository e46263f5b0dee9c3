/*
 * A room as read from the result list of reply 1030; it is Serializable, as are the nested house,
 * Photo and Picture, because a room goes whole into the Intent extra "houseRoomData" for
 * OrderActivity.
 */
package com.ralnolix.cn.logic.response.ms_reserve;

import com.ralnolix.cn.logic.response.ms_reserve.search.HouseSearchData;

import java.io.Serializable;
import java.util.List;

/** A room of a house, with its nightly price; status is the order's state when it comes with one. */
public class HouseRoomData implements Serializable {
	private String id;
	private String name;
	private String bedType;
	private String breakfast;
	private String broadband;
	/**
	 * Price in whole units, shown after "￥" on the room row.
	 */
	private int price;
	private String status;
	private HouseSearchData house;
	/**
	 * Each Photo wraps a Picture whose path is kept, matching the reply's nesting.
	 */
	private List<Photo> photos;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBedType() {
		return bedType;
	}

	public String getBreakfast() {
		return breakfast;
	}

	public String getBroadband() {
		return broadband;
	}

	public int getPrice() {
		return price;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public HouseSearchData getHouse() {
		return house;
	}

	public List<Photo> getPhotos() {
		return photos;
	}

	public static class Photo implements Serializable {
		private Picture picture;

		public Picture getPicture() {
			return picture;
		}
	}

	public static class Picture implements Serializable {
		private String path;

		public String getPath() {
			return path;
		}
	}
}
