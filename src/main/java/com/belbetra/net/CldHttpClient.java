/*
 * Sends HTTP requests with HttpURLConnection and counts their traffic. Both post overloads go
 * through doPost, which keys an LRU cache by URL and body, and then through request. request
 * performs the exchange, adds the byte counts to the shared CldFlowBean through
 * CldNetUtil.updateFlow and reports them to the flow listener. The asynchronous post and the image
 * loader run their request on CldTask and deliver results on the main thread through mMainHandler.
 */
package com.belbetra.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.net.volley.VolleyError;
import com.belbetra.utils.CldTask;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP客户端：POST请求（可用缓存）、网络图片加载和流量统计
 */
public class CldHttpClient {

	private static final int CACHE_SIZE = 64;
	private static final CldFlowBean mFlow = new CldFlowBean();
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * An access-ordered LinkedHashMap that evicts its least recently used entry once a 65th entry
	 * is added. Every access locks mCache, because even get reorders the map.
	 */
	private static final Map<String, byte[]> mCache = new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
			return size() > CACHE_SIZE;
		}
	};
	private static CldResponse.ICldNetworkFlow mFlowListener = null;

	public static void setFlowListener(CldResponse.ICldNetworkFlow listener) {
		mFlowListener = listener;
	}

	public static CldResponse.ICldNetworkFlow getFlowListener() {
		return mFlowListener;
	}

	public static CldFlowBean getFlowInfo() {
		// Returns the live shared object; read it under its own lock, as getTotalFlowBytes does.
		return mFlow;
	}

	public static long getTotalFlowBytes() {
		synchronized (mFlow) {
			return mFlow.totalSend + mFlow.totalRecv;
		}
	}

	/**
	 * 同步POST
	 * @param useCache 相同请求先取缓存的应答
	 * @param binary true时按二进制发送，应答按iso8859-1转成字符串；否则按UTF-8
	 * @return 应答内容，失败时为null
	 */
	public static String post(String url, byte[] body, boolean useCache, boolean binary) {
		try {
			byte[] resp = doPost(url, body, binary ? "application/octet-stream" : "application/json; charset=utf-8",
					useCache);
			// iso8859-1 maps each byte to one char, so a binary reply keeps all its bytes when
			// turned into a String.
			return new String(resp, binary ? "iso8859-1" : "UTF-8");
		} catch (IOException e) {
			CldLog.e("CldHttpClient", "post " + url + " failed: " + e);
			return null;
		}
	}

	/**
	 * 异步POST，应答JSON解析成cls后在主线程回调；解析失败时回调null
	 */
	public static <T> void post(final String url, final String jsonPost, final Class<T> cls, final boolean useCache,
			final CldResponse.ICldResponse<T> listener) {
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				T result = null;
				VolleyError error = null;
				try {
					byte[] resp = doPost(url, jsonPost.getBytes("UTF-8"), "application/json; charset=utf-8", useCache);
					try {
						// Parse failures are caught here, so they reach onResponse as null; only
						// request failures become onErrorResponse.
						result = new Gson().fromJson(new String(resp, "UTF-8"), cls);
					} catch (RuntimeException e) {
						CldLog.e("CldHttpClient", "parse failed: " + e);
					}
				} catch (IOException e) {
					error = new VolleyError(e.getMessage(), e);
				}
				final T r = result;
				final VolleyError err = error;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (err != null) {
							listener.onErrorResponse(err);
						} else {
							listener.onResponse(r);
						}
					}
				});
			}
		});
	}

	/**
	 * 先显示缺省图，下载成功后显示网络图片，失败时显示失败图
	 */
	public static void loadImageView(String url, ImageView view, int defResId, int failResId) {
		loadImageView(url, view, view.getResources().getDrawable(defResId), view.getResources().getDrawable(failResId));
	}

	public static void loadImageView(final String url, final ImageView view, Drawable defImg, final Drawable failImg) {
		// The default image is set on the calling thread, so this must be called from the main
		// thread.
		view.setImageDrawable(defImg);
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					byte[] data = request(url, null, null);
					// Data that can't be decoded gives a null bitmap, so the fail image is shown,
					// as for a network error.
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (IOException e) {
					CldLog.e("CldHttpClient", "load image " + url + " failed: " + e);
				}
				final Bitmap b = bmp;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (b != null) {
							view.setImageBitmap(b);
						} else {
							view.setImageDrawable(failImg);
						}
					}
				});
			}
		});
	}

	private static byte[] doPost(String url, byte[] body, String contentType, boolean useCache) throws IOException {
		// Under iso8859-1 each body byte becomes one char, so distinct bodies give distinct keys.
		String key = url + '\n' + new String(body, "iso8859-1");
		if (useCache) {
			synchronized (mCache) {
				byte[] cached = mCache.get(key);
				if (cached != null) {
					return cached;
				}
			}
		}
		byte[] resp = request(url, body, contentType);
		// The reply is cached even when useCache is false, so a later call that uses the cache can
		// reuse it.
		synchronized (mCache) {
			mCache.put(key, resp);
		}
		return resp;
	}

	/**
	 * body为null时发GET，否则发POST；非2xx应答作为失败
	 */
	private static byte[] request(String url, byte[] body, String contentType) throws IOException {
		long start = System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				// Fixed-length mode sends the body size as Content-Length instead of buffering the
				// whole body in the connection.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			// An error status throws before the body is read; the finally block still disconnects.
			if (code < 200 || code >= 300) {
				throw new IOException("http status " + code);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = conn.getInputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			byte[] resp = bos.toByteArray();
			// Only body bytes count, and a GET sends 0. For example, a 120-byte body with a
			// 3000-byte reply adds 120 and 3000 to the totals and to the WiFi or mobile pair.
			int sent = body == null ? 0 : body.length;
			CldNetUtil.updateFlow(CldPhoneNet.getNetworkType(), sent, resp.length);
			if (mFlowListener != null) {
				// The round-trip time runs from before the connection was opened; the reported URL
				// drops its query string.
				mFlowListener.onResponse(sent, resp.length, System.currentTimeMillis() - start, CldNetUtil.getUrlTag(url));
			}
			return resp;
		} finally {
			conn.disconnect();
		}
	}
}
