// Stand-in for the maker's online servers on this machine: a loopback HTTP server for search, location upload, statistics, photos, the web login's scan codes and file downloads.
package com.belbetra.ols.env.base;

import com.belbetra.ols.module.account.CldKAccountAPI;
import com.belbetra.ols.module.search.parse.ProtCommon;
import com.belbetra.ols.module.search.parse.ProtGeo;
import com.belbetra.ols.module.search.parse.ProtHotQuery;
import com.belbetra.ols.module.search.parse.ProtSearch;
import com.belbetra.ols.module.search.parse.ProtSuggest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CldOlsServer {
	public static final int ERR_KEY = 110;
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
	private static final Gson gson = new Gson();
	private static HttpServer server;
	private static CldOlsSearchService search;
	private static final List<byte[]> uploads = new ArrayList<byte[]>();
	private static final List<String> stats = new ArrayList<String>();

	/**
	 * Starts the server once on a free loopback port and points the ols environment (CldOlsEnv's
	 * service address) at it. Returns the port.
	 */
	public static synchronized int start() throws IOException {
		if (server == null) {
			search = new CldOlsSearchService();
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "cld-ols-server");
					t.setDaemon(true);
					return t;
				}
			}));
			s.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					try {
						serve(ex);
					} catch (RuntimeException e) {
						reply(ex, 500, String.valueOf(e).getBytes("UTF-8"));
					} finally {
						ex.close();
					}
				}
			});
			startDaemon(s);
			server = s;
			CldOlsEnv.getInstance().setSvrAddress("127.0.0.1:" + s.getAddress().getPort());
		}
		return server.getAddress().getPort();
	}

	/** The dispatcher thread takes the daemon state of the thread that starts it, so it can't keep the VM alive. */
	private static void startDaemon(final HttpServer s) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				s.start();
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Location log files received so far (what /collection/writedata was sent). */
	public static synchronized List<byte[]> getUploads() {
		return new ArrayList<byte[]>(uploads);
	}

	/** Statistics records received so far. */
	public static synchronized List<String> getStats() {
		return new ArrayList<String>(stats);
	}

	/** Size of a file the server hands out under /files/, -1 when there is none. */
	public static long fileSize(String name) {
		byte[] b = file("/" + name);
		return b == null ? -1 : b.length;
	}

	private static byte[] file(String path) {
		if (path.contains("..")) {
			return null;
		}
		InputStream in = CldOlsData.open("files" + path);
		try {
			return in == null ? null : read(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static void json(HttpExchange ex, Object o) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		reply(ex, 200, gson.toJson(o).getBytes("UTF-8"));
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = read(ex.getRequestBody());
		if (path.startsWith("/search/")) {
			searchRequest(ex, path.substring(8), new String(body, "UTF-8"));
		} else if (path.equals("/loc")) {
			byte[] answer = CldOlsLocator.answer(body);
			reply(ex, answer == null ? 400 : 200, answer == null ? new byte[0] : answer);
		} else if (path.equals("/collection/writedata") && body.length > 0) {
			synchronized (CldOlsServer.class) {
				uploads.add(body);
			}
			reply(ex, 200, "true".getBytes("UTF-8"));
		} else if (path.equals("/stat") && keyOk(query(ex, "ak"))) {
			String[] lines = gson.fromJson(new String(body, "UTF-8"), String[].class);
			synchronized (CldOlsServer.class) {
				for (String l : lines) {
					stats.add(l);
				}
			}
			reply(ex, 200, new byte[0]);
		} else if (path.equals("/qrlogin")) {
			// the web login: without p a new login code to show as a QR picture, with p the kuid signed in for it (0 waiting)
			String p = query(ex, "p");
			long kuid = p == null ? 0 : CldKAccountAPI.getInstance().getQRLoginKuid(p);
			String text = p == null ? "cldqr://login?p=" + CldKAccountAPI.getInstance().issueQRcode() : String.valueOf(kuid);
			reply(ex, kuid < 0 ? 404 : 200, kuid < 0 ? new byte[0] : text.getBytes("UTF-8"));
		} else if (path.startsWith("/photo/")) {
			byte[] b = CldKAccountAPI.getInstance().getPhoto(Long.parseLong(path.substring(7)));
			reply(ex, b == null ? 404 : 200, b == null ? new byte[0] : b);
		} else {
			download(ex, path.startsWith("/files/") ? path.substring(6) : path);
		}
	}

	private static String query(HttpExchange ex, String name) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		for (String kv : q == null ? new String[0] : q.split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	private static boolean keyOk(String ak) {
		return ak != null && ak.equals(CldOlsEnv.getInstance().getKey());
	}

	/** Files with byte ranges: "Range: bytes=N-" answers 206 from N on, 416 at or past the end. */
	private static void download(HttpExchange ex, String path) throws IOException {
		byte[] b = file(path);
		if (b == null) {
			reply(ex, 404, new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m != null && m.matches()) {
			int from = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
			if (from >= b.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				reply(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
			byte[] part = new byte[b.length - from];
			System.arraycopy(b, from, part, 0, part.length);
			reply(ex, 206, part);
		} else {
			reply(ex, 200, b);
		}
	}

	/**
	 * The search protocol of CldSapKSearch: the body is "param=" + JSON + "&ak=" + key; the answer
	 * is the JSON of the result class the client parses.
	 */
	private static void searchRequest(HttpExchange ex, String name, String body) throws IOException {
		int k = body.lastIndexOf("&ak=");
		String param = k < 0 || !body.startsWith("param=") ? "" : body.substring(6, k);
		if (param.startsWith("%7B")) {
			param = URLDecoder.decode(param, "UTF-8");
		}
		ProtCommon.ErrorCode keyErr = null;
		if (k < 0 || !keyOk(body.substring(k + 4))) {
			keyErr = new ProtCommon.ErrorCode();
			keyErr.code = ERR_KEY;
			keyErr.desc = "invalid ak";
		}
		try {
			if (name.equals("search")) {
				ProtSearch.SearchResult r = new ProtSearch.SearchResult();
				if (keyErr == null) {
					r = search.search(gson.fromJson(param, ProtSearch.SearchParam.class));
				} else {
					r.errorcode = keyErr;
				}
				json(ex, r);
			} else if (name.equals("geo")) {
				ProtGeo.GeoResult r = new ProtGeo.GeoResult();
				if (keyErr == null) {
					r = search.geo(gson.fromJson(param, ProtGeo.GeoParam.class));
				} else {
					r.errorcode = keyErr;
				}
				json(ex, r);
			} else if (name.equals("rgeo")) {
				ProtGeo.RGeoResult r = new ProtGeo.RGeoResult();
				if (keyErr == null) {
					r = search.rgeo(gson.fromJson(param, ProtGeo.RGeoParam.class));
				} else {
					r.errorcode = keyErr;
				}
				json(ex, r);
			} else if (name.equals("suggest")) {
				ProtSuggest.SuggestResult r = new ProtSuggest.SuggestResult();
				if (keyErr == null) {
					r = search.suggest(gson.fromJson(param, ProtSuggest.SuggestParam.class));
				} else {
					r.errorcode = keyErr;
				}
				json(ex, r);
			} else if (name.equals("hot_query")) {
				ProtHotQuery.HotQueryResult r = new ProtHotQuery.HotQueryResult();
				if (keyErr == null) {
					r = search.hotQuery(gson.fromJson(param, ProtHotQuery.HotQueryParam.class));
				} else {
					r.errorcode = keyErr;
				}
				json(ex, r);
			} else {
				reply(ex, 404, new byte[0]);
			}
		} catch (JsonSyntaxException e) {
			reply(ex, 400, String.valueOf(e).getBytes("UTF-8"));
		}
	}
}
