// Stand-in for the app's sign-in service: signs in at once with a local token, which the API
// server stand-in takes as a user.
package com.zenbefen.android.factory.login;

import android.content.Context;

import com.zenbefen.android.factory.variable.Variable;

import java.util.UUID;

public class LoginUtil {

    private final Context context;

    private LoginUtil(Context context) {
        this.context = context;
    }

    public static LoginUtil getInstance(Context context) {
        return new LoginUtil(context);
    }

    public void goLogin(String sign, ILoginListener listener) {
        Variable.SETTING_USER_TOKEN = "local-" + UUID.randomUUID();
        if (listener != null) {
            listener.onLoginSuccess(context);
        }
    }
}
