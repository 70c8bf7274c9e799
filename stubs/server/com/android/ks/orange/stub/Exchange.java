// Stand-in for the app's backend (see StubServer): one HTTP request as the handlers see it, and the
// answers they give (JSON bodies, the error shapes the app reads: 400 {"status":code} and
// 401 {"error":"invalid_token"}).
package com.android.ks.orange.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class Exchange {

	static final Gson GSON = new Gson();

	/** Thrown by a handler to answer at once (for example 401 for a token it does not know). */
	static final class Reply extends RuntimeException {
		final MockResponse response;

		Reply(MockResponse response) {
			super(null, null, false, false);
			this.response = response;
		}
	}

	final String method;
	final HttpUrl url;
	/** Decoded path segments, without empty ones: "/api/account/login" gives [api, account, login]. */
	final List<String> segments = new ArrayList<>();
	final byte[] body;
	final RecordedRequest request;
	final StubServer server;

	Exchange(StubServer server, RecordedRequest request, byte[] body) {
		this.server = server;
		this.request = request;
		this.method = request.getMethod();
		this.url = request.getRequestUrl();
		for (String s : url.pathSegments()) {
			if (!s.isEmpty()) {
				segments.add(s);
			}
		}
		this.body = body;
	}

	/** True when the method matches and the path has these segments; "*" matches any one segment. */
	boolean is(String method, String... path) {
		if (!this.method.equals(method) || segments.size() != path.length) {
			return false;
		}
		for (int i = 0; i < path.length; i++) {
			if (!path[i].equals("*") && !path[i].equals(segments.get(i))) {
				return false;
			}
		}
		return true;
	}

	/** Segment i of the path. */
	String seg(int i) {
		return segments.get(i);
	}

	String query(String name) {
		return url.queryParameter(name);
	}

	List<String> queries(String name) {
		return url.queryParameterValues(name);
	}

	int intQuery(String name, int fallback) {
		try {
			return Integer.parseInt(query(name));
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as JSON; a body that is not JSON answers 400. */
	JsonElement json() {
		try {
			JsonElement element = new JsonParser().parse(text());
			return element == null ? JsonNull.INSTANCE : element;
		} catch (RuntimeException e) {
			throw new Reply(error(400, "invalid_request"));
		}
	}

	JsonObject jsonObject() {
		JsonElement element = json();
		if (!element.isJsonObject()) {
			throw new Reply(error(400, "invalid_request"));
		}
		return element.getAsJsonObject();
	}

	/** A field of an application/x-www-form-urlencoded body, or null. */
	String form(String name) {
		for (String pair : text().split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (decode(key).equals(name)) {
				return eq < 0 ? "" : decode(pair.substring(eq + 1));
			}
		}
		return null;
	}

	private static String decode(String s) {
		try {
			return java.net.URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	/** The access_token query parameter. */
	String token() {
		return query("access_token");
	}

	/** The account of the user token sent; 401 for a missing, unknown or client-only token. */
	Store.Account user() {
		Store.Account account = server.store().userOf(token());
		if (account == null) {
			throw new Reply(invalidToken());
		}
		return account;
	}

	/** Any valid token the service issued (client or user); 401 otherwise. */
	void anyToken() {
		if (!server.store().isToken(token())) {
			throw new Reply(invalidToken());
		}
	}

	// ---- answers ----

	static MockResponse json(int code, Object body) {
		String text = body instanceof JsonElement ? body.toString() : GSON.toJson(body);
		return new MockResponse().setResponseCode(code)
				.setHeader("Content-Type", "application/json;charset=UTF-8").setBody(text);
	}

	static MockResponse ok(Object body) {
		return json(200, body);
	}

	static MockResponse created(Object body) {
		return json(201, body);
	}

	static MockResponse empty(int code) {
		return new MockResponse().setResponseCode(code);
	}

	/** An error with the numeric status the app maps to its messages, e.g. 400 {"status":101002001}. */
	static MockResponse status(int code, long status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return json(code, o);
	}

	static MockResponse error(int code, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		return json(code, o);
	}

	static MockResponse invalidToken() {
		return error(401, "invalid_token");
	}

	static MockResponse notFound() {
		return status(404, 4001);
	}

	static MockResponse html(String page) {
		return new MockResponse().setResponseCode(200)
				.setHeader("Content-Type", "text/html;charset=UTF-8").setBody(page);
	}
}
