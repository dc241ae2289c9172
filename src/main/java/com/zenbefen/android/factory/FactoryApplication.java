package com.zenbefen.android.factory;

import android.app.Application;

import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;

/**
 * The application named in the manifest: hands Util the application context and records the
 * screen width.
 */
public class FactoryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Util.init(this);
        Variable.WIDTH = getResources().getDisplayMetrics().widthPixels;
    }
}
