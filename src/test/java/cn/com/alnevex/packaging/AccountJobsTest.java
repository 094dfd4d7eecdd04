/*
 * Drives the page's account plugin actions through Page.answer and checks the JSON answers. It
 * also checks what the backend recorded in its users, tokens and authCodes maps, and what was
 * stored through SPreUtil. The helpers build on each other: json parses an answer's message, data
 * also requires success and returns the data object, and sms asks sendAuthCode for a code and
 * reads it back from the backend. register combines a fresh phone, an encrypted password and that
 * code into a regist call. startPage gives each test a new page, but the phone counter is static
 * and only grows, so numbers stay distinct across tests in one run.
 */
package cn.com.alnevex.packaging;

import android.content.Context;
import android.os.Build;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import backend.BackendServer;
import cn.com.alnevex.motorcade.SPreUtil;
import cn.com.alnevex.nev.Page;
import cn.com.alnevex.nev.WithBackend;
import cn.com.alnevex.nev.R;
import cn.com.alnevex.nev.application.IMUserApplication;
import cn.com.alnevex.nev.entity.WXIDInfoEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The page's account jobs (InterfacePlugin and elbeMexCommon) against the running backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends WithBackend {
    /**
     * Short plugin names, used as the first argument of every page call.
     */
    private static final String IP = "InterfacePlugin", EC = "elbeMexCommon";
    /**
     * Statuses are compared as ordinals because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal(), ERROR = PluginResult.Status.ERROR.ordinal();
    /**
     * Pre-incremented, so the first number handed out is 13800000001 and each later call gives the
     * next one, keeping registrations from colliding on one phone.
     */
    private static long phones = 13800000000L;
    private Page page;

    @Before
    public void startPage() {
        page = Page.start();
    }

    private static String newPhone() {
        return String.valueOf(++phones);
    }

    private static Context app() {
        return IMUserApplication.instance();
    }

    /**
     * Parses the result's message whatever its status, so failing answers can be inspected too.
     */
    private JSONObject json(String plugin, String action, Object... args) throws Exception {
        return new JSONObject(page.answer(plugin, action, args).getMessage());
    }

    /**
     * Fails with the action name and the whole answer when success is false; otherwise it unwraps
     * data.
     */
    private JSONObject data(String plugin, String action, Object... args) throws Exception {
        JSONObject answer = json(plugin, action, args);
        assertTrue(action + ": " + answer, answer.getBoolean("success"));
        return answer.getJSONObject("data");
    }

    /** As the page does before sending a password: InterfacePlugin.encryptContent. */
    private String encrypted(String text) throws Exception {
        return page.answer(IP, "encryptContent", text).getStrMessage();
    }

    /** The SMS code that sendAuthCode had the backend send to contact. */
    private String sms(String contact) throws Exception {
        // The contact must be echoed before the code is read, and the code never comes through the
        // page, only from the backend's authCodes map.
        assertEquals(contact, data(IP, "sendAuthCode", contact, "regist").getString("contact"));
        return backend.authCodes.get(contact);
    }

    /** A new user signed up through sendAuthCode and regist: the answer's data (mobile, token, ...). */
    private JSONObject register(String password) throws Exception {
        String phone = newPhone();
        // Arguments go in the order regist takes them. The last one is stored as the user's email,
        // as the sign-up test checks, and here it is the literal text null.
        return data(IP, "regist", phone, "user" + phone, encrypted(password), "男", "1990-01-01", "", sms(phone), "null");
    }

    @Test
    public void encryptJobsUseTheKeysWhosePrivateHalvesTheBackendHolds() throws Exception {
        // Each row holds the plugin, the action and the key name the backend decrypts with.
        String[][] jobs = {{IP, "encryptContent", "password"}, {EC, "encryptPinCode", "pin"}};
        for (String[] job : jobs) {
            // The fresh number makes each plain text unique, so the check cannot pass on an
            // earlier value.
            String plain = job[1] + "-" + newPhone();
            // Passes only if the backend's private key for that name recovers the exact plain
            // text.
            assertEquals(job[1], plain, backend.decrypt(job[2], page.answer(job[0], job[1], plain).getStrMessage()));
        }
    }

    @Test
    public void smsCodeIsCheckedAndSignsUpItsContact() throws Exception {
        String phone = newPhone();
        String code = sms(phone);
        assertEquals(phone, data(IP, "checkAuthCode", phone, "mobile", code, "regist").getString("contact"));
        // Adds one modulo a million and pads to six digits, so 999999 becomes 000000 and the wrong
        // code always differs from the real one.
        String wrongCode = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        JSONObject wrong = json(IP, "checkAuthCode", phone, "mobile", wrongCode, "regist");
        assertFalse(wrong.getBoolean("success"));
        assertEquals("验证码错误", wrong.getString("message"));

        // The code already checked above is reused for regist, so the test relies on checkAuthCode
        // leaving it usable.
        JSONObject user = data(IP, "regist", phone, "张三", encrypted("pw-" + phone), "女", "1990-02-03", "", code, "a@b.cn");
        assertEquals(phone, user.getString("mobile"));
        assertEquals(phone, backend.tokens.get(user.getString("token")));
        // The stored password is the plain text, so the backend decrypted what encrypted produced.
        assertEquals("pw-" + phone, backend.users.get(phone).getString("password"));
        assertEquals("a@b.cn", backend.users.get(phone).getString("email"));
    }

    @Test
    public void passwordIsFoundValidatedAndUpdated() throws Exception {
        JSONObject user = register("old");
        String phone = user.getString("mobile"), token = user.getString("token");

        // findPassword needs only the phone, the new encrypted password and a fresh SMS code; no
        // token is passed.
        assertEquals(phone, data(IP, "findPassword", phone, encrypted("found"), sms(phone)).getString("mobile"));
        assertEquals("found", backend.users.get(phone).getString("password"));

        // One code serves both validatePassword calls, so the second call fails on the old
        // password, not on the code.
        String code = sms(phone);
        assertEquals(phone, data(IP, "validatePassword", encrypted("found"), code, phone, token).getString("mobile"));
        assertEquals("密码错误", json(IP, "validatePassword", encrypted("old"), code, phone, token).getString("message"));

        // updatePassword takes the new password, the token, then the current password, each
        // encrypted first.
        assertEquals(phone, data(IP, "updatePassword", encrypted("new"), token, encrypted("found")).getString("mobile"));
        assertEquals("new", backend.users.get(phone).getString("password"));
    }

    @Test
    public void updatePhoneMovesTheUserToTheNewPhone() throws Exception {
        JSONObject user = register("pw");
        String oldPhone = user.getString("mobile"), token = user.getString("token"), newPhone = newPhone();
        // The SMS code is requested for the new phone, not the old one.
        JSONObject form = new JSONObject().put("token", token).put("password", "pw")
                .put("newPhoneNum", newPhone).put("authCode", sms(newPhone));

        assertEquals(newPhone, data(IP, "updatePhone", form).getString("mobile"));
        assertEquals(newPhone, backend.tokens.get(token));
        assertEquals("pw", backend.users.get(newPhone).getString("password"));
        // The user record is moved rather than copied, so the old phone key must be gone.
        assertFalse(backend.users.containsKey(oldPhone));
    }

    @Test
    public void loginEncryptsThePhoneAndPasswordAndKeepsThePhoneNumber() throws Exception {
        String phone = register("pw-login").getString("mobile");

        // Unlike regist, login gets the plain phone and password; the SPreUtil checks below show
        // the plugin stores encrypted forms of both.
        PluginResult result = page.answer(EC, "login", new JSONObject().put("phone", phone).put("password", "pw-login"));
        assertEquals(result.getMessage(), OK, result.getStatus());
        JSONObject user = new JSONObject(result.getMessage()).getJSONObject("data");
        assertEquals(phone, user.getString("mobile"));
        assertEquals(phone, backend.tokens.get(user.getString("token")));
        // phoneNum keeps the readable number, while phone and password hold text that the
        // backend's password key decrypts.
        assertEquals(phone, SPreUtil.getString(app(), "phoneNum", ""));
        assertEquals(phone, backend.decrypt("password", SPreUtil.getString(app(), "phone", "")));
        assertEquals("pw-login", backend.decrypt("password", SPreUtil.getString(app(), "password", "")));

        PluginResult wrong = page.answer(EC, "login", new JSONObject().put("phone", phone).put("password", "pw"));
        // A wrong password yields an ERROR status, with the message inside a JSON body.
        assertEquals(ERROR, wrong.getStatus());
        assertEquals("用户名或密码错误", new JSONObject(wrong.getMessage()).getString("message"));
    }

    @Test
    public void loginFanKeepsTheCredentialsThatLoginTakesWhenThePageSendsNone() throws Exception {
        String phone = register("pw-fan").getString("mobile");
        // page.call is used because only the stored credentials are checked afterwards.
        page.call(IP, "loginFan", new JSONObject().put("phone", phone).put("password", "pw-fan"));
        assertEquals(phone, backend.decrypt("password", SPreUtil.getString(app(), "phone", "")));
        assertEquals("pw-fan", backend.decrypt("password", SPreUtil.getString(app(), "password", "")));

        // Both an empty form and the literal undefined values count as no credentials, so login
        // falls back to what loginFan stored.
        JSONObject[] none = {new JSONObject(), new JSONObject().put("phone", "undefined").put("password", "undefined")};
        for (JSONObject form : none) {
            assertEquals(form.toString(), phone, data(EC, "login", form).getString("mobile"));
        }
    }

    @Test
    public void decryptContentReadsWhatTheBackendEncryptedWithItsPrivateKey() throws Exception {
        JSONObject user = register("pw-decrypt");
        // The password field of the regist answer holds backend-encrypted text, and decryptContent
        // must return the original.
        assertEquals("pw-decrypt", page.answer(EC, "decryptContent", user.getString("password")).getStrMessage());
    }

    @Test
    public void callnativePostsTheParamsToTheUrl() throws Exception {
        String contact = newPhone();
        // The test builds the full URL itself, so callnative is checked to post the params to it
        // as given.
        String url = IMUserApplication.instance().getBaseUrl() + UrlInfo.SendAuthCodeUrl;
        JSONObject answer = json(IP, "callnative", url, new JSONObject().put("contact", contact).put("usage", "regist"));
        assertEquals(contact, answer.getJSONObject("data").getString("contact"));
        assertNotNull(backend.authCodes.get(contact));
    }

    @Test
    public void setBaseUrlMovesTheNextCallAndPicksTheSignInSettings() throws Exception {
        int port;
        // Binding port 0 and closing the socket yields a local port with nothing listening, so
        // connections to it fail.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // notApi reaches the running backend port but puts a query prefix before every path; the
        // third row gives the answer expected there.
        String down = "http://127.0.0.1:" + port, notApi = "http://127.0.0.1:" + BackendServer.PORT + "/?path=";
        JSONObject login = new JSONObject().put("phone", "13900000000").put("password", "pw");
        // base url, plugin, action, its args, the error it answers
        Object[][] rows = {
                {down, IP, "sendAuthCode", new Object[]{"13900000000", "regist"}, "连接服务器失败，请检查网络状况"},
                {down, EC, "login", new Object[]{login}, "网络开小差"},
                {notApi, EC, "login", new Object[]{login}, "[\"code\": \"-1\", \"message\": \"未获取到数据\"]"},
        };
        for (Object[] row : rows) {
            // The base URL must already be changed when the following call is made.
            page.answer(EC, "setBaseUrl", row[0], "");
            assertEquals(row[0], IMUserApplication.instance().getBaseUrl());
            PluginResult result = page.answer((String) row[1], (String) row[2], (Object[]) row[3]);
            // Each row expects its own text, because sendAuthCode and login report an unreachable
            // server differently, and login reports an answer without data with a third message.
            assertEquals(row[2] + " at " + row[0], ERROR, result.getStatus());
            assertEquals(row[4], result.getStrMessage());
            // None of these local URLs moves the app id away from the production value.
            assertEquals(app().getString(R.string.cac_app_id_production), WXIDInfoEntry.CAC_APP_ID);
        }
        // Unlike the local URLs above, this host makes setBaseUrl pick the test app id.
        page.answer(EC, "setBaseUrl", "http://demo-server.example", "");
        assertEquals(app().getString(R.string.cac_app_id_test), WXIDInfoEntry.CAC_APP_ID);
    }

    @Test
    public void catchCrashInfoHandsOnTheStoredCrashOnce() throws Exception {
        // With no crash stored yet, the answer only flags hasNoInfo.
        assertTrue(json(IP, "catchCrashInfo", "").getBoolean("hasNoInfo"));

        String message = "crash-" + newPhone();
        // The exception is uncaught on its own thread, so it goes to the default handler; join
        // waits until the thread has ended.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        crash.start();
        crash.join();
        JSONObject info = json(IP, "catchCrashInfo", "");
        assertEquals(Build.MODEL, info.getString("phoneType"));
        // errorStatck is the key spelling the plugin sends.
        assertTrue(info.getString("errorStatck"), info.getString("errorStatck").contains(message));
        // A second read finds nothing, because the stored crash is handed on only once.
        assertTrue(json(IP, "catchCrashInfo", "").getBoolean("hasNoInfo"));
    }

    @Test
    public void updateFlagSetsTheUpdateFlag() throws Exception {
        // Negating the current static value means the call must change it, whatever earlier tests
        // left.
        boolean flag = !InterfacePlugin.UP_FLAG;
        page.call(IP, "updateFlag", flag);
        assertEquals(flag, InterfacePlugin.UP_FLAG);
    }
}
