// Stand-in for android-websockets' WebSocketClient (Eric Butler's com.codebutler.android_websockets,
// in the fork with a wake lock and isConnected()), which no registry serves. It keeps that class's
// shape and hands the protocol work to OkHttp's WebSocket. Listener calls come on OkHttp's reader
// thread, and only for the current socket; the wake lock, if given, is held while the listener
// handles each incoming message.
package com.codebutler.android_websockets;

import android.os.PowerManager;

import org.apache.http.message.BasicNameValuePair;

import java.net.URI;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

public class WebSocketClient {

	public interface Listener {
		void onConnect();

		void onMessage(String message);

		void onMessage(byte[] data);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private static final int NORMAL_CLOSURE = 1000;
	private static final OkHttpClient HTTP = new OkHttpClient();

	private final URI uri;
	private final Listener listener;
	private final List<BasicNameValuePair> extraHeaders;
	private final PowerManager.WakeLock wakeLock;
	/** The socket being opened, open or closed by disconnect(); null when there is none. */
	private WebSocket socket;
	private boolean connected;
	private boolean closing;

	public WebSocketClient(URI uri, Listener listener, List<BasicNameValuePair> extraHeaders,
			PowerManager.WakeLock wakeLock) {
		this.uri = uri;
		this.listener = listener;
		this.extraHeaders = extraHeaders;
		this.wakeLock = wakeLock;
	}

	/**
	 * Opens the connection unless one is open or being opened. A socket still closing after
	 * disconnect() is dropped at once, unheard.
	 */
	public synchronized void connect() {
		if (socket != null) {
			if (!closing) {
				return;
			}
			socket.cancel();
		}
		closing = false;
		Request.Builder request = new Request.Builder().url(uri.toString());
		if (extraHeaders != null) {
			for (BasicNameValuePair header : extraHeaders) {
				request.addHeader(header.getName(), header.getValue());
			}
		}
		socket = HTTP.newWebSocket(request.build(), new Events());
	}

	/** Closes the connection; the listener hears onDisconnect once the close completes. */
	public synchronized void disconnect() {
		if (socket != null && !closing) {
			closing = true;
			socket.close(NORMAL_CLOSURE, null);
		}
		connected = false;
	}

	public synchronized void send(String data) {
		if (socket != null && !closing) {
			socket.send(data);
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/** Marks the socket gone, if it is still the current one; returns whether it was. */
	private synchronized boolean drop(WebSocket webSocket) {
		if (socket != webSocket) {
			return false;
		}
		socket = null;
		connected = false;
		closing = false;
		return true;
	}

	private void holdWakeLock() {
		if (wakeLock != null) {
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private class Events extends WebSocketListener {
		@Override
		public void onOpen(WebSocket webSocket, Response response) {
			synchronized (WebSocketClient.this) {
				if (socket != webSocket || closing) {
					return;
				}
				connected = true;
			}
			listener.onConnect();
		}

		@Override
		public void onMessage(WebSocket webSocket, String text) {
			holdWakeLock();
			try {
				listener.onMessage(text);
			} finally {
				releaseWakeLock();
			}
		}

		@Override
		public void onMessage(WebSocket webSocket, ByteString bytes) {
			holdWakeLock();
			try {
				listener.onMessage(bytes.toByteArray());
			} finally {
				releaseWakeLock();
			}
		}

		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			// The server closes: answer its close frame, as the protocol asks.
			webSocket.close(NORMAL_CLOSURE, null);
		}

		@Override
		public void onClosed(WebSocket webSocket, int code, String reason) {
			if (drop(webSocket)) {
				listener.onDisconnect(code, reason);
			}
		}

		@Override
		public void onFailure(WebSocket webSocket, Throwable t, Response response) {
			if (drop(webSocket)) {
				listener.onError(t instanceof Exception ? (Exception) t : new Exception(t));
			}
		}
	}
}
