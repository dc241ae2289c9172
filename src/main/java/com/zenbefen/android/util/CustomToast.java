/*
 * Shows short toasts from text or from a string resource; the resource form resolves resId with
 * context.getString first.
 */
package com.zenbefen.android.util;

import android.content.Context;
import android.widget.Toast;

public class CustomToast {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int type) {
        showToast(context, context.getString(resId));
    }
}
