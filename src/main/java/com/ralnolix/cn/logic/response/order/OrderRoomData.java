/*
 * One order, as replies 1026 and 1028 return it and as each element of the 1029 page; it is
 * Serializable, and so are its nested room and Occupants.
 */
package com.ralnolix.cn.logic.response.order;

import com.ralnolix.cn.logic.response.ms_reserve.HouseRoomData;

import java.io.Serializable;
import java.util.List;

/**
 * An order; status is create, travel, comment, finish or cancel. begin and end are yyyy-M-d.
 */
public class OrderRoomData implements Serializable {
	private String orderNo;
	private String status;
	/**
	 * The booked room, with its house nested inside as HouseRoomData holds it.
	 */
	private HouseRoomData room;
	private String begin;
	private String end;
	private int rooms;
	private int cost;
	private String phone;
	private List<Occupants> occupants;

	public String getOrderNo() {
		return orderNo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public HouseRoomData getRoom() {
		return room;
	}

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}

	public int getRooms() {
		return rooms;
	}

	public int getCost() {
		return cost;
	}

	public String getPhone() {
		return phone;
	}

	public List<Occupants> getOccupants() {
		return occupants;
	}
}
