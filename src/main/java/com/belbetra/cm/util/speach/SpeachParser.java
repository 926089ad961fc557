package com.belbetra.cm.util.speach;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the dictation results of the speech service: {"sn":1,"ws":[{"cw":[{"w":"..."}]},...]}.
 */
public class SpeachParser {

    /** The recognised text: the first candidate word of each word slot, joined. */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /** The result's sequence number; empty when missing. */
    public static String parseSnResult(String json) {
        try {
            return new JSONObject(json).optString("sn");
        } catch (JSONException e) {
            return "";
        }
    }
}
