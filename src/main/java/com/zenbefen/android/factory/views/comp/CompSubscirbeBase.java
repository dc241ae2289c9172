/*
 * An abstract contract whose setters return the view itself so calls chain, as in
 * getInstance(activity).setModule_data(module); setDataList takes and returns a raw list, and the
 * adapter is an untyped Object.
 */
package com.zenbefen.android.factory.views.comp;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * The subscribe-columns view that host list pages embed.
 */
public abstract class CompSubscirbeBase extends FrameLayout {

    public CompSubscirbeBase(Context context) {
        super(context);
    }

    public abstract CompSubscirbeBase setModule_data(Map<String, String> module_data);

    public abstract ArrayList setDataList(ArrayList list, Object dataList);

    public abstract CompSubscirbeBase setAdapter(Object adapter);

    public abstract CompSubscirbeBase refreshData();

    public abstract boolean hasData();
}
