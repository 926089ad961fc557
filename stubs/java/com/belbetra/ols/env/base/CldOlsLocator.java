// Stand-in for the network-location service: answers an encrypted Wi-Fi location request from the places in stubs/data/ols/wifi.txt.
package com.belbetra.ols.env.base;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class CldOlsLocator {
	/** The encrypted answer: status 1 with the place of the first known access point, else status 0; null for no request. */
	static byte[] answer(byte[] request) {
		try {
			return locate(JsonParser.parseString(new String(aes(Cipher.DECRYPT_MODE, request), UTF_8))
					.getAsJsonObject().getAsJsonObject("di"));
		} catch (GeneralSecurityException | RuntimeException e) {
			return null;
		}
	}

	private static byte[] locate(JsonObject di) throws GeneralSecurityException {
		JsonArray macs = di.has("macs") ? di.getAsJsonArray("macs") : new JsonArray();
		if (di.has("mmac") && di.getAsJsonObject("mmac").has("mac")) {
			macs.add(di.getAsJsonObject("mmac"));
		}
		JsonObject resp = new JsonObject();
		resp.addProperty("status", 0);
		for (JsonElement m : macs) {
			String mac = m.getAsJsonObject().get("mac").getAsString();
			for (String[] r : CldOlsData.table("wifi.txt")) {
				if (r[0].equalsIgnoreCase(mac)) {
					JsonObject a = new JsonObject(), res = new JsonObject();
					String[] names = { "adcode", "province", "city", "district", "address" };
					for (int i = 0; i < names.length; i++) {
						a.addProperty(names[i], r[4 + i]);
					}
					res.addProperty("lng", Double.parseDouble(r[1]));
					res.addProperty("lat", Double.parseDouble(r[2]));
					res.addProperty("radius", Float.parseFloat(r[3]));
					res.addProperty("type", 2);
					res.add("address", a);
					resp.addProperty("status", 1);
					resp.add("result", res);
					return aes(Cipher.ENCRYPT_MODE, resp.toString().getBytes(UTF_8));
				}
			}
		}
		return aes(Cipher.ENCRYPT_MODE, resp.toString().getBytes(UTF_8));
	}

	private static byte[] aes(int mode, byte[] data) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(CldOlsData.prop("loc.key", "").getBytes(), "AES"));
		return c.doFinal(data);
	}
}
