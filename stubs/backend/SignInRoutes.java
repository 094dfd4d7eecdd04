// Part of the backend stand-in (see BackendServer): the sign-in (CAC) server's third-party logins and tokens, and the ID card OCR service.
package backend;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static backend.BackendServer.required;

/**
 * Sign-in state lives in maps made per registration: a bound third-party account (prefixed wechat:
 * or qq:) gets access and refresh tokens at once, an unbound one a bind token that token/bind
 * trades, after the seccode, SMS code and password checks, for a binding and tokens. Access tokens
 * go into server.tokens mapped to the phone, so other routes accept them; a refresh token is
 * removed when used, so each works once, and no expiry is stored with either. Each CAC path
 * answers a failure with status_code "1" and the message. The OCR route checks the signature's
 * fields and HMAC, then reads the card from PNG tEXt chunks instead of the image's pixels.
 */
final class SignInRoutes {
    private static final String PATH = "/cac/api/v3/oauth2login/";
    /** The CAC clients' secrets and the OCR secret of settings.xml, by id. */
    private static final Map<String, String> CLIENTS = new HashMap<>();
    private static final String OCR_SECRET_ID = "nev-ocr-id", OCR_SECRET_KEY = "nev-ocr-key";

    static {
        CLIENTS.put("nev-app", "nev-app-secret");
        CLIENTS.put("nev-app-test", "nev-app-test-secret");
    }

    static void register(BackendServer server) {
        Map<String, String> bound = new ConcurrentHashMap<>();
        Map<String, String> bindTokens = new ConcurrentHashMap<>();
        Map<String, String> refreshTokens = new ConcurrentHashMap<>();
        SecureRandom random = new SecureRandom();

        // the access token signs in to the backend too (server.tokens)
        Issuer issue = phone -> {
            String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
            server.tokens.put(access, phone);
            refreshTokens.put(refresh, phone);
            return status("0", "OK").put("access_token", access).put("refresh_token", refresh).put("expires_in", 7200);
        };
        // a bound third-party account gets tokens, an unbound one a bind token for token/bind
        Issuer signIn = account -> {
            if (bound.containsKey(account)) return issue.answer(bound.get(account));
            String bindToken = UUID.randomUUID().toString();
            bindTokens.put(bindToken, account);
            return status("0", "OK").put("bind_token", bindToken);
        };

        cac(server, "state", params -> {
            String[] v = required(params, "type", "redirect_uri", "state", "appid");
            return status("0", "OK").put("otherState", v[0] + "_" + UUID.randomUUID()).put("state", v[2]);
        });
        cac(server, "sms", params -> {
            String mobile = required(params, "mobile", "appid")[0];
            server.authCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
            return status("0", "验证码已发送").put("mobile", mobile);
        });
        // WeChat's servers are not here: a WeChat code stands for the WeChat account it names
        cac(server, "token", params -> {
            checkClient(params, "authorization_code");
            return signIn.answer("wechat:" + required(params, "code")[0]);
        });
        cac(server, "token/refresh", params -> {
            checkClient(params, "refresh_token");
            String phone = refreshTokens.remove(required(params, "refresh_token")[0]);
            if (phone == null) throw new IllegalArgumentException("refresh_token无效");
            return issue.answer(phone);
        });
        cac(server, "token/qq", params -> {
            checkSeccode(server, params);
            return signIn.answer("qq:" + required(params, "thirdUid", "thirdOpenid", "thirdAccessToken")[0]);
        });
        // binds the account of csrfToken to the phone's account (made with this password when there is none)
        cac(server, "token/bind", params -> {
            checkSeccode(server, params);
            String[] v = required(params, "mobile", "csrfToken", "vercode", "password");
            String account = bindTokens.get(v[1]);
            if (account == null) throw new IllegalArgumentException("绑定令牌无效");
            server.checkAuthCode(v[0], v[2]);
            String password = server.decrypt("cac", v[3]);
            JSONObject user = server.users.computeIfAbsent(v[0], phone -> new JSONObject());
            if (!password.equals(user.optString("password", password))) throw new IllegalArgumentException("密码错误");
            user.put("mobile", v[0]).put("password", password);
            bindTokens.remove(v[1]);
            bound.put(account, v[0]);
            return issue.answer(v[0]);
        });

        // the card's fields are read from the image's PNG text chunks; birth and sex follow from the ID number
        server.route("/youtu/ocrapi/idcardocr", params -> {
            try {
                String[] v = required(params, "app_id", "image", "Authorization");
                checkSign(v[0], v[2]);
                JSONObject card = new JSONObject().put("errorcode", 0).put("errormsg", "OK");
                ByteBuffer png = ByteBuffer.wrap(Base64.getMimeDecoder().decode(v[1]));
                for (int at = 8; at + 12 <= png.limit(); at += 12 + png.getInt(at)) {
                    if (png.getInt(at + 4) != 0x74455874) continue; // tEXt
                    String[] text = new String(png.array(), at + 8, png.getInt(at), StandardCharsets.UTF_8).split("\0", 2);
                    card.put(text[0], text[1]);
                }
                String id = card.optString("id");
                if (!id.matches("\\d{17}[\\dX]")) throw new IllegalArgumentException("未识别到身份证");
                return card.put("birth", id.substring(6, 10) + "/" + Integer.parseInt(id.substring(10, 12)) + "/" + Integer.parseInt(id.substring(12, 14)))
                        .put("sex", (id.charAt(16) - '0') % 2 == 1 ? "男" : "女");
            } catch (Exception e) {
                return new JSONObject().put("errorcode", -1).put("errormsg", String.valueOf(e.getMessage()));
            }
        });
    }

    private interface Issuer {
        JSONObject answer(String key) throws Exception;
    }

    /** A CAC path: a failure answers status_code "1" with its message. */
    private static void cac(BackendServer server, String path, BackendServer.Route route) {
        server.route(PATH + path, params -> {
            try {
                return route.answer(params);
            } catch (Exception e) {
                return status("1", String.valueOf(e.getMessage()));
            }
        });
    }

    private static JSONObject status(String code, String message) {
        try {
            return new JSONObject().put("status_code", code).put("message", message);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void checkClient(Map<String, String> params, String grantType) {
        String[] v = required(params, "client_id", "client_secret", "grant_type");
        if (!v[1].equals(CLIENTS.get(v[0]))) throw new IllegalArgumentException("client_secret错误");
        if (!grantType.equals(v[2])) throw new IllegalArgumentException("grant_type错误");
    }

    /** seccode is the appid encrypted with the CAC public key. */
    private static void checkSeccode(BackendServer server, Map<String, String> params) {
        String[] v = required(params, "appid", "seccode");
        String plain;
        try {
            plain = server.decrypt("cac", v[1]);
        } catch (Exception e) {
            plain = null;
        }
        if (!v[0].equals(plain)) throw new IllegalArgumentException("安全码错误");
    }

    /** The OCR signature: Base64 of HmacSHA1(text, secret key) followed by text "a=app&k=secretId&e=expiry&t=now&r=random&u=user". */
    private static void checkSign(String appId, String sign) throws Exception {
        byte[] bin = Base64.getDecoder().decode(sign);
        String text = new String(bin, 20, bin.length - 20, StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        if (!OCR_SECRET_ID.equals(fields.get("k")) || !appId.equals(fields.get("a")) || Long.parseLong(fields.get("e")) < System.currentTimeMillis() / 1000) {
            throw new IllegalArgumentException("签名无效");
        }
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(OCR_SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        if (!Arrays.equals(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Arrays.copyOf(bin, 20))) {
            throw new IllegalArgumentException("签名无效");
        }
    }
}
