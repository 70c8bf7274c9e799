/*
 * Sends HTTP requests through one shared OkHttp client that adds a lang parameter and header to
 * every call. Blocking helpers return a Response or a body string, and async helpers deliver
 * results to a ResultCallback on the main thread. Static wrappers reach the instance through
 * getInstance. A blocking call that gets a 401, apart from one to the token URL, closes the
 * response and calls refreshToken to post the stored refresh token and save a new access token.
 * replaceToken then writes that token into the URL's access_token parameter and the call repeats;
 * a failed refresh surfaces as an IOException. Most string-returning helpers pass a non-2xx body
 * to ErrorHandler.showErrorToast and yield null.
 */
package com.android.ks.orange.net;

import com.android.ks.orange.storage.AppPrefs;
import com.android.ks.orange.util.AppUtils;
import com.android.ks.orange.util.DebugLog;
import com.android.ks.orange.util.StringUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.$Gson$Types;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求管理器
 */
public class HttpClientManager {

	/**
	 * Timeouts in seconds, applied to connect, read and write on the client built in the
	 * constructor.
	 */
	public final static int CONNECT_TIMEOUT = 10;
	public final static int READ_TIMEOUT = 30;
	public final static int WRITE_TIMEOUT = 30;
	public final static String ICON_PREFIX = "icon_";

	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully built
	 * instance; reset overwrites it without taking the lock.
	 */
	private static volatile HttpClientManager instance;

	private final static String SET_COOKIE = "Set-Cookie";
	private final static String SESSION_ID = "JSESSIONID";

	private Map<String, String> headers = new HashMap<>();
	private OkHttpClient httpClient = null;
	private Handler mainHandler = null;
	private Gson gson;

	/**
	 * The language code is read once here and fixed in the interceptor, so every request from this
	 * instance carries the same lang parameter and header until a new instance is built.
	 */
	public HttpClientManager() {
		LangInterceptor langInterceptor = new LangInterceptor.Builder().addParam("lang", AppUtils.getLanguageCode()).addHeader("lang", AppUtils.getLanguageCode()).build();
		httpClient = new OkHttpClient().newBuilder().addInterceptor(langInterceptor)
				.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
				.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
				.build();

		// Handler on the main looper; the notify methods post through it so ResultCallback methods
		// run on the UI thread rather than on OkHttp's worker threads.
		mainHandler = new Handler(Looper.getMainLooper());
		gson = new Gson();
	}

	/**
	 * Replaces the shared instance with one that has a new client, interceptor and Gson; calls
	 * started before this keep using the old client.
	 */
	public void reset() {
		instance = new HttpClientManager();
	}

