package com.zenbefen.android.factory.bean;

/**
 * A cached response body, stored under its request url.
 */
public class DBListBean {

    private String id;
    private String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
