// Stand-in for the ols servers' storage: reads the plain data files in stubs/data/ols (class path "ols/"), keeps the sent SMS/e-mail texts, posts answers.
package com.belbetra.ols.env.base;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CldOlsData {
	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> outbox = new HashMap<String, String>();
	private static Properties props;
	private static Handler handler;

	public static InputStream open(String name) {
		return CldOlsData.class.getClassLoader().getResourceAsStream("ols/" + name);
	}

	/** Rows of a '|' separated data file; blank lines and '#' comments are skipped. */
	public static List<String[]> table(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		InputStream in = open(name);
		if (in == null) {
			return rows;
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String l; (l = r.readLine()) != null;) {
				if (l.trim().length() > 0 && !l.startsWith("#")) {
					rows.add(l.split("\\|", -1));
				}
			}
			r.close();
		} catch (IOException e) {
			throw new IllegalStateException("ols data " + name, e);
		}
		return rows;
	}

	public static synchronized String prop(String key, String def) {
		if (props == null) {
			props = new Properties();
			InputStream in = open("env.properties");
			try {
				if (in != null) {
					props.load(new InputStreamReader(in, "UTF-8"));
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("ols env.properties", e);
			}
		}
		return props.getProperty(key, def);
	}

	public static int propInt(String key, int def) {
		return Integer.parseInt(prop(key, String.valueOf(def)).trim());
	}

	/** The text with {svr} replaced by the service address. */
	public static String svr(String s) {
		return s.replace("{svr}", CldOlsEnv.getInstance().getSvrAddress());
	}

	public static int random(int bound) {
		return random.nextInt(bound);
	}

	/** Hands a text to the SMS/e-mail gateway; the last text per receiver stays readable. */
	public static synchronized void send(String to, String text) {
		outbox.put(to, text);
	}

	public static synchronized String lastSent(String to) {
		return outbox.get(to);
	}

	/** Answers reach the callers on the main thread, after the call returned, as from the network. */
	public static synchronized void post(Runnable r) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(r);
	}
}
