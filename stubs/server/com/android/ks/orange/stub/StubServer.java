// Stand-in for the app's backend: one loopback server (OkHttp's MockWebServer) that answers for the
// REST and token service, the health server, the upload service behind the Qiniu SDK, the web pages
// the app opens, and the game WebSocket (GameServer). get() starts it and sets the system property
// orange.server, which net.ServerConfig reads to point every base address of the app here; so it
// must be called before the app's classes that hold addresses (ApiUrls, ...) are first used, for
// example in a test's @BeforeClass.
//
// Requests are routed by method and path to the handlers of each area (AccountApi, SportApi,
// MiscApi, HealthApi, UploadApi, WebPages); they keep what the app sends in the Store and answer
// from it.
package com.android.ks.orange.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer {

	/** The system property net.ServerConfig reads. */
	public static final String PROPERTY = "orange.server";

	/** One handled request: method, path with query, and body text. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String body;
		public final int code;

		Request(String method, String path, String body, int code) {
			this.method = method;
			this.path = path;
			this.body = body;
			this.code = code;
		}

		@Override
		public String toString() {
			return method + " " + path + " -> " + code;
		}
	}

	/** The handlers of one area; handle answers null for a request that is not theirs. */
	interface Api {
		MockResponse handle(Exchange ex) throws Exception;
	}

	private static StubServer instance;

	private final MockWebServer web = new MockWebServer();
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final List<Api> apis;
	private Store store = new Store();
	private GameServer game;
	private String url;

	private StubServer() {
		apis = Arrays.asList(new AccountApi(this), new SportApi(this), new MiscApi(this), new HealthApi(this),
				new UploadApi(this), new WebPages(this));
	}

	/** Starts the server once (per class loader) and points the app at it. */
	public static synchronized StubServer get() {
		if (instance == null) {
			StubServer server = new StubServer();
			server.start();
			server.reset();
			instance = server;
		}
		System.setProperty(PROPERTY, instance.url);
		return instance;
	}

	private void start() {
		Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
		web.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return StubServer.this.dispatch(request);
			}
		});
		try {
			web.start(InetAddress.getByName("127.0.0.1"), 0);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
		url = "http://127.0.0.1:" + web.getPort();
	}

	/** http://127.0.0.1:PORT, without a trailing '/'. */
	public String url() {
		return url;
	}

	public synchronized Store store() {
		return store;
	}

	/** Forgets every account, token, record, file and setting, and the game world. */
	public synchronized void reset() {
		store = new Store();
		game = null;
		requests.clear();
		MiscApi.seedCatalogue(store);
	}

	/** The requests handled so far (since the last reset), oldest first. */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** True when token is a valid user token of the account accountId. */
	public boolean isUserToken(String token, String accountId) {
		Store.Account account = store().userOf(token);
		return account != null && account.id.equals(accountId);
	}

	/** The game WebSocket's stand-in (made anew by reset). */
	public synchronized GameServer game() {
		if (game == null) {
			game = new GameServer(this);
		}
		return game;
	}

	private MockResponse dispatch(RecordedRequest request) {
		byte[] body = request.getBody().readByteArray();
		Exchange ex = new Exchange(this, request, body);
		MockResponse response;
		try {
			if (!ex.segments.isEmpty() && ex.seg(0).equals("gamerace") && ex.segments.size() >= 5) {
				response = new MockResponse().withWebSocketUpgrade(
						game().newListener(ex.seg(2), ex.seg(3), ex.seg(4)));
			} else {
				response = route(ex);
			}
		} catch (Exchange.Reply reply) {
			response = reply.response;
		} catch (Exception e) {
			e.printStackTrace();
			response = Exchange.error(500, "server_error");
		}
		if (ex.method.equals("HEAD") || response.getStatus().contains(" 204 ")) {
			response.setBody("");
		}
		String text = body.length > 2048 ? "(" + body.length + " bytes)" : ex.text();
		int code = Integer.parseInt(response.getStatus().split(" ")[1]);
		requests.add(new Request(ex.method, request.getPath(), text, code));
		return response;
	}

	private MockResponse route(Exchange ex) throws Exception {
		for (Api api : apis) {
			MockResponse response = api.handle(ex);
			if (response != null) {
				return response;
			}
		}
		return Exchange.notFound();
	}
}
