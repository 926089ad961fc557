// Stand-in for the ols SDK's interface registry: request keys kept per interface number.
package com.belbetra.ols.tools.model;

import java.util.HashMap;
import java.util.Map;

public class CldOlsInterfaceManager {
	private static final CldOlsInterfaceManager instance = new CldOlsInterfaceManager();
	private final Map<Integer, String> keys = new HashMap<Integer, String>();

	public static CldOlsInterfaceManager getInstance() {
		return instance;
	}

	public synchronized void putKeyValue(int id, String key) {
		keys.put(id, key);
	}
}
