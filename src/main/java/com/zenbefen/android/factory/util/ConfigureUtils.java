/*
 * Reads module settings from a string map whose values may hold JSON text. getMultiValue walks
 * slash paths through nested objects, the float and colour readers convert its result with
 * fallbacks, and getUrl appends the signed-in token.
 */
package com.zenbefen.android.factory.util;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.zenbefen.android.factory.variable.Variable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Module settings: a map whose values may be JSON text.
 */
public class ConfigureUtils {

    public static String getSingleValue(Map<String, String> map, String key, String def) {
        // A null map acts like a missing key; only a null value yields def, so an empty string
        // comes back as is.
        String value = map == null ? null : map.get(key);
        return value == null ? def : value;
    }

    /**
     * "a/b/c": key a of the map, then b and c through the JSON objects inside; def when a step is
     * missing.
     */
    public static String getMultiValue(Map<String, String> map, String path, String def) {
        // With attrs = {"CompSubscribe":{"topMargin":"8"}}, the path attrs/CompSubscribe/topMargin
        // takes attrs from the map, then parses each step's text as an object and takes the next
        // key, giving "8".
        String[] keys = path.split("/");
        String value = getSingleValue(map, keys[0], null);
        try {
            for (int i = 1; i < keys.length && value != null; i++) {
                JSONObject object = new JSONObject(value);
                value = object.has(keys[i]) ? object.getString(keys[i]) : null;
            }
        } catch (JSONException e) {
            // Text that is not a JSON object at any step also gives def.
            value = null;
        }
        return value == null ? def : value;
    }

    public static float getMultiFloatNum(Map<String, String> map, String path, float def) {
        try {
            // The default travels as text and is parsed back; a non-numeric stored value falls
            // back to def.
            return Float.parseFloat(getMultiValue(map, path, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * A colour as #aarrggbb or #rrggbb.
     */
    public static int getMultiColor(Map<String, String> map, String path, String def) {
        try {
            return Color.parseColor(getMultiValue(map, path, def));
        } catch (IllegalArgumentException e) {
            // def must itself parse, or this fallback throws as well.
            return Color.parseColor(def);
        }
    }

    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (Exception e) {
        }
        // Unparsable input gives an empty map, never null; a failure part way through keeps the
        // entries already read.
        return map;
    }

    public static String getUrl(Map<String, String> map, String key) {
        return getUrl(getSingleValue(map, key, ""));
    }

    /**
     * Adds the signed-in user's token, so the server knows who asks.
     */
    public static String getUrl(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            return url;
        }
        // With token u1, a url without ? gains ?access_token=u1, and list?a=1 becomes
        // list?a=1&access_token=u1; the token is URI-encoded.
        return url + (url.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(Variable.SETTING_USER_TOKEN);
    }
}
