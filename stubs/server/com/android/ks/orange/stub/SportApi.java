// Stand-in for the app's backend (see StubServer), sport part: sport records (create, sensor rows,
// completion), history and statistics computed from the stored records, the bike mileage ranking,
// bike traces, devices (bind, alias, unbind with HEAD), treadmill runs (posted by a treadmill to
// POST /api/service/treadmill/bind and /run, a stand-in endpoint) with the last-run and week
// pages and their comparison with other users, the sport tiles (magnet list), honours, and
// obtain_infos, which bundles devices, tiles and honours.
package com.android.ks.orange.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

final class SportApi implements StubServer.Api {

	static final int MAC_EXISTS = 102001001;
	static final int NO_TREADMILL = 102002001;
	static final int NOT_SPORT = 102002002;
	static final int WEEK_NOT_SPORT = 102002003;

	static final List<String> BIKE = Arrays.asList("4", "11");
	static final List<String> TREADMILL = Collections.singletonList("1");
	static final String[] TITLES = { "Beginner", "Walker", "Jogger", "Runner", "Rider", "Racer", "Athlete",
			"Champion", "Hero", "Legend" };

	private final StubServer server;

	SportApi(StubServer server) {
		this.server = server;
	}

	@Override
	public MockResponse handle(Exchange ex) throws Exception {
		if (ex.segments.size() < 3 || !ex.seg(0).equals("api")
				|| !(ex.seg(1).equals("datacenter") || ex.seg(1).equals("service"))) {
			return null;
		}
		Store store = server.store();
		// ---- records ----
		if (ex.is("POST", "api", "datacenter", "motion_token")) {
			ex.anyToken();
			JsonObject in = ex.jsonObject();
			Store.Account user = store.userOf(ex.token());
			String userId = AccountApi.string(in, "userId");
			Store.Account a = userId != null && !userId.isEmpty() ? store.accountById(userId) : user;
			if (a == null || (user != null && user != a)) {
				return Exchange.status(400, 4001);
			}
			long time = isoTime(AccountApi.string(in, "time"), Store.now());
			Store.Record r = store.newRecord(a.id, String.valueOf(AccountApi.string(in, "type")),
					AccountApi.string(in, "deviceId"), time);
			JsonObject o = new JsonObject();
			o.addProperty("id", r.id);
			o.addProperty("userId", a.id);
			o.addProperty("type", r.type);
			o.addProperty("time", r.createdAt);
			return Exchange.created(o);
		}
		if (ex.is("POST", "api", "datacenter", "sensor", "*", "*")) {
			ex.anyToken();
			Store.Record r = store.record(ex.seg(4));
			JsonElement in = ex.json();
			if (r == null) {
				return Exchange.notFound();
			}
			if (!in.isJsonArray()) {
				return Exchange.error(400, "invalid_request");
			}
			synchronized (store) {
				List<JsonObject> rows = r.sensors.get(ex.seg(3));
				if (rows == null) {
					rows = new ArrayList<>();
					r.sensors.put(ex.seg(3), rows);
				}
				for (JsonElement e : in.getAsJsonArray()) {
					if (e.isJsonObject()) {
						rows.add(e.getAsJsonObject());
					}
				}
			}
			return Exchange.empty(201);
		}
		if (ex.is("POST", "api", "datacenter", "collect", "*")) {
			ex.anyToken();
			Store.Record r = store.record(ex.seg(3));
			JsonObject in = ex.jsonObject();
			if (r == null) {
				return Exchange.notFound();
			}
			synchronized (store) {
				r.summary = in;
				r.mileage = Store.number(in.get("sumMileage"));
				r.calorie = Store.number(in.get("sumCalorie"));
				r.duration = Store.number(in.get("sumDuration"));
				r.steps = Store.number(in.get("sumStep"));
				r.startTime = isoTime(AccountApi.string(in, "startTime"), r.createdAt);
				r.endTime = isoTime(AccountApi.string(in, "endTime"), r.startTime + (long) (r.duration * 1000));
			}
			return Exchange.empty(201);
		}
		if (ex.is("GET", "api", "datacenter", "collect_once", "search",
				"findByUserIdAndTypeAndTimeBetweenOrderByTimeDesc")) {
			ex.anyToken();
			long from = ex.intQuery("startTime", 0) * 1000L;
			long to = ex.query("endTime") == null ? Long.MAX_VALUE : Long.parseLong(ex.query("endTime")) * 1000L + 999;
			int size = ex.intQuery("size", 20);
			JsonArray out = new JsonArray();
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
			for (Store.Record r : store.completed(String.valueOf(ex.query("userId")), ex.queries("type"))) {
				if (r.startTime < from || r.startTime > to || out.size() >= size) {
					continue;
				}
				JsonObject collects = new JsonObject();
				collects.addProperty("startTime", r.startTime);
				collects.addProperty("endTime", r.endTime);
				collects.addProperty("sumDuration", r.duration);
				collects.addProperty("sumCalorie", r.calorie);
				collects.addProperty("sumStep", r.steps);
				collects.addProperty("sumMileage", r.mileage);
				collects.addProperty("avgHeartrate", Math.round(r.avgHeartrate()));
				JsonObject o = new JsonObject();
				o.addProperty("id", r.id);
				o.addProperty("type", r.type);
				o.addProperty("day", day.format(new java.util.Date(r.startTime)));
				o.add("collects", collects);
				out.add(o);
			}
			return Exchange.ok(out);
		}
		if (ex.is("GET", "api", "service", "collect_summary", "*")) {
			ex.user();
			List<String> types = new ArrayList<>(ex.queries("type"));
			if (types.contains(BIKE.get(0))) {
				types.addAll(BIKE); // a bike summary counts both kinds of ride, as the bike lists do
			}
			double calorie = 0, mileage = 0, duration = 0;
			List<Store.Record> list = store.completed(ex.seg(3), types);
			for (Store.Record r : list) {
				calorie += r.calorie;
				mileage += r.mileage;
				duration += r.duration;
			}
			JsonObject o = new JsonObject();
			o.addProperty("sumCalorie", calorie);
			o.addProperty("sumTimes", list.size());
			o.addProperty("sumMileage", mileage);
			o.addProperty("sumDuration", duration);
			return Exchange.ok(o);
		}
		if (ex.is("GET", "api", "service", "bicycle_traces", "*", "*")) {
			Store.Account a = ex.user();
			JsonArray traces = new JsonArray();
			for (Store.Record r : store.completed(a.id, BIKE)) {
				JsonObject t = new JsonObject();
				t.addProperty("id", r.id);
				t.addProperty("time", r.startTime);
				t.addProperty("sumMileage", r.mileage);
				traces.add(t);
			}
			JsonObject o = new JsonObject();
			o.addProperty("accountId", a.id);
			o.addProperty("deviceId", ex.seg(4));
			o.add("tracesList", traces);
			return Exchange.ok(o);
		}
		if (ex.is("GET", "api", "service", "bicycle_ranking")) {
			ex.user();
			List<JsonObject> ranking = bikeRanking(store);
			int page = Math.max(1, ex.intQuery("page", 1));
			int pageSize = Math.max(1, ex.intQuery("pageSize", 20));
			JsonArray cur = new JsonArray();
			for (int i = (page - 1) * pageSize; i < Math.min(ranking.size(), page * pageSize); i++) {
				cur.add(ranking.get(i));
			}
			JsonObject o = new JsonObject();
			o.addProperty("totalPages", (ranking.size() + pageSize - 1) / pageSize);
			o.addProperty("totalElements", ranking.size());
			o.addProperty("last", page * pageSize >= ranking.size());
			o.add("curData", cur);
			return Exchange.ok(o);
		}
		if (ex.is("GET", "api", "service", "bicycle_ranking", "me")) {
			Store.Account a = ex.user();
			for (JsonObject o : bikeRanking(store)) {
				if (o.get("accountId").getAsString().equals(a.id)) {
					return Exchange.ok(o);
				}
			}
			return Exchange.notFound();
		}
		// ---- devices ----
		if (ex.is("POST", "api", "service", "user_device", "register")) {
			Store.Account a = ex.user();
			JsonObject in = ex.jsonObject();
			String mac = AccountApi.string(in, "mac");
			if (mac == null || mac.isEmpty()) {
				return Exchange.error(400, "invalid_request");
			}
			Store.Device d = store.deviceByMac(mac);
			if (d != null && !d.accountId.equals(a.id)) {
				return Exchange.status(400, MAC_EXISTS);
			}
			if (d == null) {
				d = store.addDevice(a, String.valueOf(AccountApi.string(in, "type")), AccountApi.string(in, "name"), mac);
			}
			JsonObject o = new JsonObject();
			o.add("userDevice", device(d));
			return Exchange.created(o);
		}
		if (ex.is("PATCH", "api", "service", "user_device", "alias")) {
			JsonObject in = ex.jsonObject();
			String accountId = AccountApi.string(in, "accountId");
			String deviceId = AccountApi.string(in, "deviceId");
			for (Store.Device d : store.devicesOf(String.valueOf(accountId))) {
				if (d.deviceId.equals(deviceId)) {
					synchronized (store) {
						d.alias = AccountApi.string(in, "deviceAlias");
						d.updateAt = Store.now();
					}
					return Exchange.ok(device(d));
				}
			}
			return Exchange.notFound();
		}
		if (ex.is("HEAD", "api", "datacenter", "user_device", "*")) {
			// The app unbinds a device with HEAD (HttpClientManager.getStatusCode).
			Store.Account a = ex.user();
			Store.Device d = store.device(ex.seg(3));
			if (d == null || !d.accountId.equals(a.id)) {
				return Exchange.notFound();
			}
			store.removeDevice(d.transientId);
			return Exchange.empty(204);
		}
		// ---- treadmill ----
		if (ex.is("POST", "api", "service", "treadmill", "bind") || ex.is("POST", "api", "service", "treadmill", "run")) {
			JsonObject in = ex.jsonObject();
			Store.Account a = store.accountById(AccountApi.string(in, "accountId"));
			if (a == null) {
				return Exchange.notFound();
			}
			synchronized (store) {
				a.treadmillBound = true;
			}
			if (ex.seg(3).equals("bind")) {
				return Exchange.created(in);
			}
			long start = in.has("startTime") ? (long) Store.number(in.get("startTime")) : Store.now();
			Store.Record r = store.newRecord(a.id, "1", AccountApi.string(in, "treadmillId"), start);
			synchronized (store) {
				r.steps = Store.number(in.get("step"));
				r.mileage = Store.number(in.get("mileage"));
				r.calorie = Store.number(in.get("calorie"));
				r.duration = Store.number(in.get("duration"));
				r.startTime = start;
				r.endTime = start + (long) (r.duration * 1000);
				r.summary = in;
			}
			JsonObject o = new JsonObject();
			o.addProperty("id", r.id);
			return Exchange.created(o);
		}
		if (ex.is("GET", "api", "service", "treadmill", "lastonce")
				|| ex.is("GET", "api", "service", "treadmill", "week")) {
			Store.Account a = ex.user();
			boolean week = ex.seg(3).equals("week");
			List<Store.Record> runs = store.completed(a.id, TREADMILL);
			if (!a.treadmillBound && runs.isEmpty()) {
				return Exchange.status(400, NO_TREADMILL);
			}
			if (runs.isEmpty()) {
				return Exchange.status(400, week ? WEEK_NOT_SPORT : NOT_SPORT);
			}
			double[] mine = treadmill(store, a.id, week);
			if (mine == null) {
				return Exchange.status(400, WEEK_NOT_SPORT);
			}
			return Exchange.ok(treadmillPage(store, a, mine, week));
		}
		// ---- tiles, honours ----
		if (ex.is("GET", "api", "service", "magnet_detail", "me")) {
			JsonObject o = new JsonObject();
			o.add("magnetList", magnets(store, ex.user()));
			return Exchange.ok(o);
		}
		if (ex.is("GET", "api", "service", "user_honor", "me")) {
			return Exchange.ok(honour(server, store, ex.user()));
		}
		if (ex.is("GET", "api", "service", "obtain_infos")) {
			Store.Account a = ex.user();
			JsonArray list = new JsonArray();
			for (Store.Device d : store.devicesOf(a.id)) {
				JsonObject o = device(d);
				o.addProperty("id", d.transientId);
				list.add(o);
			}
			JsonObject magnets = new JsonObject();
			magnets.add("magnetList", magnets(store, a));
			JsonObject o = new JsonObject();
			o.add("userDeviceList", list);
			o.add("magnetDetailInsight", magnets);
			o.add("userHonorInsight", honour(server, store, a));
			return Exchange.ok(o);
		}
		if (ex.is("POST", "api", "service", "plank", "*")) {
			// The plank page reports a finished plank (seconds) of the account.
			Store.Account a = store.accountById(ex.seg(3));
			if (a == null) {
				return Exchange.notFound();
			}
			int seconds = (int) Store.number(ex.jsonObject().get("seconds"));
			synchronized (store) {
				a.plankBest = Math.max(a.plankBest, seconds);
			}
			return Exchange.created(ex.jsonObject());
		}
		return null;
	}

