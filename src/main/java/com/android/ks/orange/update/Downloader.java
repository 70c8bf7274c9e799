/*
 * Downloads a URL to a file with Apache HttpClient, optionally resuming from the bytes already on
 * disk with a Range header. The body is streamed into the file while whole-percent progress goes
 * to a DownloadListener, and onFinished is called once after a 200 or 206 response has been read;
 * any other status throws. Returns the number of bytes read in this call.
 */
package com.android.ks.orange.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Downloader {
	private static final int BUFFER_SIZE = 8192;
	/**
	 * In milliseconds: 10 s to connect, and 40 s without data while reading.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int SOCKET_TIMEOUT = 40000;

	public static long download(String url, File saveToFile, boolean resumeDownload, DownloadListener listener)
			throws  Exception {
		// Prevent partially download file exists.
		if (!resumeDownload && saveToFile.exists() && saveToFile.isFile()) {
			saveToFile.delete();
		}
		// Stays 0 unless resuming, in which case no Range header is sent.
		int downloadedBytes = 0;
		if(resumeDownload) {
			if (saveToFile.exists()) {
				// Read the size of the partially downloaded file.
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(saveToFile);
					downloadedBytes = fis.available();
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		}
		HttpGet request = new HttpGet(url);
		if (downloadedBytes > 0) {
			// resume position from last position.
			request.addHeader("RANGE", "bytes=" + downloadedBytes + "-");
		}
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established. The default value is zero, that means the
		// timeout is not used.
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);

		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpResponse response;
		InputStream is = null;
		FileOutputStream fos = null;
		// Stays negative when the server does not answer with 200 or 206
		long downloadedSize = -1;
		try {
			response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
				downloadedSize = 0;
				is = response.getEntity().getContent();
				// Length of this response only, so when resuming, percentages measure the
				// remaining part rather than the whole file.
				long totalSize = response.getEntity().getContentLength();
				Header ceheader = response.getFirstHeader("Content-Encoding");
				if (ceheader != null && ceheader.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				// A 206 reply appends to the partial file; a 200 reply rewrites it from the start.
				fos = new FileOutputStream(saveToFile, statusCode == HttpStatus.SC_PARTIAL_CONTENT);
				byte[] buffer = new byte[BUFFER_SIZE];
				int readSize;
				while ((readSize = is.read(buffer)) > 0) {
					fos.write(buffer, 0, readSize);
					fos.flush();
					// Example with totalSize 50000 and full 8192-byte reads: the first read moves
					// 0% to 16%, the second to 32%, the third to 49%; onProgress fires only when
					// the whole percent rises.
					int percent = (int) ((downloadedSize * 100) / totalSize);
					downloadedSize += readSize;
					if (listener != null) {
						int newPercent = (int) ((downloadedSize * 100) / totalSize);
						if (percent < newPercent) {
							listener.onProgress(newPercent);
						}
					}
				}
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			if (is != null) {
				is.close();
			}
			// Runs on success and on error, closing both streams and releasing the connection.
			client.getConnectionManager().shutdown();
		}
		// Still -1 only when the status was neither 200 nor 206.
		if (downloadedSize < 0) {
			throw new Exception("Download file fail: " + url);
		}
		if (listener != null) {
			listener.onFinished();
		}
		return downloadedSize >= 0 ? downloadedSize : 0;
	}

	public interface DownloadListener {
		void onProgress(int percent);

		void onFinished();
	}
}
