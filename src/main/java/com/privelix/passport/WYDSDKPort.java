/*
 * Base of the SDK's game-facing port. It keeps the context and callback object that the game sets
 * before init, and leaves each call to a subclass.
 */
package com.privelix.passport;

import android.content.Context;

import org.json.JSONObject;

/** What the game calls; each method takes a JSON string, and answers reach the AsynPassport callback object. */
public abstract class WYDSDKPort {

    protected Context m_context = null;
    /**
     * Held as Object, so any type can be set; GameActivity sets itself, an AsynPassport.
     */
    protected Object m_callBackObject = null;

    public void setContext(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

    public void setcallBackObj(Object callBackObject) {
        m_callBackObject = callBackObject;
    }

    public Object getcallBackObj() {
        return m_callBackObject;
    }

    /** The key's value as text, "" when the key is missing. */
    public String getJsonString(JSONObject json, String key) {
        // optString also turns non-string values into text; for example, 3 gives "3".
        return json.optString(key);
    }

    public abstract void init(String message);

    public abstract void login(String loginType);

    public abstract void enterPlatform(String message);

    public abstract void logout(String message);

    public abstract boolean doExit();

    public abstract void startPurchase(String message);

    public abstract void others(String info);
}
