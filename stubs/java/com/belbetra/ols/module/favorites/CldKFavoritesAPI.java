// Stand-in for the K cloud's favourites service: keeps each account's favourite places, favourite routes and frequent places as the device's records (key -> record), takes a device's changes and hands back the account's records.
package com.belbetra.ols.module.favorites;

import com.belbetra.ols.module.account.CldKAccountAPI;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CldKFavoritesAPI {
	/** The kinds of data an account keeps. */
	public static final int KIND_PLACES = 1, KIND_ROUTES = 2, KIND_OFFEN_USED = 3;
	private static final CldKFavoritesAPI instance = new CldKFavoritesAPI();
	/** "kuid:kind" -> the account's records of that kind, in the order first kept */
	private Map<String, Map<String, String>> accounts = new HashMap<String, Map<String, String>>();

	public static CldKFavoritesAPI getInstance() {
		return instance;
	}

	/**
	 * One sync of a kind of data for the signed-in account kuid: a record the device deleted goes
	 * when the account still holds it as the device had it (deleted: key -> that record), the
	 * device's new and changed records are kept; returns the account's records after that, or null
	 * when the session is not the account's.
	 */
	public synchronized Map<String, String> sync(long kuid, int kind, Map<String, String> changed,
			Map<String, String> deleted) {
		CldKAccountAPI account = CldKAccountAPI.getInstance();
		if (!account.isLogined() || account.getKuid() != kuid) {
			return null;
		}
		Map<String, String> records = accounts.get(kuid + ":" + kind);
		if (records == null) {
			records = new LinkedHashMap<String, String>();
			accounts.put(kuid + ":" + kind, records);
		}
		for (Map.Entry<String, String> d : deleted.entrySet()) {
			if (d.getValue().equals(records.get(d.getKey()))) {
				records.remove(d.getKey());
			}
		}
		records.putAll(changed);
		return new LinkedHashMap<String, String>(records);
	}
}
