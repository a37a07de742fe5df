/*
 * Receives the game server's answer on the thread that sent the request.
 */
package com.privelix.http;

public interface ValidationCallback {

    /** The game server's answer to the login token, "" when the request failed. */
    void ValidationResultCallback(String message);
}
