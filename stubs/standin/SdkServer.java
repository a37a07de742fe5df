/*
 * Stand-in for the SDK's server and the game's login-validation server (neither is here): one small
 * HTTP server on this machine's loopback address, accounts and sessions in memory. It serves
 * /user/register, /user/login (account, or third party by platform and openid), /pay/getOrderID
 * (checks the request's MD5 sign with the app key) and the game's /game/verify of a login token.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer implements HttpHandler {

    private static final int SUCCESS = 1;
    private static final int REGISTER_FAIL_USER_EXISTED = 2;
    private static final int LOGIN_FAIL_USER_NOT_EXISTED = 3;

    private final int port;
    private final String appKey;
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Account> sessions = new HashMap<String, Account>();
    private int lastUserId = 10000;
    private int lastOrder;
    private HttpServer server;

    private static class Account {
        final int userID;
        final String username;
        final String password;

        Account(int userID, String username, String password) {
            this.userID = userID;
            this.username = username;
            this.password = password;
        }
    }

    public SdkServer(int port, String appKey) {
        this.port = port;
        this.appKey = appKey;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Stops answering; accounts and sessions stay for the next start. */
    public void stop() {
        server.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
        JSONObject answer;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/user/register":
                    answer = register(params);
                    break;
                case "/user/login":
                    answer = login(params);
                    break;
                case "/pay/getOrderID":
                    answer = order(params);
                    break;
                case "/game/verify":
                    answer = verify(params);
                    break;
                default:
                    answer = null;
            }
        } catch (Exception e) {
            answer = new JSONObject(Collections.singletonMap("msg", "bad request: " + e));
        }
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject register(Map<String, String> params) throws JSONException {
        String name = params.get("name");
        if (accounts.containsKey("0:" + name)) {
            return answer(REGISTER_FAIL_USER_EXISTED, new JSONObject().put("msg", "user existed"));
        }
        Account account = new Account(++lastUserId, name, params.get("ps"));
        accounts.put("0:" + name, account);
        return session(account);
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        String loginType = params.get("loginType");
        if ("0".equals(loginType)) {
            Account account = accounts.get("0:" + params.get("name"));
            if (account == null || !account.password.equals(params.get("ps"))) {
                return answer(LOGIN_FAIL_USER_NOT_EXISTED, new JSONObject().put("msg", "user not existed"));
            }
            return session(account);
        }
        // a third-party login: name carries the platform's access_token, openid and nickname
        JSONObject user = new JSONObject(params.get("name"));
        String key = loginType + ":" + user.getString("openid");
        Account account = accounts.get(key);
        if (account == null) {
            account = new Account(++lastUserId, user.optString("nickname"), "");
            accounts.put(key, account);
        }
        return session(account);
    }

    private JSONObject session(Account account) throws JSONException {
        String sdkloginid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sdkloginid, account);
        return answer(SUCCESS, new JSONObject().put("sdkloginid", sdkloginid)
                .put("userID", account.userID).put("username", account.username));
    }

    private JSONObject order(Map<String, String> params) throws Exception {
        String[] signed = {"productID", "productName", "productDesc", "money", "roleID", "roleName", "serverID",
                "serverName", "appID", "channelID", "extension", "clientSignData", "payType"};
        StringBuilder text = new StringBuilder();
        for (String name : signed) {
            text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(params.get(name));
        }
        text.append(appKey);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        String sign = String.format("%032x", new BigInteger(1, md5.digest(URLEncoder.encode(text.toString(), "UTF-8").getBytes())));
        if (!sign.equals(params.get("sign"))) {
            return answer(0, new JSONObject().put("msg", "sign error"));
        }
        return answer(SUCCESS, new JSONObject().put("orderID", params.get("appID") + "-" + (++lastOrder)));
    }

    private JSONObject verify(Map<String, String> params) throws JSONException {
        JSONObject token = new JSONObject(params.get("token"));
        JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(token.getString("uu-data"))));
        Account account = sessions.get(data.optString("sdkloginid"));
        if (account == null || account.userID != data.optInt("userID")) {
            return new JSONObject().put("msg", "invalid token");
        }
        return new JSONObject().put("data", new JSONObject().put("userID", account.userID)
                .put("username", account.username));
    }

    private static JSONObject answer(int state, JSONObject data) throws JSONException {
        return new JSONObject().put("state", state).put("data", data);
    }

    private static Map<String, String> params(String text) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int at = pair.indexOf('=');
            String name = at < 0 ? pair : pair.substring(0, at);
            params.put(URLDecoder.decode(name, "UTF-8"), at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
        }
        return params;
    }
}
