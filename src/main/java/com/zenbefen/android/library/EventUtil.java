/*
 * Wraps EventBus.getDefault() behind one shared instance. register skips subscribers that are
 * already registered, so repeated calls do not throw, and post wraps sign, action and payload in
 * an EventBean. isEvent matches both fields with TextUtils.equals, so null equals null and a null
 * bean never matches.
 */
package com.zenbefen.android.library;

import android.text.TextUtils;

import com.zenbefen.android.library.bean.EventBean;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts EventBeans on EventBus's default bus.
 */
public class EventUtil {

    private static final EventUtil instance = new EventUtil();

    public static EventUtil getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void post(String sign, String action, Object object) {
        EventBus.getDefault().post(new EventBean(sign, action, object));
    }

    public static boolean isEvent(EventBean bean, String sign, String action) {
        return bean != null && TextUtils.equals(sign, bean.sign) && TextUtils.equals(action, bean.action);
    }
}
