package com.galhttprequest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHttpResponse;

/**
 * Working replacement for the GalHttpRequest library, which is not served, over
 * java.net.HttpURLConnection. A request is a GET with the given headers or query parameters, or a
 * form POST once a post value is set. Text and bitmap callbacks run on the main thread and only on
 * success; a failure reaches the listener's loadFailed, always with a response.
 */
public class GalHttpRequest {

	private final String url;
	private final List<Header> headers = new ArrayList<Header>();
	private final List<String[]> postValues = new ArrayList<String[]>();
	private GalHttpRequestListener listener;
	private Charset charset = StandardCharsets.UTF_8;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private GalHttpRequest(String url) {
		this.url = url;
	}

	public static GalHttpRequest requestWithURL(Context context, String url) {
		return new GalHttpRequest(url);
	}

	public static GalHttpRequest requestWithURL(Context context, String url, Header... headers) {
		GalHttpRequest request = new GalHttpRequest(url);
		for (Header header : headers) {
			request.headers.add(header);
		}
		return request;
	}

	public static GalHttpRequest requestWithURL(Context context, String url, NameValuePair... params) {
		StringBuilder query = new StringBuilder(url);
		String separator = url.contains("?") ? "&" : "?";
		for (NameValuePair param : params) {
			query.append(separator).append(encode(param.getName())).append('=').append(encode(param.getValue()));
			separator = "&";
		}
		return new GalHttpRequest(query.toString());
	}

	public void setPostValueForKey(String key, String value) {
		postValues.add(new String[] { key, value });
	}

	public void setListener(GalHttpRequestListener listener) {
		this.listener = listener;
	}

	/** The answer's body, or null when the request failed. */
	public InputStream startSynchronous() {
		byte[] body = load();
		return body == null ? null : new ByteArrayInputStream(body);
	}

	public String startSyncRequestString() {
		byte[] body = load();
		return body == null ? null : new String(body, charset);
	}

	public Bitmap startSyncRequestBitmap() {
		byte[] body = load();
		return body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
	}

	/** Runs the request on its own thread and reports to the listener set by setListener. */
	public void startAsynchronous() {
		new Thread() {
			@Override
			public void run() {
				startSynchronous();
			}
		}.start();
	}

	public void startAsynRequestString(final GalHttpLoadTextCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				final String text = startSyncRequestString();
				if (text != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.textLoaded(text);
						}
					});
				}
			}
		}.start();
	}

	public void startAsynRequestBitmap(final GalHttpLoadImageCallBack callBack) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = startSyncRequestBitmap();
				if (bitmap != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.imageLoaded(bitmap);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Sends the request; answers the body of a 2xx answer and tells the listener, or tells it of
	 * the failure and answers null.
	 */
	private byte[] load() {
		HttpURLConnection connection = null;
		int status = 0;
		String reason = "";
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			for (Header header : headers) {
				connection.setRequestProperty(header.getName(), header.getValue());
			}
			if (!postValues.isEmpty()) {
				StringBuilder form = new StringBuilder();
				for (String[] pair : postValues) {
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(encode(pair[0])).append('=').append(encode(pair[1]));
				}
				byte[] data = form.toString().getBytes(StandardCharsets.UTF_8);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(data);
				out.close();
			}
			status = connection.getResponseCode();
			reason = connection.getResponseMessage();
			if (status >= 200 && status < 300) {
				byte[] body = connection.getInputStream().readAllBytes();
				String type = connection.getContentType();
				if (type != null && type.contains("charset=")) {
					charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
				}
				if (listener != null) {
					listener.loadFinished(new ByteArrayInputStream(body), false);
				}
				return body;
			}
		} catch (IOException e) {
			reason = e.toString();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		if (listener != null) {
			HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, reason);
			listener.loadFailed(response, null);
		}
		return null;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public interface GalHttpRequestListener {
		void loadFinished(InputStream is, boolean fromcache);

		void loadFailed(HttpResponse respone, InputStream cacheInputStream);
	}

	public interface GalHttpLoadTextCallBack {
		void textLoaded(String text);
	}

	public interface GalHttpLoadImageCallBack {
		void imageLoaded(Bitmap bitmap);
	}
}
