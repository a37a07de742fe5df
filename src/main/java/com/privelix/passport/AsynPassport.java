/*
 * Single callback the SDK uses to hand results back to the game, as a code plus JSON.
 */
package com.privelix.passport;

/** The game's side: hears the SDK's answers. Codes: 0 login, 1 logout, 11 purchase, 12 advertising id. */
public interface AsynPassport {

    void callBack(int code, String json);
}
