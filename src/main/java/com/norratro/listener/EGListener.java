/*
 * Callbacks through which the SDK reports init, login and payment results to the game.
 */
package com.norratro.listener;

public interface EGListener {

    void onInit();

    /** {"loginResult":"registerSuccess"|"Success"|"Error"|"Cancel"}, with "data" (the token) on Success. */
    void onLogin(String jsonString);

    /** "success", "fail", "cancel" or "error". */
    void onPay(String jsonString);
}
