// Stand-in for the app's health server (see StubServer): the four health chests of an account and
// opening one (PATCH /openHealthChest), the health ranking and one's own rank. The health value is
// computed from the stored sport records (Store.health: a point per minute of sport in the last
// seven days, at most 100); a chest opens at its health condition and pays its gold once.
package com.android.ks.orange.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

final class HealthApi implements StubServer.Api {

	/** Chest i (id i + 1) opens at HEALTH[i] and pays GOLD[i]. */
	static final int[] HEALTH = { 20, 40, 60, 80 };
	static final int[] GOLD = { 10, 20, 30, 50 };

	private final StubServer server;

	HealthApi(StubServer server) {
		this.server = server;
	}

	@Override
	public MockResponse handle(Exchange ex) {
		if (ex.segments.isEmpty()) {
			return null;
		}
		Store store = server.store();
		if (ex.is("GET", "obtainHealthChest", "*")) {
			Store.Account a = store.accountById(ex.query("accountId"));
			if (a == null) {
				return Exchange.notFound();
			}
			int health = store.health(a.id);
			JsonArray chests = new JsonArray();
			for (int i = 0; i < HEALTH.length; i++) {
				JsonObject condition = new JsonObject();
				condition.addProperty("health", HEALTH[i]);
				JsonObject reward = new JsonObject();
				reward.addProperty("type", "gold");
				reward.addProperty("amount", GOLD[i]);
				JsonArray rewards = new JsonArray();
				rewards.add(reward);
				JsonObject chest = new JsonObject();
				chest.addProperty("chestId", i + 1);
				chest.addProperty("state", state(a, i, health));
				chest.add("condition", condition);
				chest.add("healthRewardList", rewards);
				chests.add(chest);
			}
			return Exchange.ok(chests);
		}
		if (ex.is("PATCH", "openHealthChest")) {
			JsonObject in = ex.jsonObject();
			Store.Account a = store.accountById(AccountApi.string(in, "accountId"));
			int i = (int) Store.number(in.get("chestId")) - 1;
			if (a == null || i < 0 || i >= HEALTH.length) {
				return Exchange.notFound();
			}
			synchronized (store) {
				if (state(a, i, store.health(a.id)) != 1) {
					return Exchange.status(400, 4000);
				}
				a.openedChests.add(i + 1);
				a.gold += GOLD[i];
			}
			JsonObject o = new JsonObject();
			o.addProperty("chestId", i + 1);
			o.addProperty("gold", a.gold);
			return Exchange.ok(o);
		}
		if (ex.is("GET", "obtainHealthRankingInsight")) {
			List<JsonObject> ranking = ranking(store);
			int page = Math.max(1, ex.intQuery("page", 1));
			int pageSize = Math.max(1, ex.intQuery("pageSize", 15));
			JsonArray cur = new JsonArray();
			for (int i = (page - 1) * pageSize; i < Math.min(ranking.size(), page * pageSize); i++) {
				cur.add(ranking.get(i));
			}
			JsonObject o = new JsonObject();
			o.addProperty("totalPages", (ranking.size() + pageSize - 1) / pageSize);
			o.add("curData", cur);
			return Exchange.ok(o);
		}
		if (ex.is("GET", "obtainHealthRankingInsight", "me")) {
			for (JsonObject o : ranking(store)) {
				if (o.get("accountId").getAsString().equals(ex.query("accountId"))) {
					return Exchange.ok(o);
				}
			}
			return Exchange.notFound();
		}
		return null;
	}

	/** 0 locked, 1 can be opened, 2 opened. */
	private static int state(Store.Account a, int i, int health) {
		if (a.openedChests.contains(i + 1)) {
			return 2;
		}
		return health >= HEALTH[i] ? 1 : 0;
	}

	private static List<JsonObject> ranking(Store store) {
		List<JsonObject> list = new ArrayList<>();
		for (Store.Account a : store.accounts()) {
			JsonObject o = new JsonObject();
			o.addProperty("accountId", a.id);
			o.addProperty("username", a.displayName());
			o.addProperty("healthData", String.valueOf(store.health(a.id)));
			o.addProperty("imgUrl", a.field("imageUrl"));
			list.add(o);
		}
		Collections.sort(list, (x, y) -> Integer.compare(y.get("healthData").getAsInt(), x.get("healthData").getAsInt()));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).addProperty("ranking", String.valueOf(i + 1));
		}
		return list;
	}
}