	/**
	 * Lazy singleton: the unlocked check skips the lock once the instance exists, and the second
	 * check inside the lock stops two threads from each creating one.
	 */
	public static HttpClientManager getInstance() {
		if (instance == null) {
			synchronized (HttpClientManager.class) {
				if (instance == null) {
					instance = new HttpClientManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds a GET URL by appending encoded pairs after "&", so requestUrl must already hold a
	 * query. Example: "u?access_token=t" with {a="1"} gives "u?access_token=t&a=1". Pair order
	 * follows the map's iteration order.
	 */
	private Response executeGetWithParams(String requestUrl, Map<String, String> params) throws IOException {
		StringBuilder tempParams = new StringBuilder();
		tempParams.append(requestUrl);
		if (params != null && params.size() != 0) {
			tempParams.append("&");
			int pos = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				tempParams.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				// Puts a separator between pairs but not after the last one; pos counts entries to
				// detect the last.
				if (pos + 1 < params.size()) {
					tempParams.append('&');
				}
				pos++;
			}
		}
		// URLEncoder turns spaces in keys and values into "+", so this replace only changes spaces
		// left in requestUrl itself, e.g. "a b?x=1" becomes "a%20b?x=1".
		Request httpRequest = new Request.Builder().url(tempParams.toString().replaceAll(" ", "%20")).build();
		Response httpResult = httpClient.newCall(httpRequest).execute();
		// 判断token失效
		if (httpResult.code() == 401) {
			// Closing the 401 response before retrying frees its connection; the retry reuses the
			// same params with the refreshed token in the URL, and each further 401 repeats the
			// refresh until a non-401 arrives or replaceToken throws.
			httpResult.close();
			int statusCode = refreshToken();
			requestUrl = replaceToken(statusCode, requestUrl);
			return executeGetWithParams(requestUrl, params);
		}
		return httpResult;
	}

	/**
	 * Plain GET with the same 401 handling; the response is returned unread, so the caller must
	 * read or close its body.
	 */
	private Response executeGet(String requestUrl) throws IOException {
		Request httpRequest = new Request.Builder().url(requestUrl).build();
		Response httpResult = httpClient.newCall(httpRequest).execute();
		Log.e("OkHttpClientManager  ", "excecute ===  " + httpResult.code());
		// 判断token失效
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			requestUrl = replaceToken(statusCode, requestUrl);
			return executeGet(requestUrl);
		}
		return httpResult;
	}

	/**
	 * Reading the whole body also closes the response. Returns it for 2xx; any other code shows
	 * the error toast and returns null, e.g. a 404 yields null.
	 */
	private String getBody(String requestUrl) throws IOException {
		Response httpResult = executeGet(requestUrl);
		int statusCode = httpResult.code();
		String content = httpResult.body().string();
		DebugLog.logError("AAAAAAAAA=" + statusCode + "   " + content);
		if (statusCode < 200 || statusCode >= 300) {
			ErrorHandler.showErrorToast(statusCode, content);
		} else {
			return content;
		}
		return null;
	}

	/**
	 * Returns the body for every status other than 401, with no toast, so callers receive error
	 * bodies as well.
	 */
	private String postJson(String requestUrl, JSONObject jsonObject) throws IOException {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		Request request = new Request.Builder().url(requestUrl).post(body).header("Content-Type", "application/json").header("Accept", "application/json").build();
		Response httpResult = httpClient.newCall(request).execute();
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			requestUrl = replaceToken(statusCode, requestUrl);
			return postJson(requestUrl, jsonObject);
		}

		return httpResult.body().string();
	}

	/**
	 * HEAD request, retried after a token refresh on 401 like the other blocking calls.
	 */
	private Response head(String requestUrl) throws IOException {
		Request httpRequest = new Request.Builder().url(requestUrl).head().build();
		Response httpResult = httpClient.newCall(httpRequest).execute();
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			requestUrl = replaceToken(statusCode, requestUrl);
			return head(requestUrl);
		}
		return httpResult;
	}

	/**
	 * PATCH with a JSON body; the response is returned open so patchJsonIfOk can read its code.
	 */
	private Response patchJsonResponse(String requestUrl, JSONObject jsonObject) throws IOException {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		Request request = new Request.Builder().url(requestUrl).patch(body).header("Content-Type", "application/json").header("Accept", "application/json").build();
		Response httpResult = httpClient.newCall(request).execute();
		DebugLog.logError(httpResult.code() + ">>>>>>>>>>>>>>>>>>>>>>");
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			requestUrl = replaceToken(statusCode, requestUrl);
			return patchJsonResponse(requestUrl, jsonObject);
		}

