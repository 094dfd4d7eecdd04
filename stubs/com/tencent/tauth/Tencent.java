// Stand-in for Tencent QQ connect SDK (not served by any registry here): sign-in answered with an openid and token kept per app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private static final String KEY_RESPONSE = "key_response";
    private static final String EXPIRES_IN = "7776000";
    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /**
     * Unlike the QQ SDK, which opens QQ or a web page for the user to consent, this stub ignores
     * the activity and scope and answers on the main looper with an openid and access token made
     * once per app id and kept in preferences.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject json = new JSONObject();
        try {
            json.put("ret", 0);
            json.put("openid", kept("openid_"));
            json.put("access_token", kept("access_token_"));
            json.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(json));
    }

    private synchronized String kept(String key) {
        SharedPreferences sp = context.getSharedPreferences("tencent_qq", Context.MODE_PRIVATE);
        String value = sp.getString(key + token.getAppId(), null);
        if (value == null) {
            value = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            sp.edit().putString(key + token.getAppId(), value).apply();
        }
        return value;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != 11101 && requestCode != 10100) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED && (data == null || !data.hasExtra(KEY_RESPONSE))) {
            listener.onCancel();
            return true;
        }
        return handleResultData(data, listener);
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra(KEY_RESPONSE)) {
            return false;
        }
        String response = data.getStringExtra(KEY_RESPONSE);
        data.removeExtra(KEY_RESPONSE);
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "服务器返回数据格式有误!", response));
        }
        return true;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAppId() {
        return token.getAppId();
    }

    public long getExpiresIn() {
        return token.getExpiresIn();
    }
}
