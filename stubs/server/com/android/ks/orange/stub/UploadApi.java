// Stand-in for the upload service the Qiniu SDK (7.3.15) posts to (see StubServer): the form upload
// (multipart POST to "/" with fields token, key, crc32, file) and the resumable one (POST
// /mkblk/{size}, /bput/{ctx}/{offset}, /mkfile/{size}/key/{base64 key}, with "Authorization:
// UpToken ..."). The token must be one the certificate endpoint issued. It stores the file under
// its key and answers {"key", "hash"} (hash is Qiniu's etag for one block: urlsafe base64 of 0x16
// and the SHA-1). Stored files are served back with GET /{key}, the address the app builds for an
// avatar (resource host + key).
package com.android.ks.orange.stub;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class UploadApi implements StubServer.Api {

	private final StubServer server;
	/** Blocks of resumable uploads in progress, by context. */
	private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();

	UploadApi(StubServer server) {
		this.server = server;
	}

	@Override
	public MockResponse handle(Exchange ex) throws Exception {
		Store store = server.store();
		if (ex.method.equals("POST") && ex.segments.isEmpty()) {
			Map<String, byte[]> form = multipart(ex);
			if (form == null || !form.containsKey("file")) {
				return qiniu(400, error("file not specified"));
			}
			if (!store.isUploadToken(text(form.get("token")))) {
				return qiniu(401, error("bad token"));
			}
			byte[] data = form.get("file");
			if (form.containsKey("crc32") && Long.parseLong(text(form.get("crc32"))) != crc32(data)) {
				return qiniu(406, error("crc32 not match"));
			}
			return stored(store, form.containsKey("key") ? text(form.get("key")) : null, data);
		}
		if (ex.method.equals("POST") && !ex.segments.isEmpty()
				&& (ex.seg(0).equals("mkblk") || ex.seg(0).equals("bput") || ex.seg(0).equals("mkfile"))) {
			String auth = ex.request.getHeader("Authorization");
			if (auth == null || !auth.startsWith("UpToken ") || !store.isUploadToken(auth.substring(8))) {
				return qiniu(401, error("bad token"));
			}
			synchronized (blocks) {
				if (ex.seg(0).equals("mkblk")) {
					ByteArrayOutputStream block = new ByteArrayOutputStream();
					block.write(ex.body);
					String ctx = "ctx-" + store.newId();
					blocks.put(ctx, block);
					return qiniu(200, chunk(ctx, ex.body, block.size()));
				}
				if (ex.seg(0).equals("bput")) {
					ByteArrayOutputStream block = blocks.get(ex.seg(1));
					if (block == null || block.size() != Long.parseLong(ex.seg(2))) {
						return qiniu(701, error("context expired or offset mismatch"));
					}
					block.write(ex.body);
					return qiniu(200, chunk(ex.seg(1), ex.body, block.size()));
				}
				ByteArrayOutputStream file = new ByteArrayOutputStream();
				for (String ctx : ex.text().split(",")) {
					ByteArrayOutputStream block = blocks.remove(ctx.trim());
					if (block == null) {
						return qiniu(701, error("context expired"));
					}
					file.write(block.toByteArray());
				}
				if (file.size() != Long.parseLong(ex.seg(1))) {
					return qiniu(400, error("size mismatch"));
				}
				String key = null;
				for (int i = 2; i + 1 < ex.segments.size(); i += 2) {
					if (ex.seg(i).equals("key")) {
						key = new String(Base64.getUrlDecoder().decode(ex.seg(i + 1)), StandardCharsets.UTF_8);
					}
				}
				return stored(store, key, file.toByteArray());
			}
		}
		if (ex.method.equals("GET") && !ex.segments.isEmpty()) {
			byte[] data = store.file(ex.url.encodedPath().substring(1));
			if (data == null) {
				data = store.file(String.join("/", ex.segments));
			}
			if (data != null) {
				return new MockResponse().setHeader("Content-Type", "application/octet-stream")
						.setBody(new Buffer().write(data));
			}
		}
		return null;
	}

	private static MockResponse stored(Store store, String key, byte[] data) throws Exception {
		String hash = etag(data);
		String name = key == null || key.isEmpty() ? hash : key;
		store.putFile(name, data);
		JsonObject o = new JsonObject();
		o.addProperty("key", name);
		o.addProperty("hash", hash);
		return qiniu(200, o);
	}

	private static JsonObject chunk(String ctx, byte[] chunk, long offset) {
		JsonObject o = new JsonObject();
		o.addProperty("ctx", ctx);
		o.addProperty("checksum", ctx);
		o.addProperty("crc32", crc32(chunk));
		o.addProperty("offset", offset);
		o.addProperty("expired_at", Store.now() / 1000 + 7 * 24 * 3600);
		return o;
	}

	private static JsonObject error(String text) {
		JsonObject o = new JsonObject();
		o.addProperty("error", text);
		return o;
	}

	/** The SDK counts an answer as Qiniu's only when it carries a request id. */
	private static MockResponse qiniu(int code, JsonObject body) {
		return Exchange.json(code, body).setHeader("X-Reqid", Long.toHexString(Store.now()));
	}

	static long crc32(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		return crc.getValue();
	}

	static String etag(byte[] data) throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
		byte[] tagged = new byte[sha1.length + 1];
		tagged[0] = 0x16;
		System.arraycopy(sha1, 0, tagged, 1, sha1.length);
		return Base64.getUrlEncoder().encodeToString(tagged);
	}

	private static String text(byte[] value) {
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by field name, or null for another body. */
	static Map<String, byte[]> multipart(Exchange ex) {
		String type = ex.request.getHeader("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
		String raw = new String(ex.body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		Map<String, byte[]> parts = new HashMap<>();
		int pos = raw.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (raw.startsWith("--", start)) {
				break;
			}
			int next = raw.indexOf("\r\n" + delimiter, start);
			if (next < 0) {
				break;
			}
			String part = raw.substring(start, next);
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd >= 0) {
				String headers = part.substring(0, headersEnd);
				int n = headers.indexOf("name=\"");
				if (n >= 0) {
					String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
					parts.put(name, part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
				}
			}
			pos = next + 2;
		}
		return parts;
	}
}
