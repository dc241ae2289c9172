package com.zenbefen.android.factory.util.json;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * The value under key as text (objects and arrays as JSON), "" when absent.
     */
    public static String parseJsonBykey(JSONObject jsonObject, String key) {
        return jsonObject.optString(key, "");
    }
}
