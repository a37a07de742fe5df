/*
 * Contract shared by the login back ends: register with or without an email, log in by type,
 * lifecycle hooks, and the callbacks through which each operation answers.
 */
package com.norratro;

import android.content.Context;

import com.norratro.util.Constant;

public interface BaseOperation {

    void register(String account, String password, RegisterCallback registerCallback);

    void register(String account, String password, String email, RegisterCallback registerCallback);

    void login(Constant.LoginType loginType, String account, String password, LoginCallback loginCallback);

    void onCreate();

    void onDestroy();

    void init(Context context);

    interface RegisterCallback {
        void registerSuccess(String data);

        void registerError(String message);
    }

    /**
     * NORRATRO turns each of these three outcomes into a loginResult of Success, Error or Cancel
     * for the game.
     */
    interface LoginCallback {
        void loginSuccess(String data);

        void loginError(String message);

        void loginCancel(String message);
    }

    interface PayCallback {
    }
}
