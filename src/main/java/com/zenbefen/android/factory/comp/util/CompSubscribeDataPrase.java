/*
 * Turns a JSON response whose "data" key holds an array into a list of CompSubscribeBean, one per
 * element. Each field is copied by key, and the picture address is built by joining four parts of
 * the nested indexpic object. No exception leaves the method; the list built so far is returned
 * instead.
 */
package com.zenbefen.android.factory.comp.util;

import android.text.TextUtils;

import com.zenbefen.android.factory.comp.bean.CompSubscribeBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompSubscribeDataPrase {
    /**
     * 订阅号列表
     */
    public static ArrayList<CompSubscribeBean> getSubscribeColumnList(String result) {
        // The list is created before the try, so any failure gives the caller an empty list, or
        // the beans added before the failing element, instead of null.
        ArrayList<CompSubscribeBean> list = new ArrayList<CompSubscribeBean>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // When "data" is absent, the JSONArray constructor gets no array text and throws, so
            // the catch returns an empty list.
            String dataStr = "";
            if (jsonObject.has("data")) {
                dataStr = JsonUtil.parseJsonBykey(jsonObject, "data");
            }

            JSONArray jsonArray = new JSONArray(dataStr);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                CompSubscribeBean bean = new CompSubscribeBean();
                bean.setColumn_id(JsonUtil.parseJsonBykey(item, "column_id"));
                bean.setId(JsonUtil.parseJsonBykey(item, "id"));
                bean.setName(JsonUtil.parseJsonBykey(item, "name"));
                bean.setCurrent_num(JsonUtil.parseJsonBykey(item, "current_num"));
                bean.setHas_live(JsonUtil.parseJsonBykey(item, "has_live"));
                bean.setIs_subscribe(JsonUtil.parseJsonBykey(item, "is_subscribe"));
                bean.setBrief(JsonUtil.parseJsonBykey(item, "brief"));
                // indexpic is read as an object only when parseJsonBykey returns non-empty text
                // for it. The four parts are joined with no separator: host "h/", dir "d/",
                // filepath "p/" and filename "a.jpg" give "h/d/p/a.jpg".
                if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(item, "indexpic"))) {
                    try {
                        JSONObject indexpicObj = item.getJSONObject("indexpic");
                        String indexpic = JsonUtil.parseJsonBykey(indexpicObj, "host") + JsonUtil.parseJsonBykey(indexpicObj, "dir") + JsonUtil.parseJsonBykey(indexpicObj, "filepath") + JsonUtil.parseJsonBykey(indexpicObj, "filename");
                        bean.setIndexpic(indexpic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                list.add(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
