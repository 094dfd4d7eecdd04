/*
 * Client for the sign-in server. Every address is WXIDInfoEntry.server followed by the fixed
 * oauth2login prefix, so getInfo must have run first. Each public method builds a GET, a form POST
 * or a JSON POST and hands it to send, which enqueues it on one shared OkHttpClient. OkHttp's
 * failure or response is then forwarded to the SsoCallback on OkHttp's worker thread. JSON posts
 * take the page's first argument object and add the app id. The callback receives each Response
 * and is responsible for closing it.
 */
package cn.com.alnevex.sso;

import cn.com.alnevex.nev.entity.WXIDInfoEntry;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the sign-in (CAC) server under WXIDInfoEntry.server + "cac/api/v3/oauth2login/".
 */
public class SsoManager {
    private static final String PATH = "cac/api/v3/oauth2login/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static SsoManager instance;
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Lazily created under the class lock, so concurrent callers share one client.
     */
    public static synchronized SsoManager getInstance() {
        if (instance == null) {
            instance = new SsoManager();
        }
        return instance;
    }

    private static String url(String path) {
        // Plain concatenation, so server needs its trailing slash: a server ending in "/" plus
        // "state" gives ".../cac/api/v3/oauth2login/state".
        return WXIDInfoEntry.server + PATH + path;
    }

    /**
     * Asks for the state of a third-party (type) sign-in; the answer holds "otherState".
     */
    public void getStatusCode(String type, String redirectUri, String state, String appId, SsoCallback cb) {
        // HttpUrl.get throws IllegalArgumentException when the joined text is not a valid http or
        // https address, so a missing server fails here before anything is sent. The builder
        // percent-encodes the query values.
        HttpUrl url = HttpUrl.get(url("state")).newBuilder().addQueryParameter("type", type)
                .addQueryParameter("redirect_uri", redirectUri).addQueryParameter("state", state)
                .addQueryParameter("appid", appId).build();
        send(new Request.Builder().url(url).get().build(), cb);
    }

    /**
     * Sends the SMS code for binding; the page's object (mobile, ...) plus appid.
     */
    public void getWxSms(JSONArray args, SsoCallback cb) {
        postJson(url("sms"), args, cb);
    }

    /**
     * Exchanges an authorization code for the access and refresh tokens.
     */
    public void getAccessToken(String token, String redirectUri, String appId, String secret, String grantType, SsoCallback cb) {
        FormBody body = new FormBody.Builder().add("code", token).add("redirect_uri", redirectUri)
                .add("client_id", appId).add("client_secret", secret).add("grant_type", grantType).build();
        send(new Request.Builder().url(url("token")).post(body).build(), cb);
    }

    public void refreshToken(String refreshToken, SsoCallback cb) {
        // Unlike getAccessToken, this takes the client id and secret from WXIDInfoEntry and uses a
        // fixed grant type.
        FormBody body = new FormBody.Builder().add("refresh_token", refreshToken)
                .add("client_id", WXIDInfoEntry.CAC_APP_ID).add("client_secret", WXIDInfoEntry.client_secret)
                .add("grant_type", "refresh_token").build();
        send(new Request.Builder().url(url("token/refresh")).post(body).build(), cb);
    }

    /**
     * Binds the WeChat account; the answer holds "status_code" and "redirectUrl".
     */
    public void goWxBind(JSONArray args, SsoCallback cb) {
        postJson(url("wechat/bind"), args, cb);
    }

    /**
     * Follows the redirect address that goWxBind answered.
     */
    public void getCacInfo(String url, SsoCallback cb) {
        // A relative path resolves against the server address, and an absolute address replaces
        // it. resolve returns null for text it cannot parse, which is reported as a failure with a
        // null call.
        HttpUrl resolved = HttpUrl.get(WXIDInfoEntry.server).resolve(url);
        if (resolved == null) {
            cb.onFailed(null, new IOException("bad url " + url));
            return;
        }
        send(new Request.Builder().url(resolved).get().build(), cb);
    }

    private void postJson(String url, JSONArray args, SsoCallback cb) {
        // A missing or non-object first argument becomes an empty object, so only appid is sent;
        // an appid key already present is overwritten.
        JSONObject data = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
        try {
            data.put("appid", WXIDInfoEntry.CAC_APP_ID);
        } catch (JSONException e) {
            cb.onFailed(null, new IOException(e));
            return;
        }
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, data.toString())).build(), cb);
    }

    private void send(Request request, SsoCallback cb) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onFailed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                cb.onResponse(call, response);
            }
        });
    }
}
