// Stand-in for the app's backend (see StubServer): the state it keeps in memory, filled only by what
// the app (or a test) sends: tokens, accounts with salted password hashes, bound openids and
// devices, sport records with their sensor data and summaries, treadmill runs, feedback, weights,
// opened health chests, uploaded files, and the few settings a server operator would set (version
// info, message config, coach catalogue, region). Everything the API answers is computed from here.
package com.android.ks.orange.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class Store {

	/** Profile fields a partial update may change. */
	static final List<String> PROFILE_FIELDS = Arrays.asList("nickName", "imageUrl", "phone", "email",
			"idCard", "sex", "height", "weight", "qq", "weixin", "weibo", "province", "city",
			"addressDetail", "birthday");

	public static final class Account {
		final String id;
		final int numeroSign;
		final long createdAt;
		String username;
		byte[] salt;
		byte[] hash;
		boolean frozen;
		/** The profile as the information endpoint answers it (unset fields are JSON null). */
		final JsonObject profile = new JsonObject();
		final Set<String> openids = new LinkedHashSet<>();
		final Set<Integer> openedChests = new LinkedHashSet<>();
		final List<double[]> weights = new ArrayList<>(); // {kg, time}
		int gold;
		int plankBest;
		boolean treadmillBound;

		Account(String id, int numeroSign, long createdAt) {
			this.id = id;
			this.numeroSign = numeroSign;
			this.createdAt = createdAt;
		}

		public String id() {
			return id;
		}

		public String username() {
			return username;
		}

		/** A profile field as text, or null when unset. */
		public String field(String name) {
			JsonElement e = profile.get(name);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		public Set<String> openids() {
			return Collections.unmodifiableSet(openids);
		}

		/** The name shown to other users: nickname, else phone, else username. */
		String displayName() {
			String nick = field("nickName");
			if (nick != null && !nick.isEmpty()) {
				return nick;
			}
			return field("phone") != null ? field("phone") : username;
		}
	}

	static final class Token {
		final String value;
		final String clientId;
		final String accountId; // null for a client token
		boolean expired;

		Token(String value, String clientId, String accountId) {
			this.value = value;
			this.clientId = clientId;
			this.accountId = accountId;
		}
	}

	static final class Device {
		final String transientId;
		final String deviceId;
		final String accountId;
		final String type;
		final String name;
		final String mac;
		String alias;
		long updateAt;

		Device(String transientId, String deviceId, String accountId, String type, String name, String mac, long at) {
			this.transientId = transientId;
			this.deviceId = deviceId;
			this.accountId = accountId;
			this.type = type;
			this.name = name;
			this.mac = mac;
			this.updateAt = at;
		}
	}

	/** One sport record ("collect once"): created, then fed sensor rows, then completed. */
	static final class Record {
		final String id;
		final String accountId;
		final String type;
		final String deviceId;
		final long createdAt;
		final Map<String, List<JsonObject>> sensors = new LinkedHashMap<>();
		JsonObject summary; // as completed, null before
		long startTime;
		long endTime;
		double mileage;
		double calorie;
		double duration; // seconds
		double steps;

		Record(String id, String accountId, String type, String deviceId, long createdAt) {
			this.id = id;
			this.accountId = accountId;
			this.type = type;
			this.deviceId = deviceId;
			this.createdAt = createdAt;
			this.startTime = createdAt;
			this.endTime = createdAt;
		}

		boolean complete() {
			return summary != null;
		}

		/** Mean of the heart-rate rows' data, 0 when there are none. */
		double avgHeartrate() {
			List<JsonObject> rows = sensors.get("sensor_heartrate");
			double sum = 0;
			int n = 0;
			if (rows != null) {
				for (JsonObject row : rows) {
					double v = number(row.get("data"));
					if (v > 0) {
						sum += v;
						n++;
					}
				}
			}
			return n == 0 ? 0 : sum / n;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> clients = new HashMap<>();
	private final Map<String, Token> tokens = new HashMap<>();
	private final Map<String, String> refreshTokens = new HashMap<>(); // refresh token -> account id
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, Device> devices = new LinkedHashMap<>(); // by transient id
	private final Map<String, String> deviceIds = new HashMap<>(); // mac -> device id
	private final Map<String, Record> records = new LinkedHashMap<>();
	private final List<JsonObject> feedback = new ArrayList<>();
	private final Map<String, JsonObject> versions = new HashMap<>();
	private final List<JsonObject> coachVideos = new ArrayList<>();
	private final List<JsonObject> coachDirects = new ArrayList<>();
	private final Map<String, byte[]> files = new LinkedHashMap<>();
	private final Set<String> uploadTokens = new LinkedHashSet<>();
	private JsonObject messageConfig = new JsonObject();
	private String region = "北京市";
	private String city = "东城区";
	private int nextNumeroSign = 10001;

	// ---- tokens ----

	/** Registers the client on first use; afterwards the secret must match. */
	synchronized boolean client(String clientId, String secret) {
		if (clientId == null || clientId.isEmpty()) {
			return false;
		}
		String known = clients.get(clientId);
		if (known == null) {
			clients.put(clientId, secret == null ? "" : secret);
			return true;
		}
		return known.equals(secret == null ? "" : secret);
	}

	synchronized String issueToken(String clientId, String accountId) {
		String value = newId();
		tokens.put(value, new Token(value, clientId, accountId));
		return value;
	}

	synchronized String refreshTokenFor(String accountId) {
		for (Map.Entry<String, String> e : refreshTokens.entrySet()) {
			if (e.getValue().equals(accountId)) {
				return e.getKey();
			}
		}
		String value = newId();
		refreshTokens.put(value, accountId);
		return value;
	}

	synchronized Account accountOfRefreshToken(String refreshToken) {
		String id = refreshToken == null ? null : refreshTokens.get(refreshToken);
		return id == null ? null : accounts.get(id);
	}

	synchronized boolean isToken(String value) {
		Token t = value == null ? null : tokens.get(value);
		return t != null && !t.expired;
	}

	/** The account of a valid user token, or null. */
	public synchronized Account userOf(String token) {
		Token t = token == null ? null : tokens.get(token);
		if (t == null || t.expired || t.accountId == null) {
			return null;
		}
		return accounts.get(t.accountId);
	}

	/** Makes every access token issued so far unknown, so the app must use its refresh token. */
	public synchronized void expireAccessTokens() {
		for (Token t : tokens.values()) {
			t.expired = true;
		}
	}

	// ---- accounts ----

	/** The account whose username or phone is this, or null. */
	public synchronized Account account(String usernameOrPhone) {
		if (usernameOrPhone == null) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (usernameOrPhone.equals(a.username) || usernameOrPhone.equals(a.field("phone"))) {
				return a;
			}
		}
		return null;
	}

	public synchronized Account accountById(String id) {
		return id == null ? null : accounts.get(id);
	}

	/** The account bound to this third-party openid (by username, bound openid, qq or weixin). */
	synchronized Account accountOfOpenid(String openid) {
		if (openid == null || openid.isEmpty()) {
			return null;
		}
		for (Account a : accounts.values()) {
			if (openid.equals(a.username) || a.openids.contains(openid) || openid.equals(a.field("qq"))
					|| openid.equals(a.field("weixin"))) {
				return a;
			}
		}
		return null;
	}

	synchronized List<Account> accounts() {
		return new ArrayList<>(accounts.values());
	}

	synchronized Account register(String username, String passwordSent) {
		Account a = new Account(newId(), nextNumeroSign++, now());
		a.username = username;
		for (String f : PROFILE_FIELDS) {
			a.profile.add(f, JsonNull.INSTANCE);
		}
		a.profile.addProperty("nickName", "Orange" + a.numeroSign);
		if (username.matches("1\\d{10}")) {
			a.profile.addProperty("phone", username);
		}
		setPassword(a, passwordSent);
		accounts.put(a.id, a);
		return a;
	}

	/** Keeps a salted SHA-256 of what the app sends (the app sends an MD5 of the password). */
	synchronized void setPassword(Account a, String passwordSent) {
		a.salt = new byte[16];
		random.nextBytes(a.salt);
		a.hash = hash(a.salt, passwordSent);
	}

	synchronized boolean checkPassword(Account a, String passwordSent) {
		return passwordSent != null && MessageDigest.isEqual(a.hash, hash(a.salt, passwordSent));
	}

	/** nickName, imageUrl and sex of an account, for the game server; null for an unknown id. */
	public synchronized String[] gameProfile(String accountId) {
		Account a = accountById(accountId);
		return a == null ? null : new String[] { a.displayName(), a.field("imageUrl"), a.field("sex") };
	}

	// ---- devices ----

	synchronized String deviceIdForMac(String mac) {
		String id = deviceIds.get(mac);
		if (id == null) {
			id = newId();
			deviceIds.put(mac, id);
		}
		return id;
	}

	synchronized Device deviceByMac(String mac) {
		for (Device d : devices.values()) {
			if (d.mac != null && d.mac.equalsIgnoreCase(mac)) {
				return d;
			}
		}
		return null;
	}

	synchronized Device addDevice(Account owner, String type, String name, String mac) {
		Device d = new Device(newId(), deviceIdForMac(mac), owner.id, type, name, mac, now());
		devices.put(d.transientId, d);
		return d;
	}

	synchronized Device device(String transientId) {
		return devices.get(transientId);
	}

	synchronized Device removeDevice(String transientId) {
		return devices.remove(transientId);
	}

	synchronized List<Device> devicesOf(String accountId) {
		List<Device> list = new ArrayList<>();
		for (Device d : devices.values()) {
			if (d.accountId.equals(accountId)) {
				list.add(d);
			}
		}
		return list;
	}

	// ---- records ----

	synchronized Record newRecord(String accountId, String type, String deviceId, long time) {
		Record r = new Record(newId(), accountId, type, deviceId, time);
		records.put(r.id, r);
		return r;
	}

	synchronized Record record(String id) {
		return records.get(id);
	}

	/** Completed records of the account whose type is one of types (all types when empty), newest first. */
	synchronized List<Record> completed(String accountId, List<String> types) {
		List<Record> list = new ArrayList<>();
		for (Record r : records.values()) {
			if (r.complete() && r.accountId.equals(accountId) && (types.isEmpty() || types.contains(r.type))) {
				list.add(r);
			}
		}
		Collections.sort(list, (x, y) -> Long.compare(y.startTime, x.startTime));
		return list;
	}

	/** Today's sum of one value (mileage, steps) over completed records of the given types. */
	synchronized double today(String accountId, List<String> types, boolean steps) {
		long start = startOfDay(now(), 0);
		double sum = 0;
		for (Record r : completed(accountId, types)) {
			if (r.startTime >= start) {
				sum += steps ? r.steps : r.mileage;
			}
		}
		return sum;
	}

	/** Health value 0..100: one point per minute of sport in the last seven days. */
	synchronized int health(String accountId) {
		long since = now() - 7L * 24 * 3600 * 1000;
		double minutes = 0;
		for (Record r : completed(accountId, Collections.<String>emptyList())) {
			if (r.startTime >= since) {
				minutes += r.duration / 60.0;
			}
		}
		return (int) Math.min(100, Math.floor(minutes));
	}

	// ---- misc state ----

	synchronized void addFeedback(JsonObject item) {
		feedback.add(item);
	}

	/** Feedback the app sent, oldest first. */
	public synchronized List<JsonObject> feedback() {
		return new ArrayList<>(feedback);
	}

	/** Publishes the newest version of an APK (apkName "orange" is the app's). */
	public synchronized void publishVersion(String apkName, String verName, double verCode, String instruction,
			String url) {
		JsonObject v = new JsonObject();
		v.addProperty("apkName", apkName);
		v.addProperty("verName", verName);
		v.addProperty("verCode", verCode);
		v.addProperty("instruction", instruction);
		v.addProperty("url", url);
		v.addProperty("createAt", now());
		versions.put(apkName, v);
	}

	synchronized JsonObject version(String apkName) {
		return versions.get(apkName);
	}

	/** The app message config (keys appPluginConfig, flashScreenAds, popupMessage), as JSON text. */
	public synchronized void setMessageConfig(String json) {
		messageConfig = new com.google.gson.JsonParser().parse(json).getAsJsonObject();
	}

	synchronized JsonObject messageConfig() {
		return messageConfig.deepCopy();
	}

	/** The place this machine is located at (a loopback client cannot be located). */
	public synchronized void setRegion(String region, String city) {
		this.region = region;
		this.city = city;
	}

	synchronized String[] region() {
		return new String[] { region, city };
	}

	/**
	 * Adds a video to the coach catalogue (direct = the coach-direct list, else the lesson list).
	 * url is the video address; null gives a page of this server.
	 */
	public synchronized void addCoachVideo(boolean direct, String title, String subTitle, int seconds, String url) {
		List<JsonObject> list = direct ? coachDirects : coachVideos;
		JsonObject v = new JsonObject();
		v.addProperty("id", (direct ? "direct-" : "video-") + (list.size() + 1));
		v.addProperty("title", title);
		v.addProperty("subTitle", subTitle);
		v.addProperty("totalTime", seconds);
		v.addProperty("url", url);
		list.add(v);
	}

	synchronized List<JsonObject> coach(boolean direct) {
		return new ArrayList<>(direct ? coachDirects : coachVideos);
	}

	/** Keeps a file to be served at GET /{key} (as uploaded, or put there by the operator, e.g. a new APK). */
	public synchronized void putFile(String key, byte[] data) {
		files.put(key, data);
	}

	/** A file uploaded through the upload service, or null. */
	public synchronized byte[] file(String key) {
		return files.get(key);
	}

	synchronized String issueUploadToken(String bucket) {
		JsonObject policy = new JsonObject();
		policy.addProperty("scope", bucket);
		policy.addProperty("deadline", now() / 1000 + 3600);
		String encoded = java.util.Base64.getUrlEncoder()
				.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
		String token = "stand-in:" + newId() + ":" + encoded;
		uploadTokens.add(token);
		return token;
	}

	synchronized boolean isUploadToken(String token) {
		return token != null && uploadTokens.contains(token);
	}

	// ---- helpers ----

	String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Wall-clock time (java.time, which Robolectric's fake clock for app code does not touch). */
	static long now() {
		return java.time.Instant.now().toEpochMilli();
	}

	/** Midnight of the day of t, or of the Monday of its week when week is 1. */
	static long startOfDay(long t, int week) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (week == 1) {
			int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0 .. Sunday 6
			c.add(Calendar.DAY_OF_MONTH, -back);
		}
		return c.getTimeInMillis();
	}

	/** A JSON number or numeric string as a double; 0 for anything else. */
	static double number(JsonElement e) {
		if (e == null || e.isJsonNull() || !e.isJsonPrimitive()) {
			return 0;
		}
		try {
			return Double.parseDouble(e.getAsString().trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	private static byte[] hash(byte[] salt, String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			return digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
