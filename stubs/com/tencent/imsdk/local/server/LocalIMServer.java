// Stand-in for the IMSDK login server (not in this repository): a small HTTP server on this
// machine, at the port of IMConfig's server URL, keeping its accounts in memory.
package com.tencent.imsdk.local.server;

import com.facebook.FacebookActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.IMConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One account (openId, guid, guid token with its expiry) per channel user; a bind adds another
 * channel user to an account. Every answer is the JSON that IMLoginResult reads; retCode 1 is
 * success.
 */
public class LocalIMServer implements HttpHandler {
    public static final int INVALID_CHANNEL_TOKEN = 101;
    public static final int NO_ACCOUNT = 102;
    public static final int INVALID_GUID_TOKEN = 103;
    public static final int BOUND_TO_OTHER_ACCOUNT = 104;
    private static final long GUID_TOKEN_LIFETIME_S = 7 * 24 * 60 * 60;
    private static LocalIMServer instance;
    private final Map<String, Account> accountsByChannelUser = new HashMap<String, Account>();
    private final Map<String, Account> accountsByGuidToken = new HashMap<String, Account>();
    private final List<Map<String, String>> playingReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static class Account {
        final String openId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        final String guid = UUID.randomUUID().toString();
        String guidToken;
        long guidTokenExpire;
    }

    /**
     * Starts the server once and returns it.
     */
    public static synchronized LocalIMServer start() throws Exception {
        if (instance == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost",
                    URI.create(IMConfig.getServerUrl()).getPort()), 0);
            instance = new LocalIMServer();
            server.createContext("/", instance);
            server.start();
        }
        return instance;
    }

    /**
     * The playing reports received so far, each as its request's parameters.
     */
    public List<Map<String, String>> getPlayingReports() {
        return playingReports;
    }

    @Override
    public void handle(HttpExchange exchange) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
            byte[] body = answer(exchange.getRequestURI().getPath(), params).toString().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private synchronized JSONObject answer(String path, Map<String, String> params) throws JSONException {
        if (path.equals("/auth/guid_login") || path.equals("/auth/guid_strict_login")) {
            String userId = FacebookActivity.userIdOf(params.get("Access_Token"));
            if (userId == null) {
                return result(INVALID_CHANNEL_TOKEN, "invalid channel access token");
            }
            String channelUser = params.get("iChannel") + ":" + userId;
            Account account = accountsByChannelUser.get(channelUser);
            if (account == null) {
                if (path.equals("/auth/guid_strict_login")) {
                    return result(NO_ACCOUNT, "no account for this channel user");
                }
                account = new Account();
                accountsByChannelUser.put(channelUser, account);
            }
            return login(account, params.get("iChannel"));
        }
        Account account = accountsByGuidToken.get(params.get("sInnerToken"));
        if (account == null || account.guidTokenExpire <= System.currentTimeMillis() / 1000
                || !account.openId.equals(params.get("iOpenid"))) {
            return result(INVALID_GUID_TOKEN, "invalid guid token");
        }
        if (path.equals("/auth/bind")) {
            String userId = FacebookActivity.userIdOf(params.get("BindAccess_token"));
            if (userId == null) {
                return result(INVALID_CHANNEL_TOKEN, "invalid bind access token");
            }
            String channelUser = params.get("iBindChannel") + ":" + userId;
            Account bound = accountsByChannelUser.get(channelUser);
            if (bound != null && bound != account) {
                return result(BOUND_TO_OTHER_ACCOUNT, "channel user is bound to another account");
            }
            accountsByChannelUser.put(channelUser, account);
            return login(account, params.get("iChannel"));
        }
        if (path.equals("/auth/logout")) {
            accountsByGuidToken.remove(account.guidToken);
            account.guidToken = null;
        } else if (path.equals("/user/playing_report")) {
            playingReports.add(params);
        } else {
            return result(404, "unknown path " + path);
        }
        return result(1, "SUCCESS");
    }

    private JSONObject login(Account account, String channelId) throws JSONException {
        if (account.guidToken == null || account.guidTokenExpire <= System.currentTimeMillis() / 1000) {
            accountsByGuidToken.remove(account.guidToken);
            account.guidToken = UUID.randomUUID().toString();
            account.guidTokenExpire = System.currentTimeMillis() / 1000 + GUID_TOKEN_LIFETIME_S;
            accountsByGuidToken.put(account.guidToken, account);
        }
        JSONObject json = result(1, "SUCCESS");
        json.put("channelId", Integer.parseInt(channelId));
        json.put("openId", account.openId);
        json.put("guid", account.guid);
        json.put("guidToken", account.guidToken);
        json.put("guidTokenExpire", account.guidTokenExpire);
        return json;
    }

    private static JSONObject result(int retCode, String retMsg) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("retCode", retCode);
        json.put("retMsg", retMsg);
        return json;
    }
}