		return httpResult;
	}

	/**
	 * PUT with a JSON body; it returns only non-401 responses or throws, so putJson never sees a
	 * 401.
	 */
	private Response putJsonResponse(String requestUrl, JSONObject jsonObject) throws IOException {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		Request request = new Request.Builder().url(requestUrl).put(body).header("Content-Type", "application/json").header("Accept", "application/json").build();
		Response httpResult = httpClient.newCall(request).execute();
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			requestUrl = replaceToken(statusCode, requestUrl);
			return putJsonResponse(requestUrl, jsonObject);
		}

		return httpResult;
	}

	/**
	 * Async GET without token refresh; a 401 reaches the callback through onResult with its code.
	 */
	private void getAsync(String requestUrl, ResultCallback callback) {
		Request request = new Request.Builder().url(requestUrl).build();
		notifyEnqueue(callback, request);
	}

	/**
	 * The form is sent as POST. After a refresh the token in the URL is rewritten and the form is
	 * sent again; a 401 from the token URL itself is returned as is. refreshToken posts its own
	 * form through this path and takes the class
	 * lock again, which Java allows.
	 */
	private Response executeWithRetry(String requestUrl, FormParam... formParams) throws IOException {
		Request request = buildFormRequest(requestUrl, formParams);
		Response httpResult = httpClient.newCall(request).execute();

		// 判断token失效
		if (httpResult.code() == 401 && !requestUrl.equals(ApiUrls.TOKEN_URL)) {
			httpResult.close();
			int statusCode = refreshToken();
			return executeWithRetry(replaceToken(statusCode, requestUrl), formParams);
		}

		return httpResult;
	}

	/**
	 * The body is read before the code is checked, which closes the response; on 401 the same JSON
	 * is posted again to the rewritten URL.
	 */
	private String postJsonBody(String requestUrl, JSONObject jsonObject) throws IOException {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		Request request = new Request.Builder().url(requestUrl).post(body).header("Content-Type", "application/json").header("Accept", "application/json").build();

		Response httpResult = httpClient.newCall(request).execute();
		int code = httpResult.code();
		String plainResult = httpResult.body().string();
		String result = null;
		if (code >= 200 && code < 300) {
			result = plainResult;
		} else {
			if (code == 401) {
				int statusCode = refreshToken();
				requestUrl = replaceToken(statusCode, requestUrl);
				return postJsonBody(requestUrl, jsonObject);
			} else {

				ErrorHandler.showErrorToast(code, plainResult);

			}
		}

		return result;
	}

	/**
	 * Like postJsonBody, but a 2xx yields the code as text, e.g. "201", and the body is discarded.
	 */
	private String postJsonStatus(String requestUrl, JSONObject jsonObject) throws IOException {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
		Request request = new Request.Builder().url(requestUrl).post(body).header("Content-Type", "application/json").header("Accept", "application/json").build();

		Response httpResult = httpClient.newCall(request).execute();
		int code = httpResult.code();
		String plainResult = httpResult.body().string();
		String result = null;
		if (code >= 200 && code < 300) {
			result = String.valueOf(code);
		} else {
			if (code == 401) {
				int statusCode = refreshToken();
				requestUrl = replaceToken(statusCode, requestUrl);
				return postJsonStatus(requestUrl, jsonObject);
			} else {

				ErrorHandler.showErrorToast(code, plainResult);

			}
		}

		return result;
	}

	/**
	 * Posts a JSON array; a 2xx yields the code as text, e.g. "200", and any other code gives null
	 * after the error toast.
	 */
	private String postJsonArray(String requestUrl, JSONArray jsonArray) throws IOException {
		RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonArray.toString());
		Request request = new Request.Builder().url(requestUrl).post(body).header("Content-Type", "application/json").header("Accept", "application/json").build();

		Response httpResult = httpClient.newCall(request).execute();
		int code = httpResult.code();
		String plainResult = httpResult.body().string();
		String result = null;
		if (code >= 200 && code < 300) {
			result = "" + code;
		} else {
			if (code == 401) {
				int statusCode = refreshToken();
				requestUrl = replaceToken(statusCode, requestUrl);
				return postJsonArray(requestUrl, jsonArray);
			} else {

				ErrorHandler.showErrorToast(code, plainResult);
			}
		}

		return result;
	}

	/**
	 * Posts a form (via executeWithRetry). Returns the body for 2xx and null
	 * otherwise.
	 */
	private String postFormParams(String requestUrl, FormParam... formParams) throws IOException {
		// A 401 from the token URL comes back here and falls to the error toast because the branch
		// below excludes that URL, so refreshToken receives null and reports failure.
		Response httpResult = executeWithRetry(requestUrl, formParams);
		int code = httpResult.code();
		String plainResult = httpResult.body().string();
		String result = null;
		if (code >= 200 && code < 300) {
			result = plainResult;
		} else {
			if (code == 401 && !requestUrl.equals(ApiUrls.TOKEN_URL)) {
				int statusCode = refreshToken();
				requestUrl = replaceToken(statusCode, requestUrl);
				return postFormParams(requestUrl, formParams);
			} else {

				ErrorHandler.showErrorToast(code, plainResult);
			}

		}
		return result;
	}

	/**
	 * Async form POST; notifyEnqueue hands the callback either the raw body or a Gson-parsed
	 * object.
	 */
	private void postFormAsyncWithParams(String requestUrl, ResultCallback callback, FormParam... formParams) {
		Request request = buildFormRequest(requestUrl, formParams);
		notifyEnqueue(callback, request);
	}

	/**
	 * Same as the varargs form, after turning the map into FormParam pairs.
	 */
	private void postFormAsyncWithMap(String requestUrl, ResultCallback callback, Map<String, String> params) {
		Request request = buildFormRequest(requestUrl, toParams(params));
		notifyEnqueue(callback, request);
	}

	/**
	 * Multipart upload where files[i] is sent under field name names[i], so names needs at least
	 * as many entries as files.
	 */
	private Response uploadFiles(String url, File[] files, String[] names, FormParam... params) throws IOException {
		Request request = buildMultipartRequest(url, files, names, params);
		Response httpResult = httpClient.newCall(request).execute();
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			url = replaceToken(statusCode, url);
			return uploadFiles(url, files, names, params);
		}
		return httpResult;
	}

	/**
	 * Single-file upload with no text fields; the null params become an empty array inside
	 * buildMultipartRequest.
	 */
	private Response uploadFile(String url, File file, String name) throws IOException {
		Request request = buildMultipartRequest(url, new File[] { file }, new String[] { name }, null);
		Response httpResult = httpClient.newCall(request).execute();
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			url = replaceToken(statusCode, url);
			return uploadFile(url, file, name);
		}
		return httpResult;
	}

	private Response uploadFileWithParams(String url, File file, String name, FormParam... params) throws IOException {
		Request request = buildMultipartRequest(url, new File[] { file }, new String[] { name }, params);
		Response httpResult = httpClient.newCall(request).execute();
		if (httpResult.code() == 401) {
			httpResult.close();
			int statusCode = refreshToken();
			url = replaceToken(statusCode, url);
			return uploadFileWithParams(url, file, name, params);
		}
		return httpResult;
	}

	/**
	 * Async multipart upload without token refresh; the status code is passed to the callback.
	 */
	private void uploadFilesAsync(String url, ResultCallback callback, File[] files, String[] names, FormParam... params) throws IOException {
		Request request = buildMultipartRequest(url, files, names, params);
		notifyEnqueue(callback, request);
	}

	private void uploadFileAsync(String url, ResultCallback callback, File file, String name) throws IOException {
		Request request = buildMultipartRequest(url, new File[] { file }, new String[] { name }, null);
		notifyEnqueue(callback, request);
	}

	private void uploadFileAsyncWithParams(String url, ResultCallback callback, File file, String name, FormParam... params) throws IOException {
		Request request = buildMultipartRequest(url, new File[] { file }, new String[] { name }, params);
		notifyEnqueue(callback, request);
	}

	/**
	 * Downloads asynchronously into destFileDir under the last path segment of url; the callback
	 * receives the file's absolute path and the HTTP code, posted to the main thread.
	 */
	private void downloadFile(final String url, final String destFileDir, final ResultCallback callback) {
		final Request request = new Request.Builder().url(url).build();
		final Call call = httpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				notifyFailure(call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len = 0;
				FileOutputStream fos = null;
				try {
					is = response.body().byteStream();
					File file = new File(destFileDir, fileNameFromUrl(url));
					fos = new FileOutputStream(file);
					// read returns -1 at end of stream; only len bytes of each 2 KB chunk are
					// written, since the last chunk is usually shorter.
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
					}
					fos.flush();
					notifySuccess(file.getAbsolutePath(), callback, response.code());
				} catch (IOException e) {
					// A read or write failure reports through onFailureWithCode with the response
					// code; the finally block closes both streams in every case and ignores close
					// errors.
					notifyFailureWithCode(response.request(), e, callback, response.code());
				} finally {
					if (is != null)
						try {
							is.close();
						} catch (IOException ex) {
						}
					if (fos != null)
						try {
							fos.close();
						} catch (IOException ex) {
						}
				}

			}
		});
	}

	/**
	 * Returns the text after the last "/": "h/a/b.apk" gives "b.apk", a query stays attached
	 * ("h/f.zip?v=1" gives "f.zip?v=1"), and a trailing slash gives an empty name.
	 */
	private String fileNameFromUrl(String url) {
		int index = url.lastIndexOf("/");
		if (index >= 0) {
			return url.substring(index + 1, url.length());
		}

		return url;
	}

	/**
	 * The static methods from here on forward to the shared instance.
	 */
	public static Response get(String requestUrl) throws IOException {
		return getInstance().executeGet(requestUrl);
	}

	public static Response getResponse(String requestUrl, Map<String, String> params) throws IOException {
		return getInstance().executeGetWithParams(requestUrl, params);
	}

	/**
	 * Sends HEAD and returns its code as text, e.g. "204"; reading the body closes the response.
	 */
	public static String getStatusCode(String requestUrl) throws IOException {
		Response httpResult = getInstance().head(requestUrl);
		int code = httpResult.code();
		String result = httpResult.body().string();
		return String.valueOf(code);
	}

	/**
	 * Sends DELETE. Returns the body for 2xx, or null after an error toast. A 401 refreshes the
	 * token, writes it into the URL and repeats the call.
	 */
	public static String delete(String requestUrl) throws IOException {
		Request request = new Request.Builder().url(requestUrl).delete().build();
		Response httpResult = getInstance().httpClient.newCall(request).execute();
		int code = httpResult.code();
		String plainResult = httpResult.body().string();
		// The body was already read, which closes this response before the retry.
		if (code == 401) {
			return delete(replaceToken(refreshToken(), requestUrl));
		}
		if (code >= 200 && code < 300) {
			return plainResult;
		}
		ErrorHandler.showErrorToast(code, plainResult);
		return null;
	}

	/**
	 * Returns "200" only for exactly 200; any other code, including another 2xx such as 204, gives
	 * an empty string. The response is closed without its body being read.
	 */
	public static String patchJsonIfOk(String requestUrl, JSONObject jsonObject) throws IOException {
		Response httpResult = getInstance().patchJsonResponse(requestUrl, jsonObject);
		int code = httpResult.code();
		httpResult.close();
		if (code == 200)
			return "" + code;
		else
			return "";
	}

	/**
	 * Sends PUT. Returns the body for 2xx, or null after an error toast.
	 */
	public static String putJson(String requestUrl, JSONObject jsonObject) throws IOException {
		Response httpResult = getInstance().putJsonResponse(requestUrl, jsonObject);
		int code = httpResult.code();
		String plainResult = httpResult.body().string();
		String result = null;
		if (code >= 200 && code < 300) {
			result = plainResult;
		} else {
			ErrorHandler.showErrorToast(code, plainResult);
		}
		return result;
	}

	/**
	 * Returns the body for 2xx, otherwise shows the error toast and returns null; the token
	 * refresh for 401 takes place inside getResponse.
	 */
	public static String getBodyWithParams(String requestUrl, Map<String, String> params) throws IOException {

		Response httpResult = getResponse(requestUrl, params);
		int code = httpResult.code();
		String plainResult = httpResult.body().string();
		String result = null;
		if (code >= 200 && code < 300) {
			result = plainResult;
		} else {
			if (httpResult.code() == 401) {
				int statusCode = refreshToken();
				requestUrl = replaceToken(statusCode, requestUrl);
				return getBodyWithParams(requestUrl, params);
			} else {

				ErrorHandler.showErrorToast(code, plainResult);

			}
		}
		return result;
	}

	public static void postFormAsyncStaticWithMap(String requestUrl, ResultCallback callback, Map<String, String> params) throws Exception {
		getInstance().postFormAsyncWithMap(requestUrl, callback, params);
	}

	public static String getBodyStatic(String requestUrl) throws IOException {
		return getInstance().getBody(requestUrl);
	}

	public static String postJsonRaw(String requestUrl, JSONObject jsonObject) throws IOException {
		return getInstance().postJson(requestUrl, jsonObject);
	}

	public static void getAsyncCallback(String requestUrl, ResultCallback callback) {
		getInstance().getAsync(requestUrl, callback);
	}

	public static String postJsonBodyStatic(String requestUrl, JSONObject jsonObject) throws IOException {
		return getInstance().postJsonBody(requestUrl, jsonObject);
	}

	public static String postJsonValue(String requestUrl, JSONObject jsonObject) throws IOException {
		return getInstance().postJsonStatus(requestUrl, jsonObject);
	}

	public static String postJsonArrayStatic(String requestUrl, JSONArray jsonArray) throws IOException {
		return getInstance().postJsonArray(requestUrl, jsonArray);
	}

	public static String postFormParamsStatic(String requestUrl, FormParam... formParams) throws IOException {
		return getInstance().postFormParams(requestUrl, formParams);
	}

	/**
	 * Converts the map to FormParam pairs and posts through the retrying form path; refreshToken
	 * sends its token request this way.
	 */
	public static String postForm(String requestUrl, Map<String, String> params) throws IOException {
		return getInstance().postFormParams(requestUrl, getInstance().toParams(params));
	}

	public static void postFormAsyncWithParamsStatic(String requestUrl, ResultCallback callback, FormParam... formParams) {
		getInstance().postFormAsyncWithParams(requestUrl, callback, formParams);
	}

	public static void postFormAsync(String requestUrl, ResultCallback callback, Map<String, String> params) {
		getInstance().postFormAsyncWithMap(requestUrl, callback, params);
	}

	public static void uploadFilesAsyncStatic(String url, ResultCallback callback, File[] files, String[] names, FormParam... params) throws IOException {
		getInstance().uploadFilesAsync(url, callback, files, names, params);
	}

	public static void uploadFileAsyncStatic(String url, ResultCallback callback, File file, String name) throws IOException {
		getInstance().uploadFileAsync(url, callback, file, name);
	}

	public static void uploadFileAsyncWithParamsStatic(String url, ResultCallback callback, File file, String name, FormParam... params) throws IOException {
		getInstance().uploadFileAsyncWithParams(url, callback, file, name, params);
	}

	public static void downloadFileStatic(String url, String desFileDir, ResultCallback callback) {
		getInstance().downloadFile(url, desFileDir, callback);
	}

	/**
	 * Builds a multipart/form-data POST: each FormParam becomes a text part with no media type,
	 * then each file becomes a part with field name fileNames[i], the file's own name as filename
	 * and a guessed type, e.g. field "avatar", filename "me.png", type image/png.
	 */
	private Request buildMultipartRequest(String url, File[] files, String[] fileNames, FormParam[] params) {

		params = nonNullParams(params);

		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (FormParam param : params) {
			builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + param.name + "\""), RequestBody.create(null, param.value));
		}
		if (files != null) {
			RequestBody fileBody = null;
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String fileName = file.getName();
				fileBody = RequestBody.create(MediaType.parse(guessContentType(fileName)), file);

				builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + fileNames[i] + "\"; filename=\"" + fileName + "\""), fileBody);
			}
		}

		RequestBody requestBody = builder.build();
		return new Request.Builder().url(url).post(requestBody).build();
	}

	/**
	 * Looks up a MIME type from the file name's extension in the JDK table, falling back to
	 * application/octet-stream when none is found.
	 */
	private String guessContentType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	private FormParam[] nonNullParams(FormParam[] params) {
		if (params == null)
			params = new FormParam[0];
		return params;
	}

	/**
	 * Copies map entries into FormParam pairs in iteration order; a null map gives an empty array
	 * and so an empty form.
	 */
	private FormParam[] toParams(Map<String, String> params) {
		if (params == null) {
			return new FormParam[0];
		} else {
			FormParam[] ps = new FormParam[params.size()];
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				ps[i] = new FormParam(entry.getKey(), entry.getValue());
				i++;
			}
			return ps;
		}
	}

	/**
	 * Enqueues the request. On a response it reads the body as a string: a null callback or a
	 * String callback gets the raw text, and any other callback gets it parsed by Gson into
	 * responseType. IO and JSON parse errors go to onFailureWithCode, and network failures go to
	 * onError.
	 */
	private void notifyEnqueue(final ResultCallback callback, Request request) {
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				notifyFailure(call, e, callback);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {

					// The body is read for every status, so an error body with its code also goes
					// through the success path.
					String plainString = response.body().string();
					int statusCode = response.code();

					if (callback == null || callback.responseType == String.class) {
						notifySuccess(plainString, callback, response.code());
					} else {
						Object o = gson.fromJson(plainString, callback.responseType);
						notifySuccess(o, callback, response.code());
					}

				} catch (IOException e) {
					notifyFailureWithCode(response.request(), e, callback, response.code());
				} catch (JsonParseException e) {
					notifyFailureWithCode(response.request(), e, callback, response.code());
				}
			}
		});
	}

	/**
	 * Each notify method posts to the main thread and skips a null callback, so callers may pass
	 * null when they need no result.
	 */
	private void notifyFailure(final Call call, final Exception e, final ResultCallback callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null){
					callback.onError(call, e);
				}
			}
		});
	}

	private void notifyFailureWithCode(final Request request, final Exception e, final ResultCallback callback, final int statusCode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) callback.onFailureWithCode(request, e, statusCode);
			}
		});
	}

	private void notifySuccess(final Object t, final ResultCallback callback, final int statusCode) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) callback.onResult(t, statusCode);
			}
		});
	}

	/**
	 * Builds a url-encoded form POST; null params give an empty form body.
	 */
	private Request buildFormRequest(String url, FormParam[] params) {
		if (params == null) {
			params = new FormParam[0];
		}
		FormBody.Builder builder = new FormBody.Builder();
		for (FormParam param : params) {
			builder.add(param.name, param.value);
		}
		RequestBody requestBody = builder.build();
		return new Request.Builder().url(url).post(requestBody).build();
	}

	/**
	 * True only if an active network exists and is connected or connecting.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = null;
		try {
			connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return null != info && info.isConnectedOrConnecting();
	}

	/**
	 * Name and value pair for form fields and multipart text parts; the fields are package-private
	 * and set through the constructor.
	 */
	public static class FormParam {
		String name;
		String value;

		public FormParam() {
		}

		public FormParam(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Its type argument tells notifyEnqueue how to handle the body: String keeps the raw text, and
	 * any other type is parsed by Gson.
	 */
	public static abstract class ResultCallback<T> {

		Type responseType;

		/**
		 * Captures T from the concrete subclass, e.g. new ResultCallback<User>(){...} records
		 * User.
		 */
		public ResultCallback() {
			responseType = resolveResponseType(getClass());
		}

		static Type resolveResponseType(Class<?> subclass) {
			Type superclass = subclass.getGenericSuperclass();

			// A subclass that names no type argument has a plain Class as its generic superclass,
			// so construction fails here.
			if (superclass instanceof Class) {
				throw new RuntimeException("Missing type parameter.");
			}

			ParameterizedType parameterized = (ParameterizedType) superclass;
			// Canonicalizing gives Gson a normalized type that also works for nested generics such
			// as List<User>.
			return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
		}

		public abstract int onResult(T t, int statusCode);

		public abstract void onFailure(Request request, Exception e);

		public abstract void onFailureWithCode(Request request, Exception e, int statusCode);

		public abstract void onError(Call call, Exception e);
	}

	/**
	 * Synchronized on the class, so concurrent 401s refresh one at a time. Posts the stored
	 * refresh token as a refresh_token grant to TOKEN_URL and saves the returned access_token.
	 * Returns 200 when the token request gave a non-empty body, else 400, including after IO or
	 * JSON errors.
	 */
	public static synchronized int refreshToken() {
		int code = 400;
		Map<String, String> map = new HashMap<>();
		map.put("client_id", ApiUrls.CLIENT_ID);
		map.put("client_secret", ApiUrls.CLIENT_SECRET);
		map.put("grant_type", "refresh_token");
		map.put("refresh_token", AppPrefs.getInstance().getRefreshToken());
		try {
			String result = HttpClientManager.postForm(ApiUrls.TOKEN_URL, map);
			if (StringUtils.isNotEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				String newAccessToken = jsonObject.optString("access_token");
				AppPrefs.getInstance().setAccessTokenPwd(newAccessToken);
				code = 200;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Replaces the value after the last "access_token=" with the stored token. Example:
	 * "u?access_token=old&x=1" becomes "u?access_token=NEW&x=1". Any code other than 200 means the
	 * refresh failed, and the request fails with an IOException.
	 */
	public static synchronized String replaceToken(int code, String url) throws IOException {
		String result = "";
		if (code != 200) {
			throw new IOException("token refresh failed: " + code);
		} else {
			String accessToken = "access_token=";
			// position is where the last "access_token=" starts; the value begins right after that
			// marker.
			int position = url.lastIndexOf(accessToken);
			// the token value ends at the next parameter after it
			int endPosition = url.indexOf("&", position);
			// indexOf returns -1 when no "&" follows, so the value runs to the end:
			// "u?access_token=old" becomes "u?access_token=NEW".
			if (endPosition <= 0) {
				result = url.replace(url.substring(position + accessToken.length(), url.length()), AppPrefs.getInstance().getAccessTokenPwd());
			} else {
				// String.replace swaps every occurrence of the old token text in the URL, not only
				// the one after access_token=.
				result = url.replace(url.substring(position + accessToken.length(), endPosition), AppPrefs.getInstance().getAccessTokenPwd());
			}
		}
		return result;
	}
}
