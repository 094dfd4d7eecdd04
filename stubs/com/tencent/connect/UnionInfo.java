// Stand-in for Tencent QQ connect SDK (not served by any registry here): answers a unionid derived from the app id and openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Unlike the QQ service, which fetches the unionid from its server, this stub computes it
     * locally as an MD5 of the app id and openid; the context is ignored.
     */
    public void getUnionId(IUiListener listener) {
        if (token == null || token.getOpenId() == null || token.getAccessToken() == null) {
            listener.onError(new UiError(-1, "未登录", null));
            return;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((token.getAppId() + ":" + token.getOpenId()).getBytes("UTF-8"));
            StringBuilder unionId = new StringBuilder("UID_");
            for (byte b : digest) {
                unionId.append(String.format("%02X", b));
            }
            listener.onComplete(new JSONObject().put("unionid", unionId.toString()));
        } catch (JSONException | java.io.IOException | java.security.NoSuchAlgorithmException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
