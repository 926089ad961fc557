// Stand-in for the Xiaomi push SDK: no push server is reached; topics and aliases are kept on the device.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

	private static SharedPreferences sp(Context ctx) {
		return ctx.getSharedPreferences("mipush_stand_in", Context.MODE_PRIVATE);
	}

	private static List<String> get(Context ctx, String kind) {
		return new ArrayList<String>(sp(ctx).getStringSet(kind, new HashSet<String>()));
	}

	private static void change(Context ctx, String kind, String value, boolean add) {
		Set<String> s = new HashSet<String>(get(ctx, kind));
		if (add) {
			s.add(value);
		} else {
			s.remove(value);
		}
		sp(ctx).edit().putStringSet(kind, s).commit();
	}

	/**
	 * Empty here, whereas the Xiaomi SDK registers with its push server and later reports the
	 * result to the receiver.
	 */
	public static void registerPush(Context ctx, String appId, String appKey) {
	}

	public static List<String> getAllTopic(Context ctx) {
		return get(ctx, "topic");
	}

	public static void subscribe(Context ctx, String topic, String category) {
		change(ctx, "topic", topic, true);
	}

	public static void unsubscribe(Context ctx, String topic, String category) {
		change(ctx, "topic", topic, false);
	}

	public static List<String> getAllAlias(Context ctx) {
		return get(ctx, "alias");
	}

	public static void setAlias(Context ctx, String alias, String category) {
		change(ctx, "alias", alias, true);
	}

	public static void unsetAlias(Context ctx, String alias, String category) {
		change(ctx, "alias", alias, false);
	}

	/**
	 * Empty here; the Xiaomi SDK clears the app's shown notifications.
	 */
	public static void clearNotification(Context ctx) {
	}
}