	private static JsonObject device(Store.Device d) {
		JsonObject o = new JsonObject();
		o.addProperty("transient_id", d.transientId);
		o.addProperty("deviceId", d.deviceId);
		o.addProperty("accountId", d.accountId);
		o.addProperty("type", d.type);
		o.addProperty("name", d.name);
		o.addProperty("deviceAlias", d.alias);
		o.addProperty("mac", d.mac);
		o.addProperty("updateAt", String.valueOf(d.updateAt));
		return o;
	}

	/** Every account with bike rides, by summed mileage, highest first. */
	private List<JsonObject> bikeRanking(Store store) {
		List<JsonObject> list = new ArrayList<>();
		for (Store.Account a : store.accounts()) {
			double sum = 0;
			for (Store.Record r : store.completed(a.id, BIKE)) {
				sum += r.mileage;
			}
			JsonObject o = new JsonObject();
			o.addProperty("accountId", a.id);
			o.addProperty("username", a.displayName());
			o.addProperty("sumMileage", String.format(Locale.US, "%.2f", sum));
			o.addProperty("imgUrl", a.field("imageUrl"));
			list.add(o);
		}
		Collections.sort(list, (x, y) -> Double.compare(y.get("sumMileage").getAsDouble(),
				x.get("sumMileage").getAsDouble()));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).addProperty("ranking", String.valueOf(i + 1));
		}
		return list;
	}

	/**
	 * {steps, km, kcal, seconds, start} of the account's last run, or of this week's runs summed;
	 * null when there is none.
	 */
	static double[] treadmill(Store store, String accountId, boolean week) {
		List<Store.Record> runs = store.completed(accountId, TREADMILL);
		if (runs.isEmpty()) {
			return null;
		}
		if (!week) {
			Store.Record r = runs.get(0);
			return new double[] { r.steps, r.mileage, r.calorie, r.duration, r.startTime };
		}
		long monday = Store.startOfDay(Store.now(), 1);
		double[] sum = null;
		for (Store.Record r : runs) {
			if (r.startTime >= monday) {
				if (sum == null) {
					sum = new double[] { 0, 0, 0, 0, monday };
				}
				sum[0] += r.steps;
				sum[1] += r.mileage;
				sum[2] += r.calorie;
				sum[3] += r.duration;
			}
		}
		return sum;
	}

	private JsonObject treadmillPage(Store store, Store.Account me, double[] mine, boolean week) {
		JsonArray before = new JsonArray();
		JsonArray after = new JsonArray();
		int others = 0;
		for (Store.Account a : store.accounts()) {
			double[] theirs = a == me ? null : treadmill(store, a.id, week);
			if (theirs == null) {
				continue;
			}
			others++;
			JsonObject u = new JsonObject();
			u.addProperty("accountId", a.id);
			u.addProperty("username", a.displayName());
			u.addProperty("step", theirs[0]);
			u.addProperty("imgUrl", a.field("imageUrl"));
			(theirs[0] > mine[0] ? before : after).add(u);
		}
		double hours = mine[3] / 3600.0;
		double speed = hours > 0 ? mine[1] / hours : 0;
		int beaten = others == 0 ? 100 : (int) Math.round(100.0 * after.size() / others);
		String img = server.url() + "/images/treadmill_";
		JsonObject o = new JsonObject();
		o.addProperty("stepImg", img + "step.png");
		o.addProperty("mileageImg", img + "mileage.png");
		o.addProperty("calorieImg", img + "calorie.png");
		o.addProperty("speedImg", img + "speed.png");
		o.addProperty("sportInstruction", (week ? "This week you" : "You") + " ran more than <font color='#ff7b00'>"
				+ beaten + "%</font> of treadmill users");
		o.addProperty("startTime", (long) mine[4]);
		o.addProperty("step", mine[0]);
		o.addProperty("stepInstruction", mine[3] > 0
				? String.format(Locale.US, "%.0f steps a minute", mine[0] / (mine[3] / 60.0)) : "");
		o.addProperty("mileage", String.format(Locale.US, "%.2f", mine[1]));
		o.addProperty("mileageInstruction", String.format(Locale.US, "%.1f laps of a 400 m track", mine[1] / 0.4));
		o.addProperty("calorie", mine[2]);
		o.addProperty("calorieInstruction", String.format(Locale.US, "%.1f bowls of rice (230 kcal each)", mine[2] / 230));
		o.addProperty("speed", String.format(Locale.US, "%.1f", speed));
		o.addProperty("speedInstruction", String.format(Locale.US, "%.1f km/h on average", speed));
		o.add("beforeMeUserList", before);
		o.add("afterMeUserList", after);
		return o;
	}

	/** The sport tiles, each computed from the account's records and scores. */
	static JsonArray magnets(Store store, Store.Account a) {
		JsonArray list = new JsonArray();
		list.add(magnet("treadmill", "Treadmill today", store.today(a.id, TREADMILL, true), "steps"));
		list.add(magnet("spinning", "Bike today", Math.round(store.today(a.id, BIKE, false) * 100) / 100.0, "km"));
		list.add(magnet("isHealth", "Health value", store.health(a.id), ""));
		list.add(magnet("plank", "Best plank", a.plankBest, "s"));
		list.add(magnet("gamerace", "Game rides", store.completed(a.id, Collections.singletonList("12")).size(), "rides"));
		list.add(magnet("seesaw", "Seesaw", 0, ""));
		return list;
	}

	private static JsonObject magnet(String id, String name, double value, String unit) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("value", value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value));
		o.addProperty("unit", unit);
		o.addProperty("updateAt", Store.now());
		return o;
	}

	/**
	 * Honour from the records: 10 experience per km and 1 per minute of sport; grade n needs
	 * 100 * n experience to pass; medals for first ride, 100 km, first run, 10000 steps, a chest.
	 */
	static JsonObject honour(StubServer server, Store store, Store.Account a) {
		List<Store.Record> all = store.completed(a.id, Collections.<String>emptyList());
		double exp = 0, bikeKm = 0, steps = 0;
		long updateAt = a.createdAt;
		for (Store.Record r : all) {
			exp += r.mileage * 10 + r.duration / 60.0;
			if (BIKE.contains(r.type)) {
				bikeKm += r.mileage;
			}
			steps += r.steps;
			updateAt = Math.max(updateAt, r.endTime);
		}
		long sum = (long) Math.floor(exp);
		int grade = 1;
		long floor = 0;
		while (grade < TITLES.length && sum >= floor + 100L * grade) {
			floor += 100L * grade;
			grade++;
		}
		boolean ran = !store.completed(a.id, TREADMILL).isEmpty();
		boolean rode = !store.completed(a.id, BIKE).isEmpty();
		JsonArray medals = new JsonArray();
		medals.add(medal(server, "first_ride", "First ride", rode));
		medals.add(medal(server, "ride_100km", "100 km on the bike", bikeKm >= 100));
		medals.add(medal(server, "first_run", "First treadmill run", ran));
		medals.add(medal(server, "steps_10000", "10000 steps", steps >= 10000));
		medals.add(medal(server, "health_chest", "Opened a health chest", !a.openedChests.isEmpty()));
		int obtained = 0;
		for (JsonElement m : medals) {
			obtained += m.getAsJsonObject().get("obtained").getAsBoolean() ? 1 : 0;
		}
		JsonObject o = new JsonObject();
		o.addProperty("grade", String.valueOf(grade));
		o.addProperty("gradeImgUrl", server.url() + "/images/grade_" + grade + ".png");
		o.addProperty("title", TITLES[grade - 1]);
		o.addProperty("gradeInstruction", grade < TITLES.length
				? (floor + 100L * grade - sum) + " experience to " + TITLES[grade] : "Top grade reached");
		o.addProperty("nextGrade", String.valueOf(Math.min(grade + 1, TITLES.length)));
		o.addProperty("nextTitle", TITLES[Math.min(grade, TITLES.length - 1)]);
		o.addProperty("topGrade", String.valueOf(TITLES.length));
		o.addProperty("fullGrade", String.valueOf(TITLES.length));
		o.addProperty("diamond", String.valueOf(obtained));
		o.addProperty("gold", String.valueOf(a.gold));
		o.addProperty("currentLevelExperience", String.valueOf(sum - floor));
		o.addProperty("currentLevelTotalExperience", String.valueOf(100L * grade));
		o.addProperty("sumExperience", String.valueOf(sum));
		o.add("userMedalList", medals);
		o.addProperty("updateAt", updateAt);
		return o;
	}

	private static JsonObject medal(StubServer server, String id, String name, boolean obtained) {
		JsonObject m = new JsonObject();
		m.addProperty("id", id);
		m.addProperty("name", name);
		m.addProperty("obtained", obtained);
		m.addProperty("imgUrl", server.url() + "/images/medal_" + id + ".png");
		m.addProperty("notObtainedImgUrl", server.url() + "/images/medal_" + id + "_grey.png");
		return m;
	}

	/** A local ISO date-time as the app sends it ("yyyy-MM-dd'T'HH:mm:ss"), or fallback. */
	static long isoTime(String text, long fallback) {
		if (text == null || text.isEmpty()) {
			return fallback;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text).getTime();
		} catch (ParseException e) {
			return fallback;
		}
	}
}
