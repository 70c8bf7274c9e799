// Stand-in for the app's backend (see StubServer), account part: the token service
// (POST /api/account/login: client_credentials, password and refresh_token grants), registration
// and its precheck, the profile and its partial updates, bound phone, password change and reset,
// and third-party openids (bind with POST, unbind with HEAD, as the app sends them).
package com.android.ks.orange.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

final class AccountApi implements StubServer.Api {

	// Status codes the app maps to messages (net.GameCodes).
	static final int PHONE_REGISTERED = 101001001;
	static final int ORIGINAL_PWD_ERROR = 101001003;
	static final int NEW_PWD_EMPTY = 101001004;
	static final int THIRD_ACCOUNT_REGISTERED = 101001005;
	static final int PHONE_ERROR = 101001006;
	static final int ACCOUNT_OR_PWD_EMPTY = 101001007;
	static final int ACCOUNT_OR_PWD_ERROR = 101002001;
	static final int ACCOUNT_FROZEN = 101002002;

	private final StubServer server;

	AccountApi(StubServer server) {
		this.server = server;
	}

	@Override
	public MockResponse handle(Exchange ex) {
		if (ex.segments.size() < 2 || !ex.seg(0).equals("api") || !ex.seg(1).equals("account")) {
			return null;
		}
		Store store = server.store();
		if (ex.is("POST", "api", "account", "login")) {
			return token(ex, store);
		}
		if (ex.is("GET", "api", "account", "register", "precheck")) {
			ex.anyToken();
			String phone = ex.query("phone");
			String openid = ex.query("openid");
			boolean registrable;
			if (phone != null) {
				registrable = store.account(phone) == null;
			} else if (openid != null) {
				registrable = store.accountOfOpenid(openid) == null && store.account(openid) == null;
			} else {
				return Exchange.status(400, PHONE_ERROR);
			}
			JsonObject o = new JsonObject();
			o.addProperty("registrable", registrable);
			return Exchange.ok(o);
		}
		if (ex.is("POST", "api", "account", "register", "by", "phone")) {
			ex.anyToken();
			JsonObject in = ex.jsonObject();
			String username = string(in, "username");
			String password = string(in, "password");
			if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
				return Exchange.status(400, ACCOUNT_OR_PWD_EMPTY);
			}
			if (store.account(username) != null || store.accountOfOpenid(username) != null) {
				return Exchange.status(400, username.matches("1\\d{10}") ? PHONE_REGISTERED : THIRD_ACCOUNT_REGISTERED);
			}
			Store.Account a = store.register(username, password);
			JsonObject o = new JsonObject();
			o.addProperty("id", a.id);
			o.addProperty("username", a.username);
			o.addProperty("numeroSign", a.numeroSign);
			return Exchange.created(o);
		}
		if (ex.is("GET", "api", "account", "information")) {
			return Exchange.ok(profile(ex.user()));
		}
		if (ex.is("PATCH", "api", "account", "information", "phone")) {
			Store.Account a = ex.user();
			String phone = string(ex.jsonObject(), "phone");
			if (phone == null || !phone.matches("1\\d{10}")) {
				return Exchange.status(400, PHONE_ERROR);
			}
			Store.Account owner = store.account(phone);
			if (owner != null && owner != a) {
				return Exchange.status(400, PHONE_REGISTERED);
			}
			synchronized (store) {
				if (a.username.equals(a.field("phone"))) {
					a.username = phone; // a phone login follows its phone
				}
				a.profile.addProperty("phone", phone);
			}
			return Exchange.ok(profile(a));
		}
		if (ex.is("PATCH", "api", "account", "account_user", "*")) {
			Store.Account a = ownAccount(ex, ex.seg(3));
			JsonObject in = ex.jsonObject();
			String phone = string(in, "phone");
			if (phone != null && store.account(phone) != null && store.account(phone) != a) {
				return Exchange.status(400, PHONE_REGISTERED);
			}
			update(store, a, in);
			return Exchange.ok(profile(a));
		}
		if (ex.is("PATCH", "api", "account", "password", "*")) {
			Store.Account a = ownAccount(ex, ex.seg(3));
			JsonObject in = ex.jsonObject();
			String newPassword = string(in, "newPassword");
			if (newPassword == null || newPassword.isEmpty()) {
				return Exchange.status(400, NEW_PWD_EMPTY);
			}
			if (!store.checkPassword(a, string(in, "oldPassword"))) {
				return Exchange.status(400, ORIGINAL_PWD_ERROR);
			}
			store.setPassword(a, newPassword);
			return Exchange.ok(idOf(a));
		}
		if (ex.is("PUT", "api", "account", "password", "*")) {
			// Reset by phone (a forgotten password, after the SMS check), with a client token.
			ex.anyToken();
			Store.Account a = store.account(ex.seg(3));
			if (a == null) {
				a = store.accountById(ex.seg(3));
			}
			if (a == null) {
				return Exchange.notFound();
			}
			String newPassword = string(ex.jsonObject(), "newPassword");
			if (newPassword == null || newPassword.isEmpty()) {
				return Exchange.status(400, NEW_PWD_EMPTY);
			}
			store.setPassword(a, newPassword);
			return Exchange.ok(idOf(a));
		}
		if (ex.is("POST", "api", "account", "account_openid")) {
			Store.Account a = ex.user();
			JsonObject in = ex.jsonObject();
			String openid = string(in, "openid");
			String accountId = string(in, "accountId");
			if (openid == null || openid.isEmpty() || (accountId != null && !accountId.equals(a.id))) {
				return Exchange.error(400, "invalid_request");
			}
			Store.Account owner = store.accountOfOpenid(openid);
			if (owner != null && owner != a) {
				return Exchange.status(400, THIRD_ACCOUNT_REGISTERED);
			}
			synchronized (store) {
				a.openids.add(openid);
			}
			JsonObject o = new JsonObject();
			o.addProperty("openid", openid);
			o.addProperty("accountId", a.id);
			return Exchange.created(o);
		}
		if (ex.is("HEAD", "api", "account", "account_openid", "*")) {
			// The app unbinds an openid with HEAD (HttpClientManager.getStatusCode).
			ex.anyToken();
			String openid = ex.seg(3);
			Store.Account owner = store.accountOfOpenid(openid);
			if (owner == null) {
				return Exchange.notFound();
			}
			synchronized (store) {
				owner.openids.remove(openid);
				for (String f : new String[] { "qq", "weixin" }) {
					if (openid.equals(owner.field(f))) {
						owner.profile.addProperty(f, "");
					}
				}
			}
			return Exchange.empty(204);
		}
		return null;
	}

	private MockResponse token(Exchange ex, Store store) {
		String grant = ex.form("grant_type");
		if (!store.client(ex.form("client_id"), ex.form("client_secret"))) {
			return Exchange.error(400, "invalid_client");
		}
		String clientId = ex.form("client_id");
		JsonObject o = new JsonObject();
		if ("client_credentials".equals(grant)) {
			o.addProperty("access_token", store.issueToken(clientId, null));
		} else if ("password".equals(grant)) {
			String username = ex.form("username");
			String password = ex.form("password");
			if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
				return Exchange.status(400, ACCOUNT_OR_PWD_EMPTY);
			}
			Store.Account a = store.account(username);
			if (a == null) {
				a = store.accountOfOpenid(username);
			}
			if (a == null || !store.checkPassword(a, password)) {
				return Exchange.status(400, ACCOUNT_OR_PWD_ERROR);
			}
			if (a.frozen) {
				return Exchange.status(400, ACCOUNT_FROZEN);
			}
			o.addProperty("access_token", store.issueToken(clientId, a.id));
			o.addProperty("refresh_token", store.refreshTokenFor(a.id));
		} else if ("refresh_token".equals(grant)) {
			String refresh = ex.form("refresh_token");
			Store.Account a = store.accountOfRefreshToken(refresh);
			if (a == null) {
				return Exchange.error(400, "invalid_grant");
			}
			o.addProperty("access_token", store.issueToken(clientId, a.id));
			o.addProperty("refresh_token", refresh);
		} else {
			return Exchange.error(400, "unsupported_grant_type");
		}
		o.addProperty("token_type", "bearer");
		o.addProperty("expires_in", 43199);
		o.addProperty("scope", "read write");
		return Exchange.ok(o);
	}

	/** The token's account, which must be the one named in the path. */
	private static Store.Account ownAccount(Exchange ex, String accountId) {
		Store.Account a = ex.user();
		if (!a.id.equals(accountId)) {
			throw new Exchange.Reply(Exchange.error(403, "access_denied"));
		}
		return a;
	}

	/** Applies the known profile fields of in; sex is kept as a number, height and weight as kg/cm numbers. */
	static void update(Store store, Store.Account a, JsonObject in) {
		synchronized (store) {
			for (String f : Store.PROFILE_FIELDS) {
				JsonElement v = in.get(f);
				if (v == null) {
					continue;
				}
				if (v.isJsonNull()) {
					a.profile.add(f, JsonNull.INSTANCE);
				} else if (f.equals("sex")) {
					a.profile.addProperty(f, (int) Store.number(v));
				} else if (f.equals("height") || f.equals("weight")) {
					double value = Store.number(v);
					a.profile.addProperty(f, value);
					if (f.equals("weight")) {
						a.weights.add(new double[] { value, Store.now() });
					}
				} else {
					a.profile.addProperty(f, v.getAsString());
				}
			}
		}
	}

	/** The profile answer: accountId, numeroSign and every profile field (unset ones null). */
	static JsonObject profile(Store.Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("accountId", a.id);
		o.addProperty("numeroSign", a.numeroSign);
		o.addProperty("username", a.username);
		for (java.util.Map.Entry<String, JsonElement> e : a.profile.entrySet()) {
			o.add(e.getKey(), e.getValue().deepCopy());
		}
		return o;
	}

	private static JsonObject idOf(Store.Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("id", a.id);
		return o;
	}

	static String string(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
