/*
 * Builds each request's JSON body for ProgressActivity.StartNetRequest; every public method only
 * fixes field names and their order, then hands them to entity, which serializes them with one
 * shared Gson.
 */
package com.ralnolix.cn.logic.request;

import com.google.gson.Gson;
import com.ralnolix.cn.logic.response.order.Occupants;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the JSON text of each request sent to the booking server.
 */
public class RequestEntityFactory {
	private static RequestEntityFactory instance;
	private final Gson gson = new Gson();

	/**
	 * There is one instance for the app, and synchronized keeps two threads from both creating it.
	 */
	public static synchronized RequestEntityFactory getInstance() {
		if (instance == null) {
			instance = new RequestEntityFactory();
		}
		return instance;
	}

	/** Pairs of name and value, in order, as one JSON object. */
	private String entity(Object... pairs) {
		// A LinkedHashMap keeps insertion order, so the JSON follows argument order:
		// entity("pageNo", "1", "keyword", "x") gives {"pageNo":"1","keyword":"x"}.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// pairs is read two at a time, so it must hold an even count with a String at each even
		// index; an odd count throws ArrayIndexOutOfBoundsException, and a non-String name throws
		// ClassCastException.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return gson.toJson(map);
	}

	public String AreaEntity(String pageNo, String keyword) {
		return entity("pageNo", pageNo, "keyword", keyword);
	}

	public String HouseSearchEntity(String keyword, String lat, String lng, String priceBegin,
			String priceEnd, String sort, String sortType, String pageNo, String cityName) {
		return entity("keyword", keyword, "lat", lat, "lng", lng, "priceBegin", priceBegin,
				"priceEnd", priceEnd, "sort", sort, "sortType", sortType, "pageNo", pageNo,
				"cityName", cityName);
	}

	public String HotAreaEntity(String cityName) {
		return entity("cityName", cityName);
	}

	public String SupplementWordsEntity(String word) {
		return entity("keyword", word);
	}

	public String HouseRoomEntity(String houseId) {
		return entity("houseId", houseId);
	}

	public String PreviewEntity(String roomId, String begin, String end, String rooms,
			String couponType, List<String> couponIds) {
		// couponIds, a list, becomes a JSON array of strings.
		return entity("roomId", roomId, "begin", begin, "end", end, "rooms", rooms,
				"couponType", couponType, "couponIds", couponIds);
	}

	public String OrderCreateEntity(String roomId, String begin, String end, String rooms,
			String couponType, String phone, List<Occupants> occupants, List<String> couponIds) {
		// occupants becomes an array of objects carrying Occupants' fields id, realname and
		// identityCard.
		return entity("roomId", roomId, "begin", begin, "end", end, "rooms", rooms,
				"couponType", couponType, "phone", phone, "occupants", occupants,
				"couponIds", couponIds);
	}

	public String OrderListEntity(String pageNo, String type) {
		return entity("pageNo", pageNo, "type", type);
	}

	public String OrderDetailEntity(String orderNo) {
		return entity("orderNo", orderNo);
	}

	public String ReleaseEntity(String orderNo, String content) {
		return entity("orderNo", orderNo, "content", content);
	}

	public String OccupantEntity() {
		// With no pairs the map is empty, so the body is {}.
		return entity();
	}

	public String CouponEntity(String roomId) {
		return entity("roomId", roomId);
	}

	public String CashFlowEntity(String pageNo) {
		return entity("pageNo", pageNo);
	}

	public String CashFlowDetailEntity(String t01id) {
		return entity("t01id", t01id);
	}
}
