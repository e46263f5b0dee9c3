/*
 * Stand-in for the booking server, which can't be had: a small in-memory HTTP server that answers
 * every request code the app sends (POST /<code> with the request's JSON) by computing from the seed
 * data in seed.json and from what earlier requests changed, and serves GET /pictures/<name>.
 */
package bookingserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public class BookingServer {
	/** Seed data and pictures, relative to the project root (Maven's working directory). */
	private static final Path HOME = Paths.get("stubs/server");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	private static final Gson GSON = new Gson();
	private final HttpServer http;
	private final JsonObject data;

	/** A request the server turns down: code "1" with this description. */
	private static class Refusal extends RuntimeException {
		Refusal(String description) {
			super(description);
		}
	}

	private BookingServer(HttpServer http, JsonObject data) {
		this.http = http;
		this.data = data;
	}

	public static BookingServer start(int port) throws IOException {
		JsonObject seed = GSON.fromJson(Files.readString(HOME.resolve("bookingserver/seed.json")),
				JsonObject.class);
		BookingServer server = new BookingServer(
				HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), seed);
		server.http.createContext("/", server::handle);
		server.http.start();
		return server;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public JsonObject getData() {
		return data;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("/pictures/")) {
			Path file = HOME.resolve("pictures").resolve(path.substring(10));
			body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			type = "image/png";
		} else {
			JsonObject req = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8), JsonObject.class);
			JsonObject reply;
			try {
				synchronized (data) {
					reply = answer(path.substring(1), req == null ? new JsonObject() : req);
				}
			} catch (Refusal r) {
				reply = result("1", r.getMessage(), null);
			}
			body = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/** The reply to one request, or null for an unknown request code. */
	private JsonObject answer(String code, JsonObject req) {
		String keyword = str(req, "keyword");
		switch (code) {
		case "1010":
			return ok(page(filter("activities", a -> str(a, "title").contains(keyword)), 10,
					num(req, "pageNo"), this::withPicture));
		case "1011":
			return ok(page(search(req), 10, num(req, "pageNo"), h -> h));
		case "1013":
			JsonArray words = new JsonArray();
			for (JsonElement w : data.getAsJsonArray("words")) {
				if (w.getAsString().contains(keyword)) {
					words.add(value(w.getAsString()));
				}
			}
			for (JsonObject h : filter("houses", h -> !keyword.isEmpty()
					&& str(h, "name").contains(keyword))) {
				words.add(value(str(h, "name")));
			}
			return ok(words);
		case "1035":
			return ok(values("hot", str(req, "cityName")));
		case "1036":
			return ok(values("districts", str(req, "cityName")));
		case "1030":
			JsonArray rooms = new JsonArray();
			for (JsonObject h : filter("houses", h -> str(h, "id").equals(str(req, "houseId")))) {
				for (int i = 1; i <= h.getAsJsonArray("rooms").size(); i++) {
					rooms.add(room(str(h, "id") + "-" + i));
				}
			}
			return ok(rooms);
		case "1059":
			return ok(preview(req));
		case "1026":
			JsonObject preview = preview(req);
			JsonObject order = new JsonObject();
			long last = 0;
			for (JsonObject o : filter("orders", o -> true)) {
				last = Math.max(last, Long.parseLong(str(o, "orderNo")));
			}
			order.addProperty("orderNo", String.valueOf(last + 1));
			order.addProperty("status", "create");
			for (String k : new String[] { "roomId", "begin", "end" }) {
				order.addProperty(k, str(req, k));
			}
			order.addProperty("rooms", num(req, "rooms"));
			order.add("cost", preview.get("cost"));
			order.addProperty("phone", str(req, "phone"));
			order.add("occupants", req.has("occupants") ? req.get("occupants") : new JsonArray());
			data.getAsJsonArray("orders").add(order);
			for (JsonObject c : coupons(req)) {
				data.getAsJsonArray("coupons").remove(c);
			}
			return ok(orderView(order));
		case "1028":
			return ok(orderView(order(req)));
		case "1029":
			List<JsonObject> orders = filter("orders", o -> "all".equals(str(req, "type"))
					|| str(o, "status").equals(str(req, "type")));
			Collections.reverse(orders);
			return ok(page(orders, 10, num(req, "pageNo"), this::orderView));
		case "1027":
			return change(req, "create", "cancel", "该订单不能取消");
		case "1042":
			JsonObject gone = order(req);
			if (!str(gone, "status").equals("cancel") && !str(gone, "status").equals("finish")) {
				throw new Refusal("该订单不能删除");
			}
			data.getAsJsonArray("orders").remove(gone);
			return result("0", "删除成功", null);
		case "1033":
			if (str(req, "content").trim().isEmpty()) {
				throw new Refusal("评论内容不能为空");
			}
			return change(req, "comment", "finish", "该订单不能评论");
		case "1031":
			return ok(data.get("occupants"));
		case "1032":
			return ok(data.get("coupons"));
		case "1012":
			List<JsonObject> pays = filter("payments", p -> true);
			pays.sort(Comparator.comparing((JsonObject p) -> str(p, "ddCreateDate")).reversed());
			int from = (num(req, "pageNo") - 1) * 20;
			if (from < 0 || from >= pays.size()) {
				throw new Refusal("暂无记录");
			}
			JsonObject reply = result("0", "成功", null);
			reply.addProperty("last", from + 20 >= pays.size());
			reply.add("data", GSON.toJsonTree(pays.subList(from, Math.min(from + 20, pays.size()))));
			return reply;
		case "1014":
			List<JsonObject> one = filter("payments", p -> str(p, "t01id").equals(str(req, "t01id")));
			if (one.isEmpty()) {
				throw new Refusal("记录不存在");
			}
			JsonObject detail = result("0", "成功", null);
			detail.add("data", one.get(0));
			return detail;
		default:
			return null;
		}
	}

	/** Houses as HouseSearchData (price = lowest room price), filtered and sorted as 1011 asks. */
	private List<JsonObject> search(JsonObject req) {
		String keyword = str(req, "keyword"), city = str(req, "cityName");
		String low = str(req, "priceBegin"), high = str(req, "priceEnd");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject h : filter("houses", h -> true)) {
			JsonObject house = house(h);
			int price = house.get("price").getAsInt();
			if ((str(h, "name") + "|" + str(h, "address") + "|" + str(h, "district")).contains(keyword)
					&& (city.isEmpty() || city.equals(str(h, "cityName")))
					&& (low.isEmpty() || price >= Integer.parseInt(low))
					&& (high.isEmpty() || price <= Integer.parseInt(high))) {
				found.add(house);
			}
		}
		Comparator<JsonObject> byPrice = Comparator.comparingInt(h -> h.get("price").getAsInt());
		if ("ASC".equals(str(req, "sortType"))) {
			found.sort(byPrice);
		} else if ("DESC".equals(str(req, "sortType"))) {
			found.sort(byPrice.reversed());
		}
		return found;
	}

	/** Nightly prices and totals of a stay; refuses an unknown room or an end not after the begin. */
	private JsonObject preview(JsonObject req) {
		JsonObject room = room(str(req, "roomId"));
		if (room == null) {
			throw new Refusal("房间不存在");
		}
		LocalDate begin = LocalDate.parse(str(req, "begin"), DAY);
		long nights = ChronoUnit.DAYS.between(begin, LocalDate.parse(str(req, "end"), DAY));
		if (nights < 1) {
			throw new Refusal("离店日期须晚于入住日期");
		}
		int price = room.get("price").getAsInt();
		JsonArray list = new JsonArray();
		for (int i = 0; i < nights; i++) {
			JsonObject night = new JsonObject();
			night.addProperty("date", begin.plusDays(i).format(DAY));
			night.addProperty("price", price);
			list.add(night);
		}
		int discount = 0;
		for (JsonObject c : coupons(req)) {
			discount += c.getAsJsonObject("coupon").get("cost").getAsInt();
		}
		int sourceCost = price * (int) nights * Math.max(1, num(req, "rooms"));
		JsonObject preview = new JsonObject();
		preview.addProperty("nights", String.valueOf(nights));
		preview.addProperty("sourceCost", sourceCost);
		preview.addProperty("discount", discount);
		preview.addProperty("cost", Math.max(0, sourceCost - discount));
		preview.add("list", list);
		return preview;
	}

	/** The unspent coupons a request names: the first one only for "coupon", all for "voucher". */
	private List<JsonObject> coupons(JsonObject req) {
		List<JsonObject> used = new ArrayList<JsonObject>();
		String type = str(req, "couponType");
		if (req.has("couponIds") && (type.equals("coupon") || type.equals("voucher"))) {
			for (JsonElement id : req.getAsJsonArray("couponIds")) {
				used.addAll(filter("coupons", c -> str(c, "id").equals(id.getAsString())
						&& str(c.getAsJsonObject("coupon"), "type").equals(type)));
			}
		}
		return type.equals("coupon") && used.size() > 1 ? used.subList(0, 1) : used;
	}

	private JsonObject order(JsonObject req) {
		List<JsonObject> found = filter("orders", o -> str(o, "orderNo").equals(str(req, "orderNo")));
		if (found.isEmpty()) {
			throw new Refusal("订单不存在");
		}
		return found.get(0);
	}

	/** Moves an order from one status to the next, refusing any other status. */
	private JsonObject change(JsonObject req, String from, String to, String refusal) {
		JsonObject order = order(req);
		if (!str(order, "status").equals(from)) {
			throw new Refusal(refusal);
		}
		order.addProperty("status", to);
		if (req.has("content")) {
			order.add("content", req.get("content"));
		}
		return result("0", "操作成功", null);
	}

	/** An order as OrderRoomData: its room (with the house) in place of roomId. */
	private JsonObject orderView(JsonObject order) {
		JsonObject view = order.deepCopy();
		JsonObject room = room(str(order, "roomId"));
		view.remove("roomId");
		room.add("status", order.get("status"));
		view.add("room", room);
		return view;
	}

	/** A room as HouseRoomData, found by its id "houseId-n"; null when there is none. */
	private JsonObject room(String id) {
		for (JsonObject h : filter("houses", h -> id.startsWith(str(h, "id") + "-"))) {
			JsonArray rooms = h.getAsJsonArray("rooms");
			String n = id.substring(str(h, "id").length() + 1);
			if (!n.matches("[1-9][0-9]*") || Integer.parseInt(n) > rooms.size()) {
				return null;
			}
			JsonArray r = rooms.get(Integer.parseInt(n) - 1).getAsJsonArray();
			JsonObject room = new JsonObject();
			room.addProperty("id", id);
			String[] names = { "name", "bedType", "breakfast", "broadband", "price" };
			for (int i = 0; i < names.length; i++) {
				room.add(names[i], r.get(i));
			}
			JsonObject house = house(h);
			room.add("house", house);
			JsonObject picture = new JsonObject(), photo = new JsonObject();
			picture.add("path", house.get("picture"));
			photo.add("picture", picture);
			JsonArray photos = new JsonArray();
			photos.add(photo);
			room.add("photos", photos);
			return room;
		}
		return null;
	}

	/** A house as HouseSearchData: without its rooms, priced at its cheapest room. */
	private JsonObject house(JsonObject h) {
		JsonObject house = withPicture(h);
		int price = Integer.MAX_VALUE;
		for (JsonElement r : house.remove("rooms").getAsJsonArray()) {
			price = Math.min(price, r.getAsJsonArray().get(4).getAsInt());
		}
		house.addProperty("price", price);
		return house;
	}

	/** A copy whose picture name is a full URL on this server. */
	private JsonObject withPicture(JsonObject item) {
		JsonObject copy = item.deepCopy();
		copy.addProperty("picture", getBaseUrl() + "pictures/" + str(item, "picture"));
		return copy;
	}

	/** The hot spots or districts of a city, of every city when it is "", as HotAreaData. */
	private JsonArray values(String key, String city) {
		JsonArray list = new JsonArray();
		for (String c : data.getAsJsonObject(key).keySet()) {
			if (city.isEmpty() || city.equals(c)) {
				data.getAsJsonObject(key).getAsJsonArray(c).forEach(v -> list.add(value(v.getAsString())));
			}
		}
		return list;
	}

	private static JsonObject value(String value) {
		JsonObject o = new JsonObject();
		o.addProperty("value", value);
		o.addProperty("check", false);
		return o;
	}

	private List<JsonObject> filter(String key, Predicate<JsonObject> keep) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray(key)) {
			if (keep.test(e.getAsJsonObject())) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	/** Page number (0-based) of size items: {content, totalPages, first, last, number}. */
	private static JsonObject page(List<JsonObject> items, int size, int number,
			Function<JsonObject, JsonObject> view) {
		JsonObject page = new JsonObject();
		JsonArray content = new JsonArray();
		for (int i = number * size; i >= 0 && i < Math.min(items.size(), (number + 1) * size); i++) {
			content.add(view.apply(items.get(i)));
		}
		int totalPages = (items.size() + size - 1) / size;
		page.add("content", content);
		page.addProperty("totalPages", totalPages);
		page.addProperty("first", number == 0);
		page.addProperty("last", number >= totalPages - 1);
		page.addProperty("number", number);
		return page;
	}

	private static JsonObject ok(JsonElement result) {
		return result("0", "成功", result);
	}

	private static JsonObject result(String code, String description, JsonElement result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.addProperty("description", description);
		if (result != null) {
			reply.add("result", result);
		}
		return reply;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String key) {
		String s = str(o, key);
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}
}
