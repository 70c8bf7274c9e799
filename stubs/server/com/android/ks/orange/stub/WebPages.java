// Stand-in for the web pages the app opens in its web views (see StubServer): plain pages that say
// what they are, show the user's data from the Store, and use the app's JS bridge the way the app
// expects: window.html_show_fingure with toast(text), exit(), share(title, url), exitGame() and
// ContentTitle(title); the seesaw page defines UseJs(x), which the app calls with each reading.
// Also the small images the app loads (grades, medals, treadmill pages, coach previews).
package com.android.ks.orange.stub;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class WebPages implements StubServer.Api {

	/** A 1x1 transparent PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	private final StubServer server;

	WebPages(StubServer server) {
		this.server = server;
	}

	@Override
	public MockResponse handle(Exchange ex) {
		if (!ex.method.equals("GET")) {
			return null;
		}
		Store store = server.store();
		String first = ex.segments.isEmpty() ? "" : ex.seg(0);
		Store.Account user = account(ex, store);
		switch (first) {
			case "":
				return page("Stand-in backend", "<p>The app's backend is replaced here by a stand-in for tests.</p>", "");
			case "images":
				return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
			case "health_analysis":
				if (ex.segments.size() > 1) {
					return page("Health value: help", "<p>The health value counts one point for each minute of "
							+ "sport in the last seven days, up to 100. Chests open at 20, 40, 60 and 80.</p>", "");
				}
				if (user == null) {
					return signIn();
				}
				return page("Health analysis", "<p>Health value of " + esc(user.displayName()) + ": <b id='value'>"
						+ store.health(user.id) + "</b></p>" + records(store, user, null)
						+ "<button onclick=\"bridge().toast('Health value ' + document.getElementById('value').textContent)\">"
						+ "Show as toast</button>", "");
			case "plank2":
				if (ex.segments.size() > 1) {
					return page("Plank: help", "<p>Hold the plank, press Stop when done; your best time is kept.</p>", "");
				}
				if (user == null) {
					return signIn();
				}
				return page("Plank", "<p>Best: <b>" + user.plankBest + "</b> s (page opened with best="
						+ esc(ex.query("best")) + ")</p><p>Time: <b id='t'>0</b> s</p>"
						+ "<button onclick='start()'>Start</button> <button onclick='stop()'>Stop</button>",
						"var t0=0;function start(){t0=Date.now();}"
								+ "function stop(){if(!t0)return;var s=Math.round((Date.now()-t0)/1000);t0=0;"
								+ "document.getElementById('t').textContent=s;var x=new XMLHttpRequest();"
								+ "x.open('POST','/api/service/plank/" + user.id + "');"
								+ "x.setRequestHeader('Content-Type','application/json');x.send(JSON.stringify({seconds:s}));"
								+ "bridge().toast('Plank: '+s+' s');}");
			case "seesaw_game":
				return page("Seesaw game", "<p>Player " + esc(String.valueOf(ex.query("accountId")))
						+ ". Blow into the microphone to tip the seesaw.</p><p>Angle: <b id='a'>0</b>, readings: "
						+ "<b id='n'>0</b></p><button onclick='bridge().exitGame()'>Exit game</button>",
						"var n=0;function UseJs(x){n++;document.getElementById('a').textContent=x;"
								+ "document.getElementById('n').textContent=n;}");
			case "diamond_description":
				return page("Diamonds", "<p>A diamond is given for each medal you obtain.</p>", "");
			case "gamerace_help":
				return page("Game help", "<p>Ride to strongholds and chests on the map, gather and fill energy, "
						+ "fight for strongholds, train their guardian beasts.</p>", "");
			case "sport_record":
			case "diamond_record":
			case "gold_record":
			case "healthValue_record":
				return record(ex, store, user, first);
			case "bike_record":
			case "share":
			case "share2":
				return page("Shared ride", params(ex), "");
			case "lottery":
				Store.Account a = store.accountById(ex.query("accountId"));
				if (a == null) {
					return signIn();
				}
				return page("Lottery", "<p>" + esc(a.displayName()) + " has <b>" + a.gold + "</b> gold.</p>"
						+ "<button onclick='bridge().exit()'>Close</button>", "");
			case "coach":
				if (ex.segments.size() < 2) {
					return null;
				}
				return page("Coach " + esc(ex.seg(1)), "<p>The stand-in has no video to play for "
						+ esc(ex.seg(1)) + ".</p>", "");
			case "html":
				return page("Web page", "<p>A plain page for the X5 browser screen: " + esc(ex.url.encodedPath())
						+ "</p>", "");
			case "message":
				String title = ex.query("title") == null ? "Message" : ex.query("title");
				return page(esc(title), "<p>" + esc(String.valueOf(ex.url.query())) + "</p>",
						"if(window.html_show_fingure)html_show_fingure.ContentTitle(" + js(title) + ");");
			default:
				return null;
		}
	}

	/** The account of access_token, else of accountId / userId / accountid. */
	private static Store.Account account(Exchange ex, Store store) {
		Store.Account a = store.userOf(ex.token());
		for (String name : new String[] { "accountId", "userId", "accountid" }) {
			if (a == null) {
				a = store.accountById(ex.query(name));
			}
		}
		return a;
	}

	private MockResponse record(Exchange ex, Store store, Store.Account user, String kind) {
		if (user == null || store.userOf(ex.token()) == null) {
			return signIn();
		}
		String body;
		if (kind.equals("sport_record")) {
			String type = ex.query("type");
			body = records(store, user, type == null || type.equals("0") ? null : type);
		} else if (kind.equals("gold_record")) {
			body = "<p>Gold: <b>" + user.gold + "</b>, from " + user.openedChests.size() + " health chests.</p>";
		} else if (kind.equals("healthValue_record")) {
			body = "<p>Health value: <b>" + store.health(user.id) + "</b></p>";
		} else {
			body = "<p>Diamonds: <b>" + SportApi.honour(server, store, user).get("diamond").getAsString()
					+ "</b>, one for each medal obtained.</p>";
		}
		String share = server.url() + "/share/?User_Id=" + user.id;
		return page(kind.replace('_', ' '), body + "<button onclick=\"bridge().share(document.title," + js(share)
				+ ")\">Share</button> <button onclick='bridge().exit()'>Close</button>", "");
	}

	private static String records(Store store, Store.Account user, String type) {
		StringBuilder sb = new StringBuilder("<table><tr><th>Start</th><th>Type</th><th>km</th><th>kcal</th><th>min</th></tr>");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		for (Store.Record r : store.completed(user.id,
				type == null ? Collections.<String>emptyList() : Collections.singletonList(type))) {
			sb.append("<tr><td>").append(f.format(new Date(r.startTime))).append("</td><td>").append(esc(r.type))
					.append("</td><td>").append(String.format(Locale.US, "%.2f", r.mileage)).append("</td><td>")
					.append(Math.round(r.calorie)).append("</td><td>").append(Math.round(r.duration / 60)).append("</td></tr>");
		}
		return sb.append("</table>").toString();
	}

	private static String params(Exchange ex) {
		StringBuilder sb = new StringBuilder("<dl>");
		for (String name : ex.url.queryParameterNames()) {
			sb.append("<dt>").append(esc(name)).append("</dt><dd>").append(esc(ex.query(name))).append("</dd>");
		}
		return sb.append("</dl>").toString();
	}

	private static MockResponse signIn() {
		return Exchange.html(html("Sign-in needed", "<p>This page needs a valid access token.</p>", ""))
				.setResponseCode(401);
	}

	private static MockResponse page(String title, String body, String script) {
		return Exchange.html(html(title, body, script));
	}

	private static String html(String title, String body, String script) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + title + "</title></head><body><h1>" + title + "</h1>"
				+ "<p><small>Page of the stand-in backend.</small></p>" + body
				+ "<script>function bridge(){return window.html_show_fingure||{toast:function(){},exit:function(){},"
				+ "share:function(){},exitGame:function(){},ContentTitle:function(){}};}" + script
				+ "</script></body></html>";
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/** A JavaScript string literal. */
	private static String js(String s) {
		return "'" + s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22").replace("<", "\\x3c") + "'";
	}
}
