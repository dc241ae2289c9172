/*
 * Static helpers that share one application Context set by init: a FinalDb created on first use,
 * dp conversion, a null-tolerant visibility setter, lookup by id and a connectivity check. Any
 * method that touches the context needs init to have run.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import net.tsz.afinal.db.FinalDb;

public class Util {

    private static Context context;
    private static FinalDb finalDb;

    /**
     * Called by the application on create.
     */
    public static void init(Context appContext) {
        context = appContext;
        // Clearing the database makes the next getFinalDb create one on the new context.
        finalDb = null;
    }

    public static FinalDb getFinalDb() {
        if (finalDb == null) {
            finalDb = FinalDb.create(context);
        }
        return finalDb;
    }

    /**
     * dp to px with the display density.
     */
    public static int toDip(float dp) {
        // At density 2.0, 10.2 dp gives 20.4 + 0.5 = 20.9, cast to 20; adding 0.5 rounds positive
        // values to the nearest integer.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The stored row with that id, or null.
     */
    public static Object find(FinalDb fdb, Class<?> clazz, String id) {
        return fdb.findById(id, clazz);
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
