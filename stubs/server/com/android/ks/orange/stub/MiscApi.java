// Stand-in for the app's backend (see StubServer), "hotchpotch" part and small leftovers: version
// info (from a value a test publishes), upload certificates for the upload service, region,
// feedback, the app message config, the coach video and coach-direct catalogues (paged), the
// lottery page address and the user's weight.
package com.android.ks.orange.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;

final class MiscApi implements StubServer.Api {

	private final StubServer server;

	MiscApi(StubServer server) {
		this.server = server;
	}

	/** The small catalogue a fresh server starts with; tests may add to it (Store.addCoachVideo). */
	static void seedCatalogue(Store store) {
		store.addCoachVideo(false, "Warm-up ride", "Ten easy minutes to start", 600, null);
		store.addCoachVideo(false, "Hill climb", "Standing climbs at low cadence", 1200, null);
		store.addCoachVideo(false, "Intervals", "Eight sprints of thirty seconds", 900, null);
		store.addCoachVideo(true, "Live: morning spin", "With a coach, every weekday", 2700, null);
		store.addCoachVideo(true, "Live: evening endurance", "Long steady ride", 3600, null);
	}

	@Override
	public MockResponse handle(Exchange ex) {
		if (ex.segments.size() < 3 || !ex.seg(0).equals("api")) {
			return null;
		}
		Store store = server.store();
		if (ex.is("GET", "api", "hotchpotch", "upgrade", "search", "findTop1ByApkNameOrderByCreateAtDesc")) {
			ex.anyToken();
			JsonObject version = store.version(String.valueOf(ex.query("apkName")));
			return version == null ? Exchange.notFound() : Exchange.ok(version);
		}
		if (ex.is("GET", "api", "hotchpotch", "qiniu", "credentials_upload")) {
			ex.anyToken();
			String bucket = ex.query("bucket");
			if (bucket == null || bucket.isEmpty()) {
				return Exchange.error(400, "invalid_request");
			}
			JsonObject o = new JsonObject();
			o.addProperty("uploadCertificate", store.issueUploadToken(bucket));
			return Exchange.ok(o);
		}
		if (ex.is("GET", "api", "hotchpotch", "position")) {
			ex.anyToken();
			String[] place = store.region();
			Store.Account a = store.userOf(ex.token());
			if (a != null && a.field("province") != null && !a.field("province").isEmpty()) {
				place = new String[] { a.field("province"), a.field("city") };
			}
			JsonObject o = new JsonObject();
			o.addProperty("region", place[0]);
			o.addProperty("city", place[1]);
			return Exchange.ok(o);
		}
		if (ex.is("POST", "api", "hotchpotch", "feedback")) {
			Store.Account a = ex.user();
			JsonObject in = ex.jsonObject();
			String content = AccountApi.string(in, "content");
			if (content == null || content.trim().isEmpty()) {
				return Exchange.error(400, "invalid_request");
			}
			JsonObject item = in.deepCopy();
			item.addProperty("id", store.newId());
			item.addProperty("accountId", a.id);
			item.addProperty("createAt", Store.now());
			store.addFeedback(item);
			return Exchange.created(item);
		}
		if (ex.is("GET", "api", "hotchpotch", "msg_config")) {
			ex.user();
			return Exchange.ok(store.messageConfig());
		}
		if (ex.is("GET", "api", "hotchpotch", "coach_video") || ex.is("GET", "api", "hotchpotch", "coach_direct")) {
			ex.user();
			boolean direct = ex.seg(2).equals("coach_direct");
			List<JsonObject> all = store.coach(direct);
			int page = Math.max(1, ex.intQuery("page", 1));
			int pageSize = Math.max(1, ex.intQuery("pageSize", 10));
			JsonArray cur = new JsonArray();
			for (int i = (page - 1) * pageSize; i < Math.min(all.size(), page * pageSize); i++) {
				JsonObject v = all.get(i).deepCopy();
				String id = v.get("id").getAsString();
				String page1 = server.url() + "/coach/" + id + "/";
				if (v.get("url").isJsonNull()) {
					v.addProperty("url", page1 + "video");
				}
				v.addProperty("previewImg", server.url() + "/images/coach_" + id + ".png");
				v.addProperty("mobilePhoneUrl", page1);
				cur.add(v);
			}
			JsonObject o = new JsonObject();
			o.addProperty("last", page * pageSize >= all.size());
			o.addProperty("totalPages", (all.size() + pageSize - 1) / pageSize);
			o.addProperty("totalElements", all.size());
			o.add("curData", cur);
			return Exchange.ok(o);
		}
		if (ex.is("GET", "api", "service", "lottery")) {
			Store.Account a = ex.user();
			JsonObject o = new JsonObject();
			o.addProperty("url", server.url() + "/lottery/?accountId=" + a.id);
			return Exchange.ok(o);
		}
		if (ex.is("GET", "api", "datacenter", "weight")) {
			Store.Account a = ex.user();
			double[] last;
			synchronized (store) {
				last = a.weights.isEmpty() ? null : a.weights.get(a.weights.size() - 1);
			}
			if (last == null) {
				return Exchange.empty(204);
			}
			JsonObject o = new JsonObject();
			o.addProperty("accountId", a.id);
			o.addProperty("data", last[0]);
			o.addProperty("createAt", (long) last[1]);
			return Exchange.ok(o);
		}
		if (ex.is("POST", "api", "datacenter", "weight")) {
			Store.Account a = ex.user();
			double kg = Store.number(ex.jsonObject().get("data"));
			if (kg <= 0) {
				return Exchange.error(400, "invalid_request");
			}
			JsonObject in = new JsonObject();
			in.addProperty("weight", kg);
			AccountApi.update(store, a, in);
			in.addProperty("data", kg);
			return Exchange.created(in);
		}
		return null;
	}
}
