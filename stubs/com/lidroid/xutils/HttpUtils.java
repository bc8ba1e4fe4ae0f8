// Small working replacement of xUtils 2's HttpUtils over HttpURLConnection; callbacks come on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});

	public HttpUtils() {
	}

	/**
	 * Returns nothing, unlike xUtils, whose send hands back an HttpHandler for cancelling; the
	 * body always arrives as a String cast to T, and onLoading is never called.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		EXECUTOR.execute(() -> {
			try {
				int code;
				String text;
				String statusMessage;
				HttpURLConnection conn = null;
				try {
					String query = formEncode(params);
					boolean get = method == HttpRequest.HttpMethod.GET;
					String target = url;
					if (get && !query.isEmpty()) {
						target = url + (url.contains("?") ? "&" : "?") + query;
					}
					conn = open(target);
					conn.setRequestMethod(method.name());
					if (!get) {
						byte[] body;
						String type;
						if (params != null && !params.getFileParams().isEmpty()) {
							String boundary = "----xutils" + System.nanoTime();
							body = multipart(params, boundary);
							type = "multipart/form-data; boundary=" + boundary;
						} else {
							body = query.getBytes(StandardCharsets.UTF_8);
							type = "application/x-www-form-urlencoded; charset=UTF-8";
						}
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", type);
						conn.setFixedLengthStreamingMode(body.length);
						try (OutputStream out = conn.getOutputStream()) {
							out.write(body);
						}
					}
					code = conn.getResponseCode();
					statusMessage = conn.getResponseMessage();
					InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
					text = in == null ? "" : read(in);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (code >= 200 && code < 300) {
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>((T) text);
					handler.post(() -> callBack.onSuccess(info));
				} else {
					final String msg = text.isEmpty() ? statusMessage : text;
					final HttpException error = new HttpException(code, msg);
					handler.post(() -> callBack.onFailure(error, msg));
				}
			} catch (IOException e) {
				final String msg = e.getMessage();
				final HttpException error = new HttpException(0, msg);
				handler.post(() -> callBack.onFailure(error, msg));
			}
		});
	}

	private static String formEncode(RequestParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.getBodyParams()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static byte[] multipart(RequestParams params, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.getBodyParams()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> e : params.getFileParams()) {
			File file = e.getValue();
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(Files.readAllBytes(file.toPath()));
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// Shared with BitmapUtils: a connection with the stand-in's timeouts.
	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}
}
