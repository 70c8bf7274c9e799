package com.android.ks.orange.net;

import com.qiniu.android.http.UrlConverter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The one server setting. Every address the app calls (REST bases, the game WebSocket, the health
 * server, the web pages and the upload host) is written in the code as its own default and passed
 * through {@link #host(String)}.
 * <p>
 * When the Java system property {@value #PROPERTY} is set, for example
 * {@code -Dorange.server=http://127.0.0.1:8080}, its scheme://host[:port] replaces that part of
 * every default, and the path and query of the default stay. When it is unset or blank, the
 * addresses the code gives are used unchanged. A WebSocket default keeps a WebSocket scheme:
 * http becomes ws and https becomes wss.
 * <p>
 * Constants built from it (ApiUrls, NetConstants) read the property once, when their class loads,
 * so it must be set before the app's classes are first used.
 */
public final class ServerConfig {

	/** Name of the system property that points every address at one server. */
	public static final String PROPERTY = "orange.server";

	/** scheme://authority at the start of an address; leading blanks are allowed. */
	private static final Pattern ORIGIN = Pattern.compile("^\\s*([A-Za-z][A-Za-z0-9+.-]*)://[^/?#]*");

	private ServerConfig() {
	}

	/**
	 * Returns the configured server as scheme://host[:port] without a trailing '/', or null when
	 * the property is unset, blank or not an absolute address.
	 */
	public static String server() {
		String value = System.getProperty(PROPERTY);
		if (value == null) {
			return null;
		}
		Matcher matcher = ORIGIN.matcher(value.trim());
		return matcher.find() ? matcher.group().trim() : null;
	}

	/**
	 * Points an address at the configured server. "https://rest.company.example/api/x?a=1" with
	 * orange.server=http://127.0.0.1:8080 gives "http://127.0.0.1:8080/api/x?a=1". Without the
	 * setting, or for an address that has no scheme, the argument is returned as it is.
	 */
	public static String host(String defaultBase) {
		String server = server();
		if (server == null || defaultBase == null) {
			return defaultBase;
		}
		Matcher matcher = ORIGIN.matcher(defaultBase);
		if (!matcher.find()) {
			return defaultBase;
		}
		String scheme = matcher.group(1).toLowerCase();
		if (scheme.equals("ws") || scheme.equals("wss")) {
			server = server.replaceFirst("^(?i)http", "ws");
		}
		return server + defaultBase.substring(matcher.end());
	}

	/**
	 * For the Qiniu upload configuration: null when the setting is unset, so the SDK keeps its own
	 * hosts. When set, every upload URL is rewritten with {@link #host(String)}, and the SDK's
	 * upload statistics, which go to a fixed Qiniu host outside the converter, are switched off.
	 */
	public static UrlConverter uploadUrlConverter() {
		if (server() == null) {
			return null;
		}
		com.qiniu.android.collect.Config.isUpload = false;
		return new UrlConverter() {
			@Override
			public String convert(String url) {
				return host(url);
			}
		};
	}
}
