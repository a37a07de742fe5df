/*
 * Example host game that registers itself with the SDK as both context and callback object, turns
 * each SDK call into a button, and prints every answer on screen. onCreate hands the activity to
 * SDKPort, builds the layout, and calls init only after the screen exists. Clicks are routed by
 * button text to login, logout, startPurchase or others. Answers return through callBack and are
 * appended one line each, and onActivityResult is forwarded so that purchase results reach the
 * SDK.
 */
package com.privelix.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelix.passport.AsynPassport;
import com.privelix.sdkMethod.SDKPort;
import com.privelix.sdkMethod.WYDActivityManager;

/** An example game: the host's part of the SDK, its calls as buttons, and each callBack shown on screen. */
public class GameActivity extends Activity implements AsynPassport, View.OnClickListener {

    // the game's login-validation address: the server stand-in on this machine
    static final String INIT = "{\"SDKInitConfig\":{\"AppKey\":\"local-app-key\",\"AppId\":\"1001\"},"
            + "\"SDKOtherConfig\":{\"loginUrl\":\"http://127.0.0.1:18452/game/verify\"},\"SDKchannelId\":\"1\"}";
    /**
     * The request sent by the Purchase button: one JSON object whose values are all strings, with
     * the price kept as the text "0.99".
     */
    static final String PURCHASE = "{\"payType\":\"googlepay\",\"orderNum\":\"game-order-1\",\"payCode\":\"gems_100\","
            + "\"name\":\"Player\",\"email\":\"player@example.com\",\"productDesc\":\"100 gems\",\"price\":\"0.99\"}";
    /**
     * The request sent by the Feedback button through others; funType picks the function and the
     * remaining keys describe the player's role.
     */
    static final String FEEDBACK = "{\"funType\":\"feedback\",\"feedbackUrl\":\"http://127.0.0.1:18452/feedback?game=1001\","
            + "\"im_user_key\":\"game-feedback-key\",\"language\":\"en\",\"roleName\":\"Hero\",\"roleId\":\"42\","
            + "\"roleLevel\":\"7\",\"serverId\":\"3\"}";

    /**
     * These labels are also the values onClick switches on, so a label renamed here without its
     * matching case falls into the default branch and sends feedback.
     */
    private static final String[] BUTTONS = {"Login", "Purchase", "Logout", "Advertising id", "Level 3 done",
            "Paid 0.99", "Feedback"};

    /**
     * Receives one "code json" line per callBack; GameTest reads these lines back.
     */
    TextView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WYDActivityManager.getInstance(this);
        SDKPort sdk = SDKPort.getInstance();
        sdk.setContext(this);
        sdk.setcallBackObj(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String label : BUTTONS) {
            Button button = new Button(this);
            button.setText(label);
            button.setOnClickListener(this);
            layout.addView(button);
        }
        screen = new TextView(this);
        layout.addView(screen);
        setContentView(layout);

        // Called last so that screen already exists if a callBack arrives during init.
        sdk.init(INIT);
    }

    @Override
    public void onClick(View view) {
        SDKPort sdk = SDKPort.getInstance();
        // Dispatches on the clicked button's text. For example, "Level 3 done" sends funType
        // finshLevel_beimei with value "3", and any label without a case, here "Feedback", takes
        // the default.
        switch (((Button) view).getText().toString()) {
            case "Login":
                sdk.login("");
                break;
            case "Purchase":
                sdk.startPurchase(PURCHASE);
                break;
            case "Logout":
                sdk.logout("");
                break;
            case "Advertising id":
                sdk.others("{\"funType\":\"getAdId\"}");
                break;
            case "Level 3 done":
                sdk.others("{\"funType\":\"finshLevel_beimei\",\"value\":\"3\"}");
                break;
            case "Paid 0.99":
                sdk.others("{\"funType\":\"finshPay_beimei\",\"value\":\"0.99\"}");
                break;
            default:
                sdk.others(FEEDBACK);
        }
    }

    @Override
    public void callBack(final int code, final String json) {
        System.out.println("game heard callBack(" + code + ", " + json + ")");
        // callBack can arrive off the UI thread, and a TextView may only be touched on it, so the
        // append is posted; when already on the UI thread, runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screen.append(code + " " + json + "\n");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding after super lets a screen started for result report back to the SDK.
        SDKPort.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        WYDActivityManager.getInstance().onDestroy();
        super.onDestroy();
    }
}
