/*
 * Each call starts a new thread that opens an HttpURLConnection, sends a URL-encoded form when one
 * is given, and reads the body only for a 2xx status. The outcome is posted to the main looper. A
 * null body goes to the error listener with either HTTP <code> or the exception text. A body from
 * a GET is first saved as a DBListBean through Util.getFinalDb() and then passed to the success
 * listener. Util.init must have run so that the database has a context.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zenbefen.android.factory.bean.DBListBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests off the main thread; the answer comes back on the main looper. A successful GET
 * is cached in the local db under its url.
 */
public class DataRequestUtil {

    public interface SuccessResponseListener {
        void successResponse(String result);
    }

    public interface ErrorResponseListener {
        void errorResponse(String errorMsg);
    }

    /**
     * Each call returns a new instance; instances keep no state.
     */
    public static DataRequestUtil getInstance(Context context) {
        return new DataRequestUtil();
    }

    /**
     * A null form marks a GET, the only kind of request whose answer is cached.
     */
    public void request(String url, SuccessResponseListener success, ErrorResponseListener error) {
        send(url, null, success, error);
    }

    public void post(String url, SuccessResponseListener success, ErrorResponseListener error, HashMap<String, Object> params) {
        // Values go through String.valueOf, so {id=12} is sent as id=12; params must not be null.
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            form.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        send(url, form.build().getEncodedQuery(), success, error);
    }

    private void send(final String url, final String form, final SuccessResponseListener success, final ErrorResponseListener error) {
        // The handler is bound to the main looper, so callbacks run on the main thread whatever
        // thread made the call.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String errorMsg;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (form != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Set before the status check, so a 404 reports HTTP 404 while the body stays
                    // null.
                    errorMsg = "HTTP " + code;
                    // Integer division accepts exactly the codes 200 to 299.
                    if (code / 100 == 2) {
                        body = read(connection.getInputStream());
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    errorMsg = String.valueOf(e);
                }
                final String result = body;
                final String message = errorMsg;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a null body counts as failure; a 2xx with an empty body arrives as
                        // an empty string and succeeds.
                        if (result == null) {
                            if (error != null) {
                                error.errorResponse(message);
                            }
                            return;
                        }
                        // Caching runs on the main thread before the success listener, so that
                        // listener already finds the new copy under the url.
                        if (form == null) {
                            DBListBean bean = new DBListBean();
                            bean.setId(url);
                            bean.setData(result);
                            Util.getFinalDb().save(bean);
                        }
                        if (success != null) {
                            success.successResponse(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads 4 KB at a time until the end of the stream, then decodes as UTF-8 whatever charset
        // the server declares.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
