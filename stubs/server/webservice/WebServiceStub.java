/*
 * Stand-in for the app's web service, which cannot be reached here: the form POSTs to
 * http://<service host>/webservice/<segment> (CallWebService, ServerUtilities), the promotion files
 * on that host and the banner image on the image host (PromotionListActivity). Written from the
 * app's callers; state (users, bookings, device tokens) is kept in memory, reference data comes
 * from data.json beside this file. Payment pages belong to the billing service and are not served
 * (their URLs answer 404). Failures answer {"status":false,"status_code":"NN"}, one code per meaning.
 * Run alone: java -cp <classes>:<gson jar> webservice.WebServiceStub [port]   (default port 80)
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class WebServiceStub {

	private static WebServiceStub running;
	/** The fields register needs, kept as the user's own. */
	private static final String[] REGISTER_KEYS = { "user_initial", "user_name", "user_email", "user_password", "user_country_code", "user_mobile" };

	private final HttpServer server;
	private final ExecutorService executor;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final JsonObject data;
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	private final List<Booking> bookings = new ArrayList<Booking>();
	private final Map<String, String> deviceTokens = new HashMap<String, String>(); // token -> user id
	private int lastUserId;
	private final byte[] bannerPng = solidPng(320, 120, 0x2E, 0x7D, 0x32);

	/** One stored booking: its owner, service (1 airport, 2 hourly, 3 ad hoc), list row and detail. */
	private static class Booking {
		String userId;
		int serviceId;
		Date time;
		Map<String, String> row = new LinkedHashMap<String, String>();
		Map<String, String> detail = new LinkedHashMap<String, String>();
	}

	private WebServiceStub(int port) throws IOException {
		data = loadData();
		for (JsonElement u : data.getAsJsonArray("users")) {
			Map<String, String> user = gson.fromJson(u, new TypeToken<Map<String, String>>() {}.getType());
			users.add(user);
			lastUserId = Math.max(lastUserId, Integer.parseInt(user.get("user_id")));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "webservice-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in on 127.0.0.1:port; a second call in the same JVM returns the running one. */
	public static synchronized WebServiceStub start(int port) throws IOException {
		if (running == null) {
			running = new WebServiceStub(port);
		}
		return running;
	}

	public void stop() {
		synchronized (WebServiceStub.class) {
			server.stop(0);
			executor.shutdownNow();
			if (running == this) {
				running = null;
			}
		}
	}

	/** The user id a device token is stored for (addDeviceToken), or null: a read-back for tests. */
	public synchronized String deviceTokenUser(String token) {
		return deviceTokens.get(token);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		start(port);
		System.out.println("Web-service stand-in listening on 127.0.0.1:" + port);
	}

	private static JsonObject loadData() throws IOException {
		InputStream in = WebServiceStub.class.getResourceAsStream("data.json");
		if (in == null) {
			in = Files.newInputStream(Paths.get("stubs/server/webservice/data.json"));
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(reader, JsonObject.class);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/webservice/")) {
				Map<String, String> p = new HashMap<String, String>();
				parseForm(exchange.getRequestURI().getRawQuery(), p);
				parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				String host = exchange.getRequestHeaders().getFirst("Host");
				Object reply = answer(path.substring("/webservice/".length()), p, "http://" + host);
				if (reply == null) {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("/" + data.get("banner_image").getAsString())) {
				send(exchange, 200, "image/png", bannerPng);
			} else {
				JsonObject promotion = promotionByFile(path.substring(1));
				if (promotion != null) {
					send(exchange, 200, "text/plain; charset=utf-8", promotion.get("text").getAsString().getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- segments

	/** The reply object for a segment, or null for an unknown segment. */
	private synchronized Object answer(String segment, Map<String, String> p, String hostUrl) {
		switch (segment) {
		case "emailcheck": {
			String email = p.get("user_email");
			if (!validEmail(email)) return fail("25");
			return userByEmail(email) != null ? fail("23") : ok();
		}
		case "register": {
			for (String key : REGISTER_KEYS) {
				if (blank(p.get(key))) return fail("11");
			}
			if (!validEmail(p.get("user_email"))) return fail("25");
			if (userByEmail(p.get("user_email")) != null) return fail("23");
			for (Map<String, String> u : users) {
				if (p.get("user_country_code").trim().equals(u.get("user_country_code")) && p.get("user_mobile").trim().equals(u.get("user_mobile"))) return fail("13");
			}
			Map<String, String> user = new HashMap<String, String>();
			for (String key : REGISTER_KEYS) {
				user.put(key, p.get(key).trim());
			}
			user.put("user_id", String.valueOf(++lastUserId));
			user.put("user_type", data.get("new_user_type").getAsString());
			users.add(user);
			Map<String, String> reply = pick(user, "user_id", "user_email", "user_name", "user_type", "user_initial");
			reply.put("user_tokenurl", hostUrl + "/payment/registerToken?token=" + UUID.randomUUID() + "&user_id=" + user.get("user_id"));
			return ok("user", reply);
		}
		case "login": {
			if (blank(p.get("user_email")) || blank(p.get("user_password"))) return fail("2");
			Map<String, String> user = userByEmail(p.get("user_email"));
			if (user == null) return fail("3");
			if (!user.get("user_password").equals(p.get("user_password"))) return fail("5");
			if (user.containsKey("blocked")) return fail("8");
			return ok("user", pick(user, "user_id", "user_email", "user_name", "user_type", "user_initial"));
		}
		case "forgotpassword": {
			if (blank(p.get("user_email"))) return fail("2");
			Map<String, String> user = userByEmail(p.get("user_email"));
			if (user == null) return fail("3");
			return ok();
		}
		case "resetpassword": {
			Map<String, String> user = userById(p.get("user_id"));
			if (user == null) return fail("47");
			if (!user.get("user_password").equals(p.get("user_old")) || blank(p.get("user_new"))) return fail("48");
			user.put("user_password", p.get("user_new"));
			return ok();
		}
		case "showProfile": {
			if (blank(p.get("user_id"))) return fail("95");
			Map<String, String> user = userById(p.get("user_id"));
			if (user == null) return fail("97");
			Map<String, Object> reply = ok();
			reply.put("user", pick(user, "user_initial", "user_name", "user_email", "user_country_code", "user_mobile", "user_cc", "user_cc_name", "user_cc_month", "user_cc_year"));
			return reply;
		}
		case "editProfile": {
			Map<String, String> user = userById(p.get("user_id"));
			if (user == null) return fail("101");
			if (blank(user.get("user_cc"))) return fail("102");
			return ok();
		}
		case "about":
		case "contact":
		case "service":
		case "privacy": {
			int lang = lang(p);
			if (lang < 0) return fail("57");
			JsonArray texts = data.getAsJsonObject("pages").getAsJsonArray(segment);
			if (texts == null || texts.size() <= lang || blank(texts.get(lang).getAsString())) return fail("59");
			String key = segment.equals("about") ? "about_us" : segment.equals("contact") ? "contact_us" : segment;
			return ok(key, texts.get(lang).getAsString());
		}
		case "country": {
			int lang = lang(p);
			if (lang < 0 || !("0".equals(p.get("flag")) || "1".equals(p.get("flag")))) return fail("34");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (JsonElement c : data.getAsJsonArray("countries")) {
				JsonObject country = c.getAsJsonObject();
				for (JsonElement flag : country.getAsJsonArray("flags")) {
					if (flag.getAsString().equals(p.get("flag"))) {
						list.add(pair("country_id", country.get("id").getAsString(), "country_name", name(country, lang)));
					}
				}
			}
			return list.isEmpty() ? fail("36") : ok("countries", list);
		}
		case "district": {
			int lang = lang(p);
			if (lang < 0 || find("countries", p.get("country_id")) == null) return fail("34");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (JsonElement d : data.getAsJsonArray("districts")) {
				JsonObject district = d.getAsJsonObject();
				if (district.get("country").getAsString().equals(p.get("country_id"))) {
					list.add(pair("district_id", district.get("id").getAsString(), "district_name", name(district, lang)));
				}
			}
			return list.isEmpty() ? fail("36") : ok("districts", list);
		}
		case "getPriceForAirportTransfer": {
			Map<String, String> user = userById(p.get("user_id"));
			if (user == null || find("countries", p.get("country_id")) == null || discount(user.get("user_type")) == null) return fail("34");
			JsonElement price = data.getAsJsonObject("airport_prices").get(p.get("country_id"));
			if (price == null) return fail("36");
			int discount = discount(user.get("user_type"));
			Map<String, Object> reply = ok();
			reply.put("price", String.valueOf(price.getAsInt()));
			reply.put("paid_amount", String.valueOf(Math.round(price.getAsInt() * (100 - discount) / 100.0)));
			reply.put("discount", String.valueOf(discount));
			return reply;
		}
		case "getHourlyOnHireSettings": {
			Integer discount = discount(p.get("user_type"));
			if (discount == null) return fail("66");
			if (!data.has("hourly_rate")) return fail("70");
			Map<String, Object> option = new LinkedHashMap<String, Object>();
			option.put("price_per_hour", data.get("hourly_rate").getAsFloat());
			option.put("discount_rate", discount);
			return ok("hoh_price_option", option);
		}
		case "GetPriceForPointToPoint": {
			JsonObject from = district(p.get("from_country_id"), p.get("from_district_id"));
			JsonObject to = district(p.get("to_country_id"), p.get("to_district_id"));
			Integer discount = discount(p.get("user_type"));
			if (from == null || to == null || discount == null) return fail("73");
			if (from.get("id").equals(to.get("id"))) return fail("75");
			Integer price = routePrice(p.get("from_country_id"), p.get("to_country_id"));
			if (price == null) return fail("79");
			Map<String, Object> reply = ok();
			reply.put("price", String.valueOf(price));
			reply.put("discount", String.valueOf(discount));
			return reply;
		}
		case "booking":
			return airportBooking(p);
		case "hourlyOnHireService":
			return hourlyBooking(p);
		case "adhocPointToPointService":
			return adhocBooking(p, hostUrl);
		case "allbookings": {
			Map<String, String> user = userById(p.get("user_id"));
			Integer service = number(p.get("service_id")), limit = number(p.get("limit")), page = number(p.get("page"));
			if (user == null || service == null || service < 1 || service > 3 || limit == null || limit < 1 || page == null || page < 1) return fail("42");
			List<Booking> mine = new ArrayList<Booking>();
			for (Booking b : bookings) {
				if (b.userId.equals(user.get("user_id")) && b.serviceId == service) mine.add(b);
			}
			if ("eta".equals(p.get("sort_by"))) {
				Comparator<Booking> byTime = Comparator.comparing(b -> b.time);
				mine.sort("DESC".equalsIgnoreCase(p.get("order_by")) ? byTime.reversed() : byTime);
			}
			if (mine.isEmpty()) return fail("38");
			int first = (page - 1) * limit;
			if (first >= mine.size()) return fail("40");
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Booking b : mine.subList(first, Math.min(first + limit, mine.size()))) rows.add(b.row);
			return ok("bookings", rows);
		}
		case "singlebooking": {
			Integer service = number(p.get("service_id"));
			if (blank(p.get("booking_id")) || service == null) return fail("42");
			for (Booking b : bookings) {
				if (b.detail.get("booking_id").equals(p.get("booking_id")) && b.serviceId == service) return ok("booking", b.detail);
			}
			return fail("44");
		}
		case "getPromotionList": {
			Integer page = number(p.get("page"));
			if (blank(p.get("user_type")) || discount(p.get("user_type")) == null || page == null || page < 1) return fail("57");
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (JsonElement e : data.getAsJsonArray("promotions")) {
				JsonObject promotion = e.getAsJsonObject();
				if (promotion.getAsJsonArray("user_types").contains(new JsonPrimitive(p.get("user_type")))) {
					list.add(pair("promotion_title", promotion.get("title").getAsString(), "promotion_file", promotion.get("file").getAsString()));
				}
			}
			if (list.isEmpty()) return fail("59");
			int size = data.get("promotion_page_size").getAsInt(), first = (page - 1) * size;
			if (first >= list.size()) return fail("83");
			Map<String, Object> response = new LinkedHashMap<String, Object>();
			response.put("promotions", list.subList(first, Math.min(first + size, list.size())));
			if (page == 1) response.put("banner_image", data.get("banner_image").getAsString());
			Map<String, Object> reply = ok();
			reply.put("response", response);
			return reply;
		}
		case "addDeviceToken": {
			if (userById(p.get("user_id")) == null || blank(p.get("device_token"))) return fail("105");
			deviceTokens.put(p.get("device_token"), p.get("user_id"));
			return ok();
		}
		case "deleteDeviceToken":
			return deviceTokens.remove(p.get("device_token")) == null ? fail("105") : ok();
		default:
			return null;
		}
	}

	private Object airportBooking(Map<String, String> p) {
		Map<String, String> user = userById(p.get("booking_userID"));
		JsonObject district = district(p.get("booking_countryID"), p.get("booking_districtID"));
		Date time = parseTime(p.get("booking_eta"));
		int lang = lang(p);
		if (user == null || district == null || time == null || lang < 0 || discount(user.get("user_type")) == null
				|| !("1".equals(p.get("booking_type")) || "2".equals(p.get("booking_type"))) || ("1".equals(p.get("booking_type")) && blank(p.get("booking_flight_no")))
				|| missing(p, "booking_model", "booking_initials", "booking_passenger_name", "booking_location", "booking_contact_no", "booking_email")
				|| number(p.get("booking_no_of_passenger")) == null || number(p.get("booking_no_of_luggage")) == null) return fail("34");
		JsonElement price = data.getAsJsonObject("airport_prices").get(p.get("booking_countryID"));
		if (price == null) return fail("36");
		long paid = Math.round(price.getAsInt() * (100 - discount(user.get("user_type"))) / 100.0);
		Booking b = newBooking(user, 1, time);
		b.detail.put("booking_passenger_initial", p.get("booking_initials"));
		b.detail.put("booking_passenger_name", p.get("booking_passenger_name"));
		b.detail.put("booking_eta", p.get("booking_eta"));
		b.detail.put("booking_district", name(district, lang));
		b.detail.put("booking_location", p.get("booking_location"));
		b.detail.put("booking_contact_no", p.get("booking_contact_no"));
		b.detail.put("booking_email", p.get("booking_email"));
		b.detail.put("booking_no_of_passenger", p.get("booking_no_of_passenger"));
		b.detail.put("booking_no_of_luggage", p.get("booking_no_of_luggage"));
		b.detail.put("booking_amount", String.valueOf(paid));
		b.row.put("booking_eta", p.get("booking_eta"));
		b.row.put("booking_price", String.valueOf(paid));
		b.row.put("booking_district", name(district, lang));
		return ok("message", String.format(data.getAsJsonArray("booking_message").get(lang).getAsString(), b.detail.get("booking_id")));
	}

	private Object hourlyBooking(Map<String, String> p) {
		Map<String, String> user = userById(p.get("hourlyonhire_userID"));
		Integer hours = number(p.get("hourlyonhire_noofhours"));
		Date time = parseTime(p.get("hourlyonhire_pickupdatetime"));
		int lang = lang(p);
		if (user == null || hours == null || hours < 3 || time == null || lang < 0
				|| missing(p, "hourlyonhire_model", "hourlyonhire_initials", "hourlyonhire_passengername", "hourlyonhire_pickuppoint", "hourlyonhire_contactno", "hourlyonhire_email")
				|| number(p.get("hourlyonhire_noofpassengers")) == null || number(p.get("hourlyonhire_noofluggages")) == null) return fail("68");
		Integer discount = discount(user.get("user_type"));
		if (discount == null) return fail("66");
		if (!data.has("hourly_rate")) return fail("70");
		float rate = data.get("hourly_rate").getAsFloat();
		long paid = Math.round(hours * (rate - rate * discount / 100));
		Booking b = newBooking(user, 2, time);
		b.detail.put("booking_passenger_initial", p.get("hourlyonhire_initials"));
		b.detail.put("booking_passenger_name", p.get("hourlyonhire_passengername"));
		b.detail.put("booking_pickupdatetime", p.get("hourlyonhire_pickupdatetime"));
		b.detail.put("booking_pickuppoint", p.get("hourlyonhire_pickuppoint"));
		b.detail.put("booking_contact_no", p.get("hourlyonhire_contactno"));
		b.detail.put("booking_email", p.get("hourlyonhire_email"));
		b.detail.put("booking_noofhours", String.valueOf(hours));
		b.detail.put("booking_no_of_passenger", p.get("hourlyonhire_noofpassengers"));
		b.detail.put("booking_no_of_luggage", p.get("hourlyonhire_noofluggages"));
		b.detail.put("booking_paidamount", String.valueOf(paid));
		b.detail.put("booking_discount", String.valueOf(discount));
		b.row.put("booking_eta", p.get("hourlyonhire_pickupdatetime"));
		b.row.put("booking_price", String.valueOf(paid));
		b.row.put("booking_district", p.get("hourlyonhire_pickuppoint"));
		return ok("message", String.format(data.getAsJsonArray("booking_message").get(lang).getAsString(), b.detail.get("booking_id")));
	}

	private Object adhocBooking(Map<String, String> p, String hostUrl) {
		Map<String, String> user = userById(p.get("adhocptop_userID"));
		JsonObject from = district(p.get("adhocptop_fromcountryID"), p.get("adhocptop_fromdistrictID"));
		JsonObject to = district(p.get("adhocptop_tocountryID"), p.get("adhocptop_todistrictID"));
		Date time = parseTime(p.get("adhocptop_pickupdatetime"));
		int lang = lang(p);
		if (user == null || from == null || to == null || time == null || lang < 0 || discount(user.get("user_type")) == null
				|| missing(p, "adhocptop_model", "adhocptop_initials", "adhocptop_passengername", "adhocptop_fromaddress", "adhocptop_toaddress", "adhocptop_contactno")
				|| number(p.get("adhocptop_noofpassengers")) == null || number(p.get("adhocptop_noofluggages")) == null) return fail("77");
		if (from.get("id").equals(to.get("id"))) return fail("75");
		Integer price = routePrice(p.get("adhocptop_fromcountryID"), p.get("adhocptop_tocountryID"));
		if (price == null) return fail("79");
		long paid = Math.round(price * (100 - discount(user.get("user_type"))) / 100.0);
		Booking b = newBooking(user, 3, time);
		String orderNo = String.format("P%06d", Integer.parseInt(b.detail.get("booking_id")));
		b.detail.put("booking_reference_no", orderNo);
		b.detail.put("booking_passenger_initial", p.get("adhocptop_initials"));
		b.detail.put("booking_passenger_name", p.get("adhocptop_passengername"));
		b.detail.put("booking_pickupdatetime", p.get("adhocptop_pickupdatetime"));
		b.detail.put("booking_from_country", name(find("countries", p.get("adhocptop_fromcountryID")), lang));
		b.detail.put("booking_from_district", name(from, lang));
		b.detail.put("booking_from_address", p.get("adhocptop_fromaddress"));
		b.detail.put("booking_to_country", name(find("countries", p.get("adhocptop_tocountryID")), lang));
		b.detail.put("booking_to_district", name(to, lang));
		b.detail.put("booking_to_address", p.get("adhocptop_toaddress"));
		b.detail.put("booking_contact_no", p.get("adhocptop_contactno"));
		b.detail.put("booking_no_of_passenger", p.get("adhocptop_noofpassengers"));
		b.detail.put("booking_no_of_luggage", p.get("adhocptop_noofluggages"));
		b.detail.put("booking_price", String.valueOf(paid));
		b.row.put("booking_eta", p.get("adhocptop_pickupdatetime"));
		b.row.put("booking_price", String.valueOf(paid));
		b.row.put("booking_district", name(from, lang));
		Map<String, Object> reply = ok();
		reply.put("url", hostUrl + "/payment/pointToPoint?order_no=" + orderNo + "&amount=" + paid);
		return reply;
	}

	// ---------------------------------------------------------------- helpers

	private Booking newBooking(Map<String, String> user, int serviceId, Date time) {
		Booking b = new Booking();
		b.userId = user.get("user_id");
		b.serviceId = serviceId;
		b.time = time;
		String id = String.valueOf(bookings.size() + 1);
		b.detail.put("booking_id", id);
		b.row.put("booking_id", id);
		bookings.add(b);
		return b;
	}

	private static Map<String, Object> ok() {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", true);
		return reply;
	}

	private static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> response = new LinkedHashMap<String, Object>();
		response.put(key, value);
		Map<String, Object> reply = ok();
		reply.put("response", response);
		return reply;
	}

	private static Map<String, Object> fail(String code) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("status", false);
		reply.put("status_code", code);
		return reply;
	}

	private static Map<String, String> pick(Map<String, String> from, String... keys) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		for (String key : keys) {
			if (from.get(key) != null) out.put(key, from.get(key));
		}
		return out;
	}

	private static Map<String, String> pair(String k1, String v1, String k2, String v2) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		out.put(k1, v1);
		out.put(k2, v2);
		return out;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static boolean missing(Map<String, String> p, String... keys) {
		for (String key : keys) {
			if (blank(p.get(key))) return true;
		}
		return false;
	}

	private static boolean validEmail(String email) {
		return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static Integer number(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Index into the [English, Chinese] name arrays for lang_id 1 or 2, else -1. */
	private static int lang(Map<String, String> p) {
		return "1".equals(p.get("lang_id")) ? 0 : "2".equals(p.get("lang_id")) ? 1 : -1;
	}

	/** The app's date-time format, dd-MM-yyyy HH:mm; null when it does not parse. */
	private static Date parseTime(String s) {
		if (blank(s)) return null;
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
		format.setLenient(false);
		try {
			return format.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static String name(JsonObject o, int lang) {
		return o.getAsJsonArray("name").get(lang).getAsString();
	}

	private Map<String, String> userByEmail(String email) {
		for (Map<String, String> u : users) {
			if (email != null && u.get("user_email").equalsIgnoreCase(email.trim())) return u;
		}
		return null;
	}

	private Map<String, String> userById(String id) {
		for (Map<String, String> u : users) {
			if (u.get("user_id").equals(id)) return u;
		}
		return null;
	}

	/** Discount percentage for a user type, or null for an unknown type. */
	private Integer discount(String userType) {
		JsonElement d = userType == null ? null : data.getAsJsonObject("discounts").get(userType);
		return d == null ? null : d.getAsInt();
	}

	private JsonObject find(String list, String id) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	/** The district with that id when it lies in that country, else null. */
	private JsonObject district(String countryId, String districtId) {
		JsonObject d = find("districts", districtId);
		return d != null && d.get("country").getAsString().equals(countryId) ? d : null;
	}

	private Integer routePrice(String fromCountry, String toCountry) {
		for (JsonElement e : data.getAsJsonArray("route_prices")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("from").getAsString().equals(fromCountry) && r.get("to").getAsString().equals(toCountry)) return r.get("price").getAsInt();
		}
		return null;
	}

	private JsonObject promotionByFile(String file) {
		for (JsonElement e : data.getAsJsonArray("promotions")) {
			if (e.getAsJsonObject().get("file").getAsString().equals(file)) return e.getAsJsonObject();
		}
		return null;
	}

	/** A plain placeholder picture: a PNG of one solid RGB colour. */
	private static byte[] solidPng(int width, int height, int r, int g, int b) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				byte[] line = new byte[1 + width * 3];
				for (int x = 0; x < width; x++) {
					line[1 + x * 3] = (byte) r;
					line[2 + x * 3] = (byte) g;
					line[3 + x * 3] = (byte) b;
				}
				for (int y = 0; y < height; y++) z.write(line);
			}
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(body);
		out.writeInt(body.length);
		out.write(typeBytes);
		out.write(body);
		out.writeInt((int) crc.getValue());
	}
}
