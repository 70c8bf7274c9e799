package com.android.ks.orange.net;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds fixed query parameters and headers (the language code) to every request of the client it
 * is added to. A parameter already in the URL is replaced, so a repeated call does not carry it
 * twice. Null values are skipped.
 */
public class LangInterceptor implements Interceptor {

	private final Map<String, String> params;
	private final Map<String, String> headers;

	private LangInterceptor(Builder builder) {
		params = new LinkedHashMap<>(builder.params);
		headers = new LinkedHashMap<>(builder.headers);
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		HttpUrl.Builder urlBuilder = request.url().newBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			urlBuilder.setQueryParameter(param.getKey(), param.getValue());
		}
		Request.Builder requestBuilder = request.newBuilder().url(urlBuilder.build());
		for (Map.Entry<String, String> header : headers.entrySet()) {
			requestBuilder.header(header.getKey(), header.getValue());
		}
		return chain.proceed(requestBuilder.build());
	}

	public static class Builder {
		private final Map<String, String> params = new LinkedHashMap<>();
		private final Map<String, String> headers = new LinkedHashMap<>();

		public Builder addParam(String name, String value) {
			if (name != null && value != null) {
				params.put(name, value);
			}
			return this;
		}

		public Builder addHeader(String name, String value) {
			if (name != null && value != null) {
				headers.put(name, value);
			}
			return this;
		}

		public LangInterceptor build() {
			return new LangInterceptor(this);
		}
	}
}
