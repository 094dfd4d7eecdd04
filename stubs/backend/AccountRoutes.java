// Part of the backend stand-in (see BackendServer): SMS codes, sign-up, sign-in and the user's password and phone.
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.UUID;

import static backend.BackendServer.ok;

final class AccountRoutes {
    static void register(BackendServer server) {
        SecureRandom random = new SecureRandom();

        server.route("/", params -> "backend stand-in: POST to its API paths".getBytes(StandardCharsets.UTF_8));
        server.route("/api/sms/sendAuthcode", params -> {
            String contact = BackendServer.required(params, "contact", "usage")[0];
            server.authCodes.put(contact, String.format("%06d", random.nextInt(1000000)));
            return ok(new JSONObject().put("contact", contact));
        });
        server.route("/api/sms/checkAuthcode", params -> {
            String[] v = BackendServer.required(params, "contact", "authcode");
            server.checkAuthCode(v[0], v[1]);
            return ok(new JSONObject().put("contact", v[0]));
        });
        // passwords come encrypted by the page (InterfacePlugin.encryptContent)
        server.route("/api/user/create", params -> {
            String[] v = BackendServer.required(params, "mobile", "userName", "authcode");
            if (server.users.containsKey(v[0])) throw new IllegalArgumentException("该手机号已注册");
            server.checkAuthCode(v[0], v[2]);
            JSONObject user = new JSONObject().put("id", UUID.randomUUID().toString()).put("mobile", v[0]).put("userName", v[1]);
            for (String field : new String[]{"gender", "birthday", "imgPath", "email"}) user.putOpt(field, params.get(field));
            String password = params.get("password");
            user.put("password", password == null ? "" : server.decrypt("password", password));
            server.users.put(v[0], user);
            return signIn(server, v[0]);
        });
        server.route("/api/user/sercretLoginSolid", params -> {
            String[] v = BackendServer.required(params, "phone", "password", "deviceId");
            String phone = server.decrypt("password", v[0]);
            JSONObject user = server.users.get(phone);
            if (user == null || !user.getString("password").equals(server.decrypt("password", v[1]))) {
                throw new IllegalArgumentException("用户名或密码错误");
            }
            return signIn(server, phone);
        });
        server.route("/api/user/findPassword", params -> {
            String[] v = BackendServer.required(params, "phone", "password", "authCode");
            JSONObject user = server.users.get(v[0]);
            if (user == null) throw new IllegalArgumentException("该手机号未注册");
            server.checkAuthCode(v[0], v[2]);
            user.put("password", server.decrypt("password", v[1]));
            return ok(new JSONObject().put("mobile", v[0]));
        });
        server.route("/api/user/validatePassword", params -> {
            String[] v = BackendServer.required(params, "password", "authCode", "contact");
            String phone = server.ownPassword(params, v[0]);
            server.checkAuthCode(v[2], v[1]);
            return ok(new JSONObject().put("mobile", phone));
        });
        server.route("/appserver/api/user/updatePasswordBytokenSecret", params -> {
            String[] v = BackendServer.required(params, "newPassword", "password");
            String phone = server.ownPassword(params, v[1]);
            server.users.get(phone).put("password", server.decrypt("password", v[0]));
            return ok(new JSONObject().put("mobile", phone));
        });
        // the app encrypts password with the password key and newPhoneNum with the PIN key; the SMS code went to the new phone
        server.route("/appserver/api/user/updatePhone", params -> {
            String[] v = BackendServer.required(params, "password", "newPhoneNum", "authCode");
            String phone = server.ownPassword(params, v[0]);
            String newPhone = server.decrypt("pin", v[1]);
            if (server.users.containsKey(newPhone)) throw new IllegalArgumentException("该手机号已注册");
            server.checkAuthCode(newPhone, v[2]);
            server.users.put(newPhone, server.users.remove(phone).put("mobile", newPhone));
            server.tokens.replaceAll((token, owner) -> owner.equals(phone) ? newPhone : owner);
            return ok(new JSONObject().put("mobile", newPhone));
        });
    }

    /** Issues a token for phone; the answer carries the user, the token and the password encrypted with the private key (elbeMexCommon.decryptContent reads it). */
    private static JSONObject signIn(BackendServer server, String phone) throws Exception {
        String token = UUID.randomUUID().toString();
        server.tokens.put(token, phone);
        JSONObject user = new JSONObject(server.users.get(phone).toString());
        return ok(user.put("token", token).put("password", server.encrypt("password", user.getString("password"))));
    }
}
